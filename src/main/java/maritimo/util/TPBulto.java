package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de tipo de bulto sobre tipo-bulto.properties (líneas CODIGO#NOMBRE, en el orden del
 * archivo). Pone su etiqueta y su lista en el shell dado; los botones los agrega quien lo llama.
 */
public class TPBulto {

	private String[] bultos = Util.getListado("tipo-bulto.properties");
	private Lista lista;

	public TPBulto(Shell shell) {
		Label etiqueta = new Label(shell, SWT.NONE);
		etiqueta.setBounds(10, 10, 220, 15);
		etiqueta.setText("Seleccione el Tipo de Bulto:");

		String[] nombres = new String[bultos.length];
		for (int i = 0; i < bultos.length; i++)
			nombres[i] = bultos[i].substring(bultos[i].indexOf('#') + 1);
		lista = new Lista(shell, nombres);
		lista.setPropiedades(10, 40, 0, 220);
	}

	/** Selecciona el bulto por su posición en tipo-bulto.properties. */
	public void setCDBulto(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDBulto() {
		String bulto = bultos[lista.getLista().getSelectionIndex()];
		return bulto.substring(0, bulto.indexOf('#'));
	}

	public String getNMBulto() {
		return lista.getText();
	}
}
