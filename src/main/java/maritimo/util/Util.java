package maritimo.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Utilidades de la aplicación: archivos de lista, grillas, ventanas, fechas, RUT y números.
 */
public class Util {

	/*********** Archivos de lista *************/

	/**
	 * Entrega las líneas del archivo de lista (recurso del classpath, UTF-8), en el orden del
	 * archivo. Una línea "CODIGO#TEXTO" se entrega completa. Un archivo que no existe da una
	 * lista vacía.
	 */
	public static String[] getListado(String file) {
		try (InputStream in = Util.class.getResourceAsStream("/" + file)) {
			return in == null ? new String[0] : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n");
		} catch (IOException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/** Índice de la línea cuyo código (lo previo a sep, o la línea entera si sep es null) es codigo; -1 si no está. */
	private static int buscar(String codigo, String[] lineas, String sep) {
		for (int i = 0; i < lineas.length; i++) {
			int p = sep == null ? -1 : lineas[i].indexOf(sep);
			if ((p < 0 ? lineas[i] : lineas[i].substring(0, p)).equals(codigo))
				return i;
		}
		return -1;
	}

	/** Posición de value en getListado(file); 0 (la primera entrada) si no está. */
	public static int getSelected(String value, String file) {
		return Math.max(buscar(value, getListado(file), null), 0);
	}

	/** Posición de la línea "CODIGO sep TEXTO" cuyo código es code; 0 si no está. */
	public static int getSelected(String code, String file, String sep) {
		return Math.max(buscar(code, getListado(file), sep), 0);
	}

	/** Texto a la derecha de sep en la línea del código code; "" si el código no está. */
	public static String getGlosa(String code, String file, String sep) {
		String[] lineas = getListado(file);
		int i = buscar(code, lineas, sep);
		return i < 0 ? "" : lineas[i].substring(lineas[i].indexOf(sep) + sep.length());
	}

	/** Igual que getGlosa: el mismo nombre que TPBulto.getNMBulto() da para el código. */
	public static String getGlosa2(String code, String file, String sep) {
		return getGlosa(code, file, sep);
	}

	/*********** Grillas y ventanas *************/

	/** Centra la ventana en el monitor principal. */
	public static void centraVentana(Shell s) {
		Rectangle bounds = s.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle rect = s.getBounds();
		s.setLocation(bounds.x + (bounds.width - rect.width) / 2, bounds.y + (bounds.height - rect.height) / 2);
	}

	/** Elimina todas las filas de la grilla. */
	public static void cleanGrilla(Table t) {
		t.removeAll();
	}

	/**
	 * Copia nCols columnas de cada fila y las ordena por método burbuja según el valor numérico
	 * de la columna key1 y, a igualdad, de key2 (-1: sin segunda llave).
	 */
	public static Vector<Vector<String>> grillaBubbleSort(TableItem[] rows, int nCols, int key1, int key2) {
		Vector<Vector<String>> v = new Vector<Vector<String>>();
		for (TableItem row : rows) {
			Vector<String> fila = new Vector<String>();
			for (int j = 0; j < nCols; j++)
				fila.add(row.getText(j));
			v.add(fila);
		}
		for (int i = 0; i < v.size() - 1; i++)
			for (int j = 0; j < v.size() - 1 - i; j++)
				if (comparar(v.get(j), v.get(j + 1), key1, key2) > 0)
					Collections.swap(v, j, j + 1);
		return v;
	}

	private static int comparar(Vector<String> a, Vector<String> b, int key1, int key2) {
		int c = Integer.compare(Integer.parseInt(a.get(key1)), Integer.parseInt(b.get(key1)));
		if (c == 0 && key2 >= 0)
			c = Integer.compare(Integer.parseInt(a.get(key2)), Integer.parseInt(b.get(key2)));
		return c;
	}

	/** Mayor valor entero de la columna col. */
	public static int getMayorValor(TableItem[] rows, int col) {
		int mayor = 0;
		for (TableItem row : rows)
			mayor = Math.max(mayor, Integer.parseInt(row.getText(col)));
		return mayor;
	}

	/*********** Fechas *************/

	/** Fecha de cal en el formato 3, "dd-MM-yyyy", el único que usa la aplicación. */
	public static String getDate(int formato, Calendar cal) {
		return new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());
	}

	/**
	 * Lee fecha según pattern, sin tolerancia (lenient false). Se ignora el texto que siga al
	 * patrón. Se usa UTC para que el cambio de horario no altere la cuenta de días.
	 */
	private static Date leeFecha(String fecha, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.parse(fecha);
	}

	/** Indica si fecha comienza con una fecha válida según pattern. */
	public static boolean isFechaValida(String fecha, String pattern) {
		try {
			leeFecha(fecha, pattern);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Indica si fechaMayor es igual o posterior a fechaMenor. Sólo se compara el día
	 * (dd-MM-yyyy), así que ambas pueden traer hora o no.
	 */
	public static boolean isFechaMayor(String fechaMenor, String fechaMayor) {
		try {
			return !leeFecha(fechaMenor, "dd-MM-yyyy").after(leeFecha(fechaMayor, "dd-MM-yyyy"));
		} catch (ParseException e) {
			return false;
		}
	}

	/** Indica si desde y hasta (dd-MM-yyyy) son válidas, desde <= hasta y distan a lo más maxDias días. */
	public static boolean isRangoFcValid(int maxDias, String desde, String hasta) {
		try {
			long dias = (leeFecha(hasta, "dd-MM-yyyy").getTime() - leeFecha(desde, "dd-MM-yyyy").getTime()) / 86400000L;
			return dias >= 0 && dias <= maxDias;
		} catch (ParseException e) {
			return false;
		}
	}

	/*********** RUT *************/

	/** Quita puntos, guión y espacios, y pasa la K a mayúscula. */
	private static String limpiaRut(String rut) {
		return rut.replaceAll("[.\\-\\s]", "").toUpperCase();
	}

	/** Lleva el RUT a su formato estándar "12345678-9". Un texto que no es RUT se devuelve igual. */
	public static String formateaRut(String rut) {
		String r = limpiaRut(rut);
		if (!r.matches("\\d+[\\dK]"))
			return rut;
		return r.substring(0, r.length() - 1) + "-" + r.charAt(r.length() - 1);
	}

	/** Valida el dígito verificador (módulo 11) de un RUT chileno, con o sin formato. */
	public static boolean isRutValido(String rut) {
		String r = limpiaRut(rut);
		if (!r.matches("\\d+[\\dK]"))
			return false;
		int suma = 0, factor = 2;
		for (int i = r.length() - 2; i >= 0; i--) {
			suma += (r.charAt(i) - '0') * factor;
			factor = factor == 7 ? 2 : factor + 1;
		}
		int dv = 11 - suma % 11;
		return r.charAt(r.length() - 1) == (dv == 11 ? '0' : dv == 10 ? 'K' : (char) ('0' + dv));
	}

	/*********** Números *************/

	/** Indica si s es un número sin signo, con "." como separador decimal. */
	public static boolean isNumber(String s) {
		return s.trim().matches("\\d+(\\.\\d+)?");
	}

	/** Indica si s tiene a lo más maxEnteros dígitos enteros y maxDecimales decimales. */
	public static boolean esFormatoDecimal(String s, int maxEnteros, int maxDecimales) {
		return s.trim().matches("\\d{1," + maxEnteros + "}(\\.\\d{1," + maxDecimales + "})?");
	}

	/**
	 * Formatea v con tantos decimales como caracteres tenga decimales ("000": 3), con "." y sin
	 * separador de miles. Devuelve null si la parte entera tiene más de maxEnteros dígitos.
	 */
	public static String formateaDecimal(double v, int maxEnteros, String decimales) {
		BigDecimal b = BigDecimal.valueOf(v).setScale(decimales.length(), RoundingMode.HALF_UP);
		return b.precision() - b.scale() > maxEnteros ? null : b.toPlainString();
	}

	/** Directorio de trabajo del programa, sin separador final. */
	public static String getPATH() {
		return System.getProperty("user.dir");
	}
}
