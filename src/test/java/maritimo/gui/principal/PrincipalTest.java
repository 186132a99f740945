/*
 * Drives the main window end to end. Each test starts Principal.main through correr and runs its
 * checks in a second block, using the Guion helpers to find shells, fill fields and answer message
 * boxes. The BL tests write real XML files under Util.getPATH()/tramitados and delete what they
 * created in finally blocks.
 */
package maritimo.gui.principal;

import static maritimo.gui.principal.Guion.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

public class PrincipalTest {

	/** Elige el item de menú dado por su ruta, sin esperar. */
	static void menu(Shell s, String... ruta) throws Exception {
		// The item is looked up inside ui and returned out of it, so the selection can be fired in
		// a separate luego call.
		MenuItem item = ui(() -> {
			Menu m = s.getMenuBar();
			MenuItem r = null;
			// Each step searches only the menu reached by the previous step. The mnemonic
			// ampersand is stripped before comparing, and if several items match, the last one
			// wins.
			for (String texto : ruta) {
				for (MenuItem mi : m.getItems())
					if (mi.getText().replace("&", "").equals(texto))
						r = mi;
				m = r.getMenu();
			}
			return r;
		});
		luego(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	/** Inicio: la ventana principal abre con su menú y Salir la cierra. */
	@Test
	public void inicio() throws Throwable {
		correr(() -> Principal.main(new String[0]), () -> {
			Shell s = shell("BL");
			assertEquals("Nuevo>BL Tramitados>BL Salir", ui(() -> {
				String r = "";
				for (MenuItem mi : s.getMenuBar().getItems())
					r += " " + mi.getText().replace("&", "") + (mi.getMenu() == null ? "" : ">" + mi.getMenu().getItem(0).getText());
				return r.trim();
			}));
			menu(s, "Salir");
			// The shell is polled up to 100 times at 50 ms, about five seconds, before asserting
			// that it closed.
			for (int i = 0; i < 100 && !s.isDisposed(); i++)
				Thread.sleep(50);
			assertTrue(s.isDisposed());
		});
	}

	/** Nuevo BL: el formulario abre con el Emisor de conf/emisor.xml, valida y guarda el XML con acción I. */
	@Test
	public void nuevoBL() throws Throwable {
		File xml = new File(Util.getPATH() + "/tramitados/PRUEBA-NUEVO.xml");
		// Remembers whether the tramitados folder was missing, so the finally block removes it
		// only when this test created it.
		boolean nuevo = !xml.getParentFile().exists();
		try {
			correr(() -> Principal.main(new String[0]), () -> {
				menu(shell("BL"), "Nuevo", "BL");
				Shell s = shell("Documento BL");
				assertEquals("76543210-3", leer(buscar(s, "Emisor"), "Valor Id"));
				// The presentation label must show date and time as dd-MM-yyyy HH:mm, for example
				// 01-12-2026 10:00.
				assertTrue(ui(() -> ((org.eclipse.swt.widgets.Label) caja(s, "Presen.:")).getText()).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
				pulsar(s, "Enviar");
				// Sending the empty form must stop at the first required field.
				assertEquals("Debe ingresar N° Referencia", responder(SWT.YES));

				escribir(s, "N° Referencia", "PRUEBA-NUEVO");
				// dialogo receives the group, the button that opens the dialog, the dialog title
				// and label/value pairs. The returned dialog is confirmed with its own button.
				pulsar(dialogo(buscar(s, "Referencias"), "Agregar", "Agregar Referencia", "Número", "MF-1", "Fc. Emisión", "01-12-2026"), "Agregar");
				Composite g = buscar(s, "Fechas");
				escribir(g, "Emisión", "01-12-2026");
				escribir(g, "Emb.", "02-12-2026 10:00");
				g = buscar(s, "Almacenista");
				escribir(g, "Valor Id", "76123456-0");
				escribir(g, "Nombre", "ALMACENES EJEMPLO NORTE S.A.");
				escribir(g, "Cod. Almacén", "A101");
				g = buscar(s, "Representante");
				escribir(g, "Valor Id", "11111111-1");
				escribir(g, "Nombre", "REPRESENTANTE");
				escribir(buscar(s, "Emisor BL"), "Nombre", "EMISOR BL");
				escribir(buscar(s, "Embarcador"), "Nombre", "EMBARCADOR");
				escribir(buscar(s, "Consignatario"), "Nombre", "CONSIGNATARIO");
				pulsar(dialogo(buscar(s, "Locaciones"), "Agregar", "Agregar Locación", "Código (ONU)", "CLVAP", "Descripción", "VALPARAISO"), "Aceptar");
				pulsar(dialogo(buscar(s, "Items"), "Agregar", "Agregar Item", "Marcas", "S/M", "N° Bultos", "10", "Tipo Bulto", "22",
						"Descripción", "CAJAS", "Peso", "1500.5"), "Aceptar");

				pulsar(s, "Enviar");
				// The file read next is named after the N° Referencia typed above, and a new BL is
				// saved with action I.
				assertTrue(responder(SWT.OK).startsWith("El BL fue guardado"));
				String texto = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
				assertTrue(texto.contains("<tipo-accion>I</tipo-accion>"));
				assertTrue(texto.contains("<nombres>ALMACENES EJEMPLO NORTE S.A.</nombres>"));
				assertTrue(texto.contains("<peso-bruto>1500.5</peso-bruto>"));
			});
		} finally {
			xml.delete();
			if (nuevo)
				xml.getParentFile().delete();
		}
	}

	/** BL tramitados: la lista muestra el archivo; Modificar lo abre cargado y Enviar lo guarda con acción M. */
	@Test
	public void tramitados() throws Throwable {
		File dir = new File(Util.getPATH() + "/tramitados");
		File xml = new File(dir, "PRUEBA-TRAMITADO.xml");
		// mkdir returns true only when it created the folder, and that decides whether the folder
		// is deleted afterwards.
		boolean nuevo = dir.mkdir();
		// The fixture replaces any earlier copy, so every run starts from the same saved BL.
		Files.copy(getClass().getResourceAsStream("/tramitado.xml"), xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			correr(() -> Principal.main(new String[0]), () -> {
				menu(shell("BL"), "Tramitados", "BL");
				Shell l = shell("BL Tramitados");
				Table t = tabla(l, "Archivo");
				ui(() -> {
					t.deselectAll();
					return null;
				});
				pulsar(l, "Modificar");
				assertEquals("Debe seleccionar un BL", responder(SWT.OK));
				// Rows read as reference|action|date|file name, each ending in a newline.
				assertTrue(filas(t).contains("PRUEBA-TRAMITADO|I|15-12-2026 10:00|PRUEBA-TRAMITADO.xml\n"));
				ui(() -> {
					for (int i = 0; i < t.getItemCount(); i++)
						if (t.getItem(i).getText(3).equals(xml.getName()))
							t.setSelection(i);
					return null;
				});
				pulsar(l, "Modificar");
				Shell s = shell("Documento BL");
				assertEquals("PRUEBA-TRAMITADO", leer(s, "N° Referencia"));
				assertTrue(filas(tabla(s, "Código (ONU)")).contains("PE|CLVAP|VALPARAISO"));
				pulsar(s, "Enviar");
				// A modification is refused until an observation of type MOT states its reason.
				assertEquals("Debe ingresar el motivo de la Modificación (Tipo Obs = 'MOT')", responder(SWT.YES));
				pulsar(dialogo(buscar(s, "Observaciones"), "Agregar", "Agregar Observación", "Tipo Obs", "MOT", "Contenido", "CAMBIO DE PESO"), "Agregar");
				pulsar(s, "Enviar");
				assertTrue(responder(SWT.OK).startsWith("El BL fue guardado"));
				String texto = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
				assertTrue(texto.contains("<tipo-accion>M</tipo-accion>"));
				assertTrue(texto.contains("<contenido>CAMBIO DE PESO</contenido>"));
				// The warehouse code is never typed here; it comes from the fixture, showing that
				// loaded fields survive the save.
				assertTrue(texto.contains("<codigo-almacen>A101</codigo-almacen>"));
			});
		} finally {
			xml.delete();
			if (nuevo)
				dir.delete();
		}
	}
}
