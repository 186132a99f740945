package locacion.inicio;

import maritimo.util.Selector;
import maritimo.util.Util;

import org.eclipse.swt.widgets.Shell;

/**
 * Selector de país sobre paises.properties (líneas CODIGO-NOMBRE; el código va hasta el primer "-").
 */
public class Pais extends Selector {

	private static final String ARCHIVO = "paises.properties";

	/** @param sufijo completa la etiqueta: "Seleccione el País " + sufijo */
	public Pais(Shell shell, String sufijo) {
		super(shell, ARCHIVO, "-", "el País " + sufijo, 270);
	}

	/** Selecciona el país por su posición en paises.properties. */
	public void setCDPais(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDPais() {
		return campo(0);
	}

	public String getNMPais() {
		return lista.getText();
	}

	/** Nombre del país de código cdPais; "" si no está. */
	public static String getNMPais(String cdPais) {
		return Util.getGlosa(cdPais, ARCHIVO, "-");
	}
}
