package locacion.inicio;

import maritimo.util.Lista;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de locación de un país sobre &lt;cdPais&gt;.properties (líneas LOCODE#NOMBRE, en el
 * orden del archivo). Un país sin archivo da una lista vacía. Pone su etiqueta y su lista en el
 * shell dado; los botones los agrega quien lo llama.
 */
public class Locacion {

	private String[] locaciones;
	private Lista lista;

	/** @param sufijo completa la etiqueta: "Seleccione " + sufijo */
	public Locacion(Shell shell, String cdPais, String sufijo) {
		Label etiqueta = new Label(shell, SWT.NONE);
		etiqueta.setBounds(10, 10, 220, 15);
		etiqueta.setText("Seleccione " + sufijo + ":");

		locaciones = Util.getListado(cdPais + ".properties");
		String[] nombres = new String[locaciones.length];
		for (int i = 0; i < locaciones.length; i++)
			nombres[i] = locaciones[i].substring(locaciones[i].indexOf('#') + 1);
		lista = new Lista(shell, nombres);
		lista.setPropiedades(10, 40, 0, 220);
	}

	/** Selecciona la locación por su posición en el archivo del país. */
	public void setCDLocacion(int indice) {
		lista.setSeleccion(indice);
	}

	/** Código ONU de la locación seleccionada; "" si la lista está vacía. */
	public String getCDLocacion() {
		int i = lista.getLista().getSelectionIndex();
		return i < 0 ? "" : locaciones[i].substring(0, locaciones[i].indexOf('#'));
	}

	public String getLocDescripcion() {
		return lista.getText();
	}
}
