package maritimo.util;

import org.eclipse.swt.widgets.Shell;

/**
 * Selector de tipo de sello sobre tipo-sello.properties (líneas CODIGO#NOMBRE).
 */
public class TPSello extends Selector {

	public TPSello(Shell shell) {
		super(shell, "tipo-sello.properties", "#", "el Tipo de Sello", 220);
	}

	/** Selecciona el sello por su posición en tipo-sello.properties. */
	public void setCDSello(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDSello() {
		return campo(0);
	}

	public String getNMSello() {
		return lista.getText();
	}
}
