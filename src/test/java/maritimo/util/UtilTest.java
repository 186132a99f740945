/*
 * Unit checks of the Util helpers: RUT formatting and modulo 11 check digits, strict date parsing
 * and comparison, day ranges, decimal validation and formatting, properties lookups and sorting of
 * table rows. Only the last test needs a Display.
 */
package maritimo.util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

public class UtilTest {

	@Test
	public void rutSeFormateaYValidaPorModulo11() {
		// Dots and blanks are dropped, k is upper-cased and a dash is placed before the check
		// digit. Text that is not a RUT comes back unchanged.
		assertEquals("12345678-5", Util.formateaRut("12.345.678-5"));
		assertEquals("10000013-K", Util.formateaRut(" 10000013k"));
		assertEquals("", Util.formateaRut(""));
		assertEquals("abc", Util.formateaRut("abc"));
		// For 12345678, the digits right to left times 2,3,4,5,6,7,2,3 sum to 138, leaving
		// remainder 6, and 11 - 6 gives 5. For 10000013, the sum is 12 with remainder 1, and 11 -
		// 1 = 10 gives K.
		assertTrue(Util.isRutValido("12345678-5"));
		assertTrue(Util.isRutValido("10.000.013-k"));
		// 10000018 sums to 22 with remainder 0, so 11 maps to digit 0. The check digit is accepted
		// without a dash.
		assertTrue(Util.isRutValido("100000180"));
		assertFalse(Util.isRutValido("12345678-6"));
		assertFalse(Util.isRutValido("10000013-0"));
		assertFalse(Util.isRutValido(""));
	}

	@Test
	public void fechaValidaSinToleranciaYConTextoFinal() {
		assertTrue(Util.isFechaValida("29-02-2024", "dd-MM-yyyy"));
		assertFalse(Util.isFechaValida("29-02-2023", "dd-MM-yyyy"));
		// Text after a complete date is accepted, but a missing time or hour 25 is rejected.
		assertTrue(Util.isFechaValida("01-02-2023 10:30", "dd-MM-yyyy"));
		assertFalse(Util.isFechaValida("01-02-2023", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("01-02-2023 25:00", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("", "dd-MM-yyyy"));
	}

	@Test
	public void fechaMayorComparaSoloElDia() {
		// True when the second date falls on the same day as the first or later. Times are
		// ignored, so 18:00 against 09:00 on one day still passes.
		assertTrue(Util.isFechaMayor("01-02-2023", "02-02-2023 10:00"));
		assertTrue(Util.isFechaMayor("05-03-2024 18:00", "05-03-2024 09:00"));
		assertFalse(Util.isFechaMayor("03-02-2023 00:00", "02-02-2023 23:59"));
	}

	@Test
	public void rangoDeFechasDeHasta7Dias() {
		assertTrue(Util.isRangoFcValid(7, "05-03-2024", "05-03-2024"));
		// 28-03 to 04-04 spans exactly 7 days and passes. One day more, a reversed range or an
		// empty date fails.
		assertTrue(Util.isRangoFcValid(7, "28-03-2024", "04-04-2024"));
		assertFalse(Util.isRangoFcValid(7, "28-03-2024", "05-04-2024"));
		assertFalse(Util.isRangoFcValid(7, "06-03-2024", "05-03-2024"));
		assertFalse(Util.isRangoFcValid(7, "", "05-03-2024"));
	}

	@Test
	public void formatoDecimal() {
		assertTrue(Util.isNumber("12.500"));
		assertFalse(Util.isNumber(""));
		assertFalse(Util.isNumber("1,5"));
		// The limits are 12 integer digits and 3 decimals. Thirteen integer digits, or 3 decimals
		// where 2 are allowed, fail.
		assertTrue(Util.esFormatoDecimal("123456789012.123", 12, 3));
		assertFalse(Util.esFormatoDecimal("1234567890123", 12, 3));
		assertFalse(Util.esFormatoDecimal("1.123", 12, 2));
		assertFalse(Util.esFormatoDecimal("", 12, 2));
	}

	@Test
	public void formateaDecimalConPuntoYNullAlExceder() {
		assertEquals("8.000", Util.formateaDecimal(10.5 - 2.5, 13, "000"));
		assertEquals("1234567.50", Util.formateaDecimal(1234567.5, 12, "00"));
		// 0.3 - 0.1 - 0.2 is a tiny negative double, yet it must print as 0.000.
		assertEquals("0.000", Util.formateaDecimal(0.3 - 0.1 - 0.2, 12, "000"));
		assertEquals("999999999999.00", Util.formateaDecimal(999999999999.0, 12, "00"));
		// Twelve integer digits fit a limit of 12, but a thirteenth gives null.
		assertNull(Util.formateaDecimal(1000000000000.0, 12, "00"));
	}

	@Test
	public void listasPorCodigoEIndice() {
		String[] lista = Util.getListado("tipo-id-emb.properties");
		assertEquals(" ", lista[Util.getSelected(" ", "tipo-id-emb.properties")]);
		assertEquals("RUT", lista[Util.getSelected("RUT", "tipo-id-emb.properties")]);
		assertEquals(0, Util.getSelected(null, "tipo-id-emb.properties"));
		// With the "#" separator, TR is at index 2. A null or blank code gives an empty gloss.
		assertEquals(2, Util.getSelected("TR", "sentido-operacion-glosa.properties", "#"));
		assertEquals("Transbordo", Util.getGlosa("TR", "sentido-operacion-glosa.properties", "#"));
		assertEquals("", Util.getGlosa(null, "sentido-operacion-glosa.properties", "#"));
		assertEquals("", Util.getGlosa(" ", "cond-tran-glosa.properties", "#"));
	}

	@Test
	public void grillaOrdenaPorNumeroYMayorValor() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Table t = new Table(shell, SWT.NONE);
			new TableColumn(t, SWT.NONE);
			new TableColumn(t, SWT.NONE);
			for (String[] fila : new String[][] { { "10", "1" }, { "9", "2" }, { "9", "1" } })
				new TableItem(t, SWT.NONE).setText(fila);
			Vector<Vector<String>> v = Util.grillaBubbleSort(t.getItems(), 2, 0, 1);
			// Numeric order on the first column puts 9 before 10, which text order would not. The
			// second column breaks the tie between the two 9 rows.
			assertEquals("9 1, 9 2, 10 1", String.join(", ", v.stream().map(f -> f.get(0) + " " + f.get(1)).toList()));
			assertEquals(10, Util.getMayorValor(t.getItems(), 0));
		} finally {
			shell.dispose();
		}
	}
}
