/*
 * Checks the country, commune, port, bulto and operator pickers and the calendar dialog outside
 * the main form. The tests cover name lookup by code and the reverse, preselection by list index
 * returning the code, and the values the calendar returns for each button.
 */
package locacion.inicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import maritimo.util.Operador;
import maritimo.util.SWTCalendarDialog;
import maritimo.util.TPBulto;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class PickersTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own parent shell, which
	 * cierra disposes afterwards.
	 */
	private Shell shell = new Shell(Display.getDefault());

	@After
	public void cierra() {
		shell.dispose();
	}

	@Test
	public void buscaNombresYCodigos() {
		assertEquals("CHILE", Pais.getNMPais("CL"));
		assertEquals("GUINEA-BISÁU", Pais.getNMPais("GW"));
		// Unknown and null codes both give an empty name rather than null.
		assertEquals("", Pais.getNMPais("XX"));
		assertEquals("", Pais.getNMPais(null));
		assertEquals("SAN ANTONIO", Comunas.getNMComunaxCod("05601"));
		assertEquals("05601", new Comunas(shell).getCodComunaxNM("SAN ANTONIO"));
		assertEquals(0, locacion.util.Util.getSelected("XY123", "XY.properties", "#"));
		// Every operator entry in the three lists must carry a valid RUT in its first
		// "#"-separated field.
		for (String tpOp : new String[] { "alm", "rep", "emi-bl" })
			for (String op : Util.getListado("operadores-" + tpOp + ".properties"))
				assertTrue(op, Util.isRutValido(op.split("#")[0]));
	}

	@Test
	public void preseleccionPorIndiceDevuelveElCodigo() {
		Pais pais = new Pais(shell, "del Puerto");
		// getSelected turns the code into a list index; setting that index must give the same code
		// and name back.
		pais.setCDPais(locacion.util.Util.getSelected("CL", "paises.properties", "-"));
		assertEquals("CL", pais.getCDPais());
		assertEquals("CHILE", pais.getNMPais());

		Locacion loc = new Locacion(shell, pais.getCDPais(), "el Puerto");
		loc.setCDLocacion(locacion.util.Util.getSelected("CLSAI", "CL.properties", "#"));
		assertEquals("CLSAI", loc.getCDLocacion());
		assertEquals("SAN ANTONIO", loc.getLocDescripcion());
		// A picker built for BO is expected to start with no port code.
		assertEquals("", new Locacion(shell, "BO", "el Puerto").getCDLocacion());

		TPBulto bulto = new TPBulto(shell);
		bulto.setCDBulto(Util.getSelected("75", "tipo-bulto.properties", "#"));
		assertEquals("75", bulto.getCDBulto());
		assertEquals(Util.getGlosa2("75", "tipo-bulto.properties", "#"), bulto.getNMBulto());

		Operador alm = new Operador(shell, "alm");
		assertEquals("A101", alm.getCodAlmacen());
	}

	@Test
	public void calendarioEntregaLaFechaAceptadaONull() {
		assertTrue(Util.isFechaValida(SWTCalendarDialog.getActualDate(), "dd-MM-yyyy HH:mm"));
		assertEquals("05-03-2024 10:30", abre("05-03-2024 10:30", "Aceptar"));
		// A date without a time is returned with 00:00.
		assertEquals("05-03-2024 00:00", abre("05-03-2024", "Aceptar"));
		// Closing without accepting yields null.
		assertNull(abre("05-03-2024 10:30", "Cerrar"));
	}

	/** Abre el calendario en fecha y pulsa el botón de texto boton. */
	private String abre(String fecha, final String boton) {
		SWTCalendarDialog cal = new SWTCalendarDialog(shell);
		cal.setFecha(fecha);
		// The press is queued before open(), so it runs inside the dialog's own event loop, on its
		// first child shell, once that shell exists.
		shell.getDisplay().asyncExec(() -> {
			for (Control c : shell.getShells()[0].getChildren())
				if (c instanceof Button && ((Button) c).getText().equals(boton)) {
					c.notifyListeners(SWT.Selection, null);
					return;
				}
		});
		cal.open();
		// open() returns only after the queued press closes the dialog, so this reads the final
		// result.
		return cal.getCalendar();
	}
}
