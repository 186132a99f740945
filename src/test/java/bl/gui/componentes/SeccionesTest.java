/*
 * Drives each section of the BL form the way a user would. Each test opens a new form through
 * Principal.main, or builds bare Referencias panels, on the UI thread. Meanwhile the Guion script
 * thread fills dialogs, presses buttons, answers message boxes and compares table rows and warning
 * texts. Because pulsar returns without waiting, each step synchronises by waiting for the next
 * window with shell or for the next message with responder. The helpers solo, contenedor and sello
 * come from RelacionesTest.
 */
package bl.gui.componentes;

import static bl.gui.componentes.RelacionesTest.*;
import static maritimo.gui.principal.Guion.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import bl.schema.ObjectFactory;

import maritimo.gui.principal.Principal;
import maritimo.util.SWTCalendarDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/** Las secciones del formulario con sus diálogos, selectores y validaciones. */
public class SeccionesTest {

	/**
	 * Unlike Guion.Pasos, these steps receive the form's shell, so each test lambda can work on it
	 * directly.
	 */
	interface Pasos {
		void run(Shell s) throws Exception;
	}

	/** Abre el formulario de un BL nuevo y corre los pasos sobre él. */
	static void formulario(Pasos p) throws Throwable {
		// The steps start only after the "Documento BL" window is visible, because shell polls for
		// it up to the Guion timeout.
		correr(() -> Principal.main(new String[] { "1" }), () -> p.run(shell("Documento BL")));
	}

