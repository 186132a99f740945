package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de operadores de tipo tpOp ("alm", "rep" o "emi-bl") sobre
 * operadores-&lt;tpOp&gt;.properties, con líneas RUT#NOMBRE (RUT#NOMBRE#CODALMACEN para "alm").
 * Pone su etiqueta y su lista en el shell dado; los botones los agrega quien lo llama.
 */
public class Operador {

	private String[][] operadores;
	private Lista lista;

	public Operador(Shell shell, String tpOp) {
		Label etiqueta = new Label(shell, SWT.NONE);
		etiqueta.setBounds(10, 10, 370, 15);
		etiqueta.setText("Seleccione el Operador:");

		String[] lineas = Util.getListado("operadores-" + tpOp + ".properties");
		operadores = new String[lineas.length][];
		String[] nombres = new String[lineas.length];
		for (int i = 0; i < lineas.length; i++) {
			operadores[i] = lineas[i].split("#");
			nombres[i] = operadores[i][1];
		}
		lista = new Lista(shell, nombres);
		lista.setPropiedades(10, 40, 0, 370);
	}

	/** RUT del operador seleccionado. */
	public String getIDOp() {
		return operadores[lista.getLista().getSelectionIndex()][0];
	}

	public String getNMOp() {
		return lista.getText();
	}

	/** Código de almacén; sólo existe en las líneas de "alm". */
	public String getCodAlmacen() {
		return operadores[lista.getLista().getSelectionIndex()][2];
	}
}
