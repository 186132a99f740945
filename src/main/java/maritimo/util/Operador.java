package maritimo.util;

import org.eclipse.swt.widgets.Shell;

/**
 * Selector de operadores de tipo tpOp ("alm", "rep" o "emi-bl") sobre
 * operadores-&lt;tpOp&gt;.properties, con líneas RUT#NOMBRE (RUT#NOMBRE#CODALMACEN para "alm").
 */
public class Operador extends Selector {

	public Operador(Shell shell, String tpOp) {
		super(shell, "operadores-" + tpOp + ".properties", "#", "el Operador", 370);
	}

	/** RUT del operador seleccionado. */
	public String getIDOp() {
		return campo(0);
	}

	public String getNMOp() {
		return lista.getText();
	}

	/** Código de almacén; sólo existe en las líneas de "alm". */
	public String getCodAlmacen() {
		return campo(2);
	}
}