	/** Pulsa sin esperar el botón que sigue a la caja de esa etiqueta (el del calendario). */
	static void calendario(Composite c, String etiqueta) throws Exception {
		// The calendar button is taken to be the sibling placed right after the date box; if the
		// box were the last child, the index lookup would throw.
		Control x = caja(c, etiqueta);
		ui(() -> {
			Control[] h = x.getParent().getChildren();
			Control b = h[Arrays.asList(h).indexOf(x) + 1];
			// The press is queued with luego because it opens the modal calendar, and a waiting
			// call would block until that calendar closes.
			luego(() -> b.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
	}

	/** Las secciones se llenan con el calendario y los selectores de país, puerto, bulto y operador. */
	@Test
	public void secciones() throws Throwable {
		formulario(s -> {
			// getActualDate yields "dd-MM-yyyy HH:mm", so the first 10 characters are the date
			// alone, e.g. "05-03-2024 10:30" becomes "05-03-2024".
			String hoy = SWTCalendarDialog.getActualDate().substring(0, 10);
			escribir(s, "Sentido Operacion", "TR");
			// Choosing TR must make the "(Transbordo)" label appear; buscar fails if it does not.
			buscar(s, "(Transbordo)");
			Composite g = buscar(s, "Referencias");
			Shell d = dialogo(g, "Agregar", "Agregar Referencia", "Número", "BL-1", "Nación Emisor", "CL");
			// Accepting the calendar unchanged fills in today's date, which is why the expected
			// row contains hoy.
			calendario(d, "Fc. Emisión");
			pulsar(shell("Calendario"), "Aceptar");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Nación"), "Aceptar");
			// The nation search must put the name "(CHILE)" next to code CL.
			buscar(d, "(CHILE)");
			pulsar(d, "Agregar");
			assertEquals("REF|MFTO|BL-1|" + hoy + "|||CL|\n", filas(tabla(g, "Nación Emisor")));
			// This second reference keeps the same default type as the first, so adding it must be
			// refused as a duplicate type; the dialog stays open and is cancelled.
			d = dialogo(g, "Agregar", "Agregar Referencia", "Número", "BL-2", "Fc. Emisión", hoy);
			pulsar(d, "Agregar");
			assertEquals("El Tipo de Referencia debe ser Unico", responder(SWT.YES));
			pulsar(d, "Cancelar");

			g = buscar(s, "Locaciones");
			d = dialogo(g, "Agregar", "Agregar Locación", "Código (ONU)", "CLVAP");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Puerto"), "Aceptar");
			// Accepting the port search and then the national-port picker fills in CLVAP; the row
			// shows the default type PE and the description VALPARAÍSO.
			pulsar(shell("Puerto Nacional"), "Aceptar");
			pulsar(d, "Aceptar");
			assertEquals("PE|CLVAP|VALPARAÍSO\n", filas(tabla(g, "Código (ONU)")));

			d = dialogo(buscar(s, "Items"), "Agregar", "Agregar Item", "Tipo Bulto", "75");
			pulsar(d, "Buscar");
			pulsar(shell("Tipo de Bulto"), "Aceptar");
			buscar(d, "(CONTENEDOR REFRIGERADO 20 PIES)");
			// After choosing bulto type 75 through its search, the weight field is expected to
			// hold "0".
			assertEquals("0", leer(d, "Peso"));
			pulsar(d, "Cancelar");

			g = buscar(s, "Almacenista");
			pulsar(g, "Buscar Almacenista");
			pulsar(shell("Búsqueda de Almacenista"), "Aceptar");
			// Accepting the first warehouse in the search fills the Valor Id, Nombre and Cod.
			// Almacén fields together.
			assertEquals("76123456-0 ALMACENES EJEMPLO NORTE S.A. A101", leer(g, "Valor Id") + " " + leer(g, "Nombre") + " " + leer(g, "Cod. Almacén"));
		});
	}

	/** Referencia sin número o con fecha inválida; fecha de emisión posterior a la de presentación. */
	@Test
	public void referenciasYFechas() throws Throwable {
		formulario(s -> {
			Shell d = dialogo(buscar(s, "Referencias"), "Agregar", "Agregar Referencia", "Fc. Emisión", "01-01-2020");
			pulsar(d, "Agregar");
			assertEquals("Debe ingresar datos de la Referencia", responder(SWT.YES));
			escribir(d, "Número", "BL-1");
			// 31-02 matches the dd-MM-aaaa pattern but is not a real day, yet it must still
			// trigger the format warning.
			escribir(d, "Fc. Emisión", "31-02-2020");
			pulsar(d, "Agregar");
			assertEquals("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]", responder(SWT.YES));
			pulsar(d, "Cancelar");
			calendario(buscar(s, "Fechas"), "Emisión");
			Shell c = shell("Calendario");
			ui(() -> {
				((DateTime) c.getChildren()[0]).setYear(2100);
				return null;
			});
			pulsar(c, "Aceptar");
			assertEquals("La Fecha de Emisión debe ser MENOR que la Fecha de Presentación", responder(SWT.YES));
		});
	}

	/** Locaciones incompletas o de tipo repetido; transbordos repetidos. */
	@Test
	public void locacionesYTransbordos() throws Throwable {
		formulario(s -> {
			Composite g = buscar(s, "Locaciones");
			Shell d = dialogo(g, "Agregar", "Agregar Locación");
			// An empty dialog is rejected first; a code without a description is rejected next; a
			// code plus description is then accepted.
			pulsar(d, "Aceptar");
			assertEquals("Debe ingresar todos los datos de la Locación", responder(SWT.YES));
			escribir(d, "Código (ONU)", "CLVAP");
			pulsar(d, "Aceptar");
			assertEquals("Debe ingresar la descripción de la Locación", responder(SWT.YES));
			escribir(d, "Descripción", "V");
			pulsar(d, "Aceptar");
			// This second location keeps the same default type as the first, so the
			// type-uniqueness warning is expected.
			d = dialogo(g, "Agregar", "Agregar Locación", "Código (ONU)", "CLSAI", "Descripción", "S");
			pulsar(d, "Aceptar");
			assertEquals("El tipo de Locación debe ser único", responder(SWT.YES));
			pulsar(d, "Cancelar");
			// Un código de un carácter también abre la búsqueda de país y de puerto.
			d = dialogo(g, "Agregar", "Agregar Locación", "Código (ONU)", "C");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Puerto"), "Aceptar");
			pulsar(shell("Puerto Nacional"), "Aceptar");
			// Accepting the first country and the first port gives ARBUE.
			assertEquals("ARBUE", leer(d, "Código (ONU)"));
			pulsar(d, "Cancelar");

			g = buscar(s, "Transbordos");
			pulsar(dialogo(g, "Agregar", "Agregar Transbordo", "Lugar (cod. ONU)", "PECLL", "Descripción", "CALLAO"), "Agregar");
			// Lowercase "pecll" is expected to count as a repeat of PECLL, so transfers are
			// compared without regard to case.
			d = dialogo(g, "Agregar", "Agregar Transbordo", "Lugar (cod. ONU)", "pecll", "Descripción", "OTRO");
			pulsar(d, "Agregar");
			assertEquals("Los Transbordos deben ser únicos", responder(SWT.YES));
			escribir(d, "Lugar (cod. ONU)", "P");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Lugar"), "Aceptar");
			pulsar(shell("Lugar"), "Aceptar");
			// A one-letter place code also opens the place search; accepting the first country and
			// the first place gives ARBUE.
			assertEquals("ARBUE", leer(d, "Lugar (cod. ONU)"));
		});
	}

	/** Con dos formularios abiertos, cada panel de Referencias agrega en su propia tabla. */
	@Test
	public void dosReferencias() throws Throwable {
		correr(() -> {
			// Two independent shells, each with its own Referencias panel, check that adding in A
			// fills only A's table.
			for (String t : new String[] { "A", "B" }) {
				Shell s = new Shell();
				s.setText(t);
				new Referencias(s, new ObjectFactory().createDocumento(), 1, null, null, null, null);
				s.open();
			}
		}, () -> {
			Composite g = buscar(shell("A"), "Referencias");
			pulsar(dialogo(g, "Agregar", "Agregar Referencia", "Número", "BL-1", "Fc. Emisión", "01-01-2020"), "Agregar");
			assertEquals("REF|MFTO|BL-1|01-01-2020||||\n", filas(tabla(g, "Nación Emisor")));
		});
	}

	/** Item incompleto; contenedor de un item que no es contenedor; sello y contenedor repetidos. */
	@Test
	public void itemsYContenedores() throws Throwable {
		formulario(s -> {
			Composite g = buscar(s, "Items");
			// Both items use bulto type 22; only the second has Carga Cnt "S". The first pass,
			// still without N° Bultos, shows the incomplete-item warning before the count is
			// filled in.
			for (String cnt : new String[] { " ", "S" }) {
				Shell d = dialogo(g, "Agregar", "Agregar Item", "Marcas", "M", "Tipo Bulto", "22", "Descripción", "D", "Peso", "0", "Carga Cnt", cnt);
				if (cnt.equals(" ")) {
					pulsar(d, "Aceptar");
					assertEquals("Debe ingresar todos los datos del Item", responder(SWT.YES));
				}
				escribir(d, "N° Bultos", "1");
				pulsar(d, "Aceptar");
			}
			Table items = tabla(g, "Tp. Bulto");
			solo(items, 0);
			pulsar(g, "+ Agregar Contenedor");
			// Item 1 is neither a container type nor contained cargo, so adding a container to it
			// is refused.
			assertEquals("El item [1] debe ser contenedor (Tp. Bulto) ó carga contenida (Carga cnt)", responder(SWT.YES));
			contenedor(g, items, 1, "A");
			Composite c = buscar(g, "Contenedores");
			for (int i = 0; i < 2; i++)
				sello(c, tabla(c, "Sigla"), 0, "S1");
			assertEquals("Asignación duplicada. El Contenedor 1 ya contiene el Sello S1", responder(SWT.YES));
			pulsar(shell("Agregar Sello"), "Cancelar");
			// Sigla A is already related to item 2, so the same relation is rejected.
			contenedor(g, items, 1, "A");
			assertEquals("Contenedor duplicado. Debe ingresar relación Item/Contenedor sólo una vez", responder(SWT.YES));
		});
	}

	/** Con sentido TR no se exigen el Valor Id del Almacenista ni el Representante; el RUT se formatea y valida. */
	@Test
	public void participantes() throws Throwable {
		formulario(s -> {
			escribir(s, "N° Referencia", "P-1");
			pulsar(dialogo(buscar(s, "Referencias"), "Agregar", "Agregar Referencia", "Número", "BL-1", "Fc. Emisión", "01-01-2020"), "Agregar");
			Composite g = buscar(s, "Fechas");
			escribir(g, "Emisión", "01-01-2020");
			escribir(g, "Emb.", "01-01-2020 10:00");
			pulsar(s, "Enviar");
			// Without TR, sending stops at the warehouse keeper's missing Valor Id.
			assertEquals("Debe ingresar Valor Id de Almacenista", responder(SWT.YES));
			for (String p : new String[] { "Almacenista", "Emisor BL", "Embarcador", "Consignatario" })
				escribir(buscar(s, p), "Nombre", p);
			escribir(s, "Sentido Operacion", "TR");
			pulsar(s, "Enviar");
			// After switching to TR, the same send moves on to Locaciones, so neither the Valor Id
			// nor the representative is demanded any longer.
			assertEquals("Debe ingresar Locaciones", responder(SWT.YES));
			g = buscar(s, "Almacenista");
			escribir(g, "Valor Id", "761234561");
			escribir(g, "Cod. Almacén", "A1");
			pulsar(s, "Enviar");
			assertEquals("El Rut de Almacenista es Inválido", responder(SWT.YES));
			// The nine digits are shown reformatted with a hyphen before the check digit, and the
			// resulting RUT is rejected as invalid.
			assertEquals("76123456-1", leer(g, "Valor Id"));
		});
	}
}
