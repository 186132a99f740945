package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Texto de varias líneas con su etiqueta.
 */
public class AreaText {

	private Label etiqueta;
	private Text caja;

	public AreaText(Composite parent) {
		etiqueta = new Label(parent, SWT.NONE);
		caja = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	/** La etiqueta ocupa [x, x+anchoEtiqueta) y el texto, de ancho x alto, empieza donde ella termina. */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int ancho, int alto) {
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		caja.setBounds(x + anchoEtiqueta, y, ancho, alto);
	}

	public void setEtiqueta(String texto) {
		etiqueta.setText(texto);
	}

	public Text getCaja() {
		return caja;
	}

	public String getText() {
		return caja.getText();
	}

	public void setText(String texto) {
		caja.setText(texto);
	}
}
