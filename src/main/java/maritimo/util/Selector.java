package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lista de selección sobre un archivo de lista con líneas CODIGO sep NOMBRE (y otros campos tras
 * "#"), en el orden del archivo: muestra los nombres y entrega el código. Pone su etiqueta y su
 * lista en el shell dado; los botones los agrega quien lo llama.
 */
public class Selector {

	protected String[] lineas;
	protected Lista lista;
	private String sep;

	/** Sin etiqueta, la lista queda sin ubicar. */
	public Selector(Shell shell, String archivo, String sep, String etiqueta, int ancho) {
		this.sep = sep;
		lineas = Util.getListado(archivo);
		String[] nombres = new String[lineas.length];
		for (int i = 0; i < lineas.length; i++)
			nombres[i] = lineas[i].substring(lineas[i].indexOf(sep) + 1).split("#")[0];
		lista = new Lista(shell, nombres);
		if (etiqueta == null)
			return;
		Label l = new Label(shell, SWT.NONE);
		l.setBounds(10, 10, ancho, 15);
		l.setText("Seleccione " + etiqueta + ":");
		lista.setPropiedades(10, 40, 0, ancho);
	}

	/** Campo n (0 es el código) de la línea seleccionada; "" si la lista está vacía. */
	protected String campo(int n) {
		int i = lista.getLista().getSelectionIndex();
		if (i < 0)
			return "";
		String linea = lineas[i];
		return n == 0 ? linea.substring(0, linea.indexOf(sep)) : linea.substring(linea.indexOf(sep) + 1).split("#")[n - 1];
	}
}
