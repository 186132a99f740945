package locacion.inicio;

import maritimo.util.Selector;

import org.eclipse.swt.widgets.Shell;

/**
 * Selector de locación de un país sobre &lt;cdPais&gt;.properties (líneas LOCODE#NOMBRE). Un país
 * sin archivo da una lista vacía.
 */
public class Locacion extends Selector {

	/** @param sufijo completa la etiqueta: "Seleccione " + sufijo */
	public Locacion(Shell shell, String cdPais, String sufijo) {
		super(shell, cdPais + ".properties", "#", sufijo, 220);
	}

	/** Selecciona la locación por su posición en el archivo del país. */
	public void setCDLocacion(int indice) {
		lista.setSeleccion(indice);
	}

	/** Código ONU de la locación seleccionada; "" si la lista está vacía. */
	public String getCDLocacion() {
		return campo(0);
	}

	public String getLocDescripcion() {
		return lista.getText();
	}
}
