package locacion.inicio;

import maritimo.util.Lista;
import maritimo.util.Util;

import org.eclipse.swt.widgets.Shell;

/**
 * Lista de comunas por nombre, sobre comunas.properties (líneas CODIGO#NOMBRE). Quien la usa
 * la ubica con getComunas().setPropiedades y pone la etiqueta y los botones.
 */
public class Comunas {

	private static final String ARCHIVO = "comunas.properties";

	private String[] comunas = Util.getListado(ARCHIVO);
	private Lista lista;

	public Comunas(Shell shell) {
		String[] nombres = new String[comunas.length];
		for (int i = 0; i < comunas.length; i++)
			nombres[i] = comunas[i].substring(comunas[i].indexOf('#') + 1);
		lista = new Lista(shell, nombres);
	}

	public Lista getComunas() {
		return lista;
	}

	public String getNMComuna() {
		return lista.getText();
	}

	/** Código de la comuna de nombre nombre; "" si no está. */
	public String getCodComunaxNM(String nombre) {
		for (String comuna : comunas)
			if (comuna.substring(comuna.indexOf('#') + 1).equals(nombre))
				return comuna.substring(0, comuna.indexOf('#'));
		return "";
	}

	/** Nombre de la comuna de código codigo; "" si no está. */
	public static String getNMComunaxCod(String codigo) {
		return Util.getGlosa(codigo, ARCHIVO, "#");
	}
}
