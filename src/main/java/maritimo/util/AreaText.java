package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Texto de varias líneas con su etiqueta.
 */
public class AreaText extends Campo {

	public AreaText(Composite parent) {
		super(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	/** La etiqueta ocupa [x, x+anchoEtiqueta) y el texto, de ancho x alto, empieza donde ella termina. */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int ancho, int alto) {
		getEtiqueta().setBounds(x, y, anchoEtiqueta, 20);
		getCaja().setBounds(x + anchoEtiqueta, y, ancho, alto);
	}
}
