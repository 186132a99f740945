package bl.gui.action.referencias;

import static maritimo.gui.principal.Guion.*;
import static org.junit.Assert.*;

import maritimo.gui.principal.Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/** Búsqueda de Referencia desde el formulario del BL, con el sustituto del servidor (stubs/sms). */
public class BusquedaTest {

	/** Pulsa "Buscar Referencia" en el formulario s (o en el abierto) y entrega la ventana de búsqueda. */
	static Shell ventana(Shell s) throws Exception {
		pulsar(s == null ? shell("Documento BL") : s, "Buscar Referencia");
		return shell("Búsqueda de Referencia");
	}

	/** Elige el botón de radio como un clic: desmarca los otros del mismo grupo. */
	static void radio(Composite c, String texto) throws Exception {
		Button b = (Button) buscar(c, texto);
		ui(() -> {
			for (Control x : b.getParent().getChildren())
				if ((x.getStyle() & SWT.RADIO) != 0)
					((Button) x).setSelection(x == b);
			b.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** Diálogo Buscar con el tipo de documento y, si se da, la búsqueda global del 11 al 17-12-2026 con ese criterio. */
	static Shell dialogo(Shell v, String tipo, String criterio) throws Exception {
		pulsar(v, "Buscar");
		Shell d = shell("Buscar");
		escribir(d, "Tipo:", tipo);
		if (criterio != null) {
			radio(d, "Búsqueda global (máx. 7 días)");
			escribir(d, "Desde:", "11-12-2026");
			escribir(d, "Hasta:", "17-12-2026");
			radio(d, criterio);
		}
		return d;
	}

	static void especifica(Shell d, String nro, String mfto) throws Exception {
		radio(d, "Búsqueda específica");
		escribir(d, "Ingrese N° Referencia / Aceptación:", nro);
		escribir(d, "Ingrese N° MFTO del BL (Opcional):", mfto);
		pulsar(d, "Aceptar");
	}

	/** Filas del resultado: número, estado, Id y color. */
	static String resultado(Shell v) throws Exception {
		Table t = tabla(v, "Pto. Desembarque");
		return ui(() -> {
			String r = "";
			for (TableItem i : t.getItems())
				r += i.getText(1) + " " + i.getText(3) + " " + i.getText(9) + " " + i.getForeground().getRGB() + "\n";
			return r;
		});
	}

	/** Selecciona la primera fila, pulsa "Agregar Ref", confirma y acepta el tipo (el propuesto si es null). */
	static void agregar(Shell v, String tipoRef) throws Exception {
		Table t = tabla(v, "Pto. Desembarque");
		Button b = (Button) buscar(v, "Agregar Ref");
		assertFalse(ui(b::isEnabled));
		ui(() -> {
			t.setSelection(0);
			t.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertTrue(ui(b::isEnabled));
		pulsar(v, "Agregar Ref");
		assertEquals("¿Está seguro de Agregar la Referencia al BL?", responder(SWT.YES));
		Shell d = shell("Ingresar Tipo de Referencia");
		if (tipoRef != null)
			escribir(d, "Tp. Referencia:", tipoRef);
		pulsar(d, "Aceptar");
	}

	/** Un MFTO como REF llena OpTransporte; luego un BL como MADRE reemplaza la REF y llena Fechas, Transbordos y el almacenista. */
	@Test
	public void agregarReferencias() throws Throwable {
		correr(() -> Principal.main(new String[] { "1" }), () -> {
			Shell s = shell("Documento BL"), v = ventana(s);
			especifica(dialogo(v, "MFTO", null), "MF-260451", "");
			assertEquals("MF-260451 ACEPTADO (I) 1001 RGB {0, 0, 180}\n", resultado(v));
			agregar(v, null);
			Table r = tabla(s, "Tp. Referencia");
			assertEquals("REF|MFTO|MF-260451|12-12-2026 09:30|76543210-3|RUT|CL|NAVIERA DEL PACIFICO S.A.\n", filas(r));
			assertEquals("MSC ANTONELLA LINER", leer(s, "Nave") + " " + leer(s, "Service"));

			v = ventana(s);
			especifica(dialogo(v, "BL", null), "BL-VAP-0001", "MF-260451");
			buscar(v, "BL ::: BL-VAP-0001 (MFTO: MF-260451)");
			agregar(v, null);
			assertEquals("Automáticamente se agregará la Referencia tipo REF del BL seleccionado. ¿Desea continuar?",
					responder(SWT.YES));
			assertEquals("Ya existe una Referencia tipo REF. ¿Desea reemplazarla?", responder(SWT.YES));
			assertEquals("REF|MFTO|MF-260451|12-12-2026|76543210-3|RUT|CL|NAVIERA DEL PACIFICO S.A.\n"
					+ "MADRE|BL|BL-VAP-0001|14-12-2026 11:05|78345670-2|RUT|CL|AGENCIA MARITIMA ANDES LTDA\n", filas(r));
			assertEquals("08-12-2026 18:00 09-12-2026 06:30", leer(s, "Emb.") + " " + leer(s, "Zarpe"));
			assertEquals("1|PECLL|CALLAO|10-12-2026 14:00\n", filas(tabla(s, "Fecha Arribo")));
			Composite a = (Composite) buscar(s, "Almacenista");
			assertEquals("77123456-9 ALMACENES VALPARAISO LTDA VAP01",
					leer(a, "Valor Id") + " " + leer(a, "Nombre") + " " + leer(a, "Cod. Almacén"));
		});
	}

	static void aviso(Shell d, String mensaje) throws Exception {
		pulsar(d, "Aceptar");
		assertEquals(mensaje, responder(SWT.YES));
	}

	/** Avisos del diálogo Buscar, el límite de 7 días y una búsqueda sin registros (MFTO del BL distinto). */
	@Test
	public void avisos() throws Throwable {
		correr(() -> Principal.main(new String[] { "1" }), () -> {
			Shell v = ventana(null), d = dialogo(v, "MFTO", null);
			aviso(d, "Debe seleccionar un tipo de búsqueda");
			radio(d, "Búsqueda específica");
			aviso(d, "Debe ingresar N° Referencia/Aceptación del MFTO");
			escribir(d, "Tipo:", "BL");
			aviso(d, "Debe ingresar N° Referencia del BL");
			radio(d, "Búsqueda global (máx. 7 días)");
			escribir(d, "Desde:", "");
			aviso(d, "Debe ingresar un rango de Fechas");
			escribir(d, "Desde:", "09-12-2026");
			escribir(d, "Hasta:", "17-12-2026");
			aviso(d, "Debe ingresar un rango de Fechas válido (máx. 7 días)");
			escribir(d, "Desde:", "10-12-2026");
			aviso(d, "Debe seleccionar búsqueda global por Estado, por Nave o por Puerto de Desembarque");
			radio(d, "Nombre de la Nave:");
			aviso(d, "Debe ingresar nombre de la Nave");
			radio(d, "Puerto de Desembarque (cod. ONU):");
			aviso(d, "Debe ingresar Puerto de Desembarque (cod. ONU)");
			especifica(d, "BL-VAP-0001", "MF-260478");
			assertEquals("No existen registros para los parámetros ingresados", responder(SWT.YES));
			buscar(v, "BL ::: BL-VAP-0001 (MFTO: MF-260478) (No encontrado)");
		});
	}

	/** Búsqueda global por estado, nave y puerto (con los selectores de país y puerto); la fila de Id 0 no tiene documento. */
	@Test
	public void busquedaGlobal() throws Throwable {
		correr(() -> Principal.main(new String[] { "1" }), () -> {
			Shell v = ventana(null), d = dialogo(v, "MFTO", "Estado:");
			escribir(d, "Estado:", "CONFORMADO");
			pulsar(d, "Aceptar");
			assertEquals("MF-260478 CONFORMADO (A) 1002 RGB {0, 130, 0}\n", resultado(v));
			d = dialogo(v, "BL", "Nombre de la Nave:");
			escribir(d, "Nombre de la Nave:", "SAN LORENZO");
			pulsar(d, "Aceptar");
			assertEquals("BL-SAI-0002 CONFORMADO 1004 RGB {0, 130, 0}\n", resultado(v));
			d = dialogo(v, "BL", "Puerto de Desembarque (cod. ONU):");
			escribir(d, "Puerto de Desembarque (cod. ONU):", "C");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Puerto de Desembarque"), "Aceptar");
			pulsar(shell("Puerto de Desembarque"), "Aceptar");
			assertEquals("ARBUE", leer(d, "Puerto de Desembarque (cod. ONU):"));
			escribir(d, "Puerto de Desembarque (cod. ONU):", "");
			pulsar(d, "Buscar");
			pulsar(shell("Búsqueda de Puerto de Desembarque"), "Aceptar");
			pulsar(shell("Puerto de Desembarque"), "Aceptar");
			assertEquals("CLARI", leer(d, "Puerto de Desembarque (cod. ONU):"));
			pulsar(d, "Aceptar");
			assertEquals("BL-ARI-0003 REC (I) --- RGB {250, 120, 0}\n", resultado(v));
			agregar(v, null);
			responder(SWT.YES);
			assertEquals("No existe registro para el Documento seleccionado", responder(SWT.YES));
		});
	}
}
