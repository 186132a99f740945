package maritimo.util;

import org.eclipse.swt.widgets.Shell;

/**
 * Selector de tipo de bulto sobre tipo-bulto.properties (líneas CODIGO#NOMBRE).
 */
public class TPBulto extends Selector {

	public TPBulto(Shell shell) {
		super(shell, "tipo-bulto.properties", "#", "el Tipo de Bulto", 220);
	}

	/** Selecciona el bulto por su posición en tipo-bulto.properties. */
	public void setCDBulto(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDBulto() {
		return campo(0);
	}

	public String getNMBulto() {
		return lista.getText();
	}
}
