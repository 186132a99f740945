package locacion.inicio;

import maritimo.util.Lista;
import maritimo.util.Selector;
import maritimo.util.Util;

import org.eclipse.swt.widgets.Shell;

/**
 * Lista de comunas por nombre, sobre comunas.properties (líneas CODIGO#NOMBRE). Quien la usa
 * la ubica con getComunas().setPropiedades y pone la etiqueta y los botones.
 */
public class Comunas extends Selector {

	private static final String ARCHIVO = "comunas.properties";

	public Comunas(Shell shell) {
		super(shell, ARCHIVO, "#", null, 0);
	}

	public Lista getComunas() {
		return lista;
	}

	public String getNMComuna() {
		return lista.getText();
	}

	/** Código de la comuna de nombre nombre; "" si no está. */
	public String getCodComunaxNM(String nombre) {
		int i = lista.getLista().indexOf(nombre);
		return i < 0 ? "" : lineas[i].substring(0, lineas[i].indexOf('#'));
	}

	/** Nombre de la comuna de código codigo; "" si no está. */
	public static String getNMComunaxCod(String codigo) {
		return Util.getGlosa(codigo, ARCHIVO, "#");
	}
}
