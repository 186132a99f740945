package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de tipo de sello sobre tipo-sello.properties (líneas CODIGO#NOMBRE, en el orden del
 * archivo). Pone su etiqueta y su lista en el shell dado; los botones los agrega quien lo llama.
 */
public class TPSello {

	private String[] sellos = Util.getListado("tipo-sello.properties");
	private Lista lista;

	public TPSello(Shell shell) {
		Label etiqueta = new Label(shell, SWT.NONE);
		etiqueta.setBounds(10, 10, 220, 15);
		etiqueta.setText("Seleccione el Tipo de Sello:");

		String[] nombres = new String[sellos.length];
		for (int i = 0; i < sellos.length; i++)
			nombres[i] = sellos[i].substring(sellos[i].indexOf('#') + 1);
		lista = new Lista(shell, nombres);
		lista.setPropiedades(10, 40, 0, 220);
	}

	/** Selecciona el sello por su posición en tipo-sello.properties. */
	public void setCDSello(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDSello() {
		String sello = sellos[lista.getLista().getSelectionIndex()];
		return sello.substring(0, sello.indexOf('#'));
	}

	public String getNMSello() {
		return lista.getText();
	}
}
