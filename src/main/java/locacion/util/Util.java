package locacion.util;

/**
 * Búsquedas sobre las listas de países y de locaciones.
 */
public class Util {

	/**
	 * Posición en el archivo de la línea cuyo código (lo que va antes de sep) es code; un código
	 * que no está da 0. Un prefijo de país sin archivo de locaciones también da 0.
	 */
	public static int getSelected(String code, String file, String sep) {
		return maritimo.util.Util.getSelected(code, file, sep);
	}
}
