package bl.gui.componentes;

import static maritimo.gui.principal.Guion.*;
import static org.junit.Assert.*;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;
import bl.schema.Documento;
import bl.schema.ObjectFactory;

import java.util.concurrent.atomic.AtomicInteger;

import maritimo.gui.principal.Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/** Sellos de contenedores al eliminar relaciones e items, y la observación de tipo 08. */
public class RelacionesTest {

	/** Deja marcadas sólo las filas dadas. */
	static void solo(Table t, int... filas) throws Exception {
		ui(() -> {
			for (int i = 0; i < t.getItemCount(); i++)
				t.getItem(i).setChecked(false);
			for (int i : filas)
				t.getItem(i).setChecked(true);
			return null;
		});
	}

	static void contenedor(Composite g, Table items, int fila, String sigla) throws Exception {
		solo(items, fila);
		pulsar(dialogo(g, "+ Agregar Contenedor", "Agregar Contenedor", "Sigla", sigla, "Número", "123456", "   -", "1", "Peso", "10",
				"Nm. Operador", "OP"), "Aceptar");
	}

	static void sello(Composite c, Table cnt, int fila, String numero) throws Exception {
		solo(cnt, fila);
		pulsar(dialogo(c, "+ Agregar Sello", "Agregar Sello", "Número", numero), "Aceptar");
	}

	/** Filas de Contenedores como item|C|sigla. */
	static String cnt(Table t) throws Exception {
		return filas(t).replace("|123456|1|||10||OP| ", "");
	}

	static void item(Composite g) throws Exception {
		pulsar(dialogo(g, "Agregar", "Agregar Item", "Marcas", "M", "N° Bultos", "1", "Tipo Bulto", "73", "Descripción", "D", "Peso", "0"),
				"Aceptar");
	}

	@Test
	public void sellosSiguenASuContenedor() throws Throwable {
		correr(() -> Principal.main(new String[] { "1" }), () -> {
			Composite g = buscar(shell("Documento BL"), "Items");
			item(g);
			item(g);
			Table items = tabla(g, "Tp. Bulto");
			Composite c = buscar(g, "Contenedores");
			Table cnt = tabla(c, "Sigla"), sellos = tabla(c, "Emisor");
			contenedor(g, items, 1, "A");
			contenedor(g, items, 0, "B");
			assertEquals("1|2|B\n2|1|A\n", cnt(cnt));
			sello(c, cnt, 1, "SA");
			sello(c, cnt, 0, "SB");
			// Al eliminar la relación item 2 / A se va el sello de A y B pasa a ser C = 1.
			solo(cnt, 1);
			pulsar(c, "Eliminar");
			assertEquals("¿Está seguro de Eliminar la relación [Item:2 / Contenedor:1]?", responder(SWT.YES));
			assertEquals("1|1|B\n", cnt(cnt));
			assertEquals("1|SB||\n", filas(sellos));
			// Al eliminar el item 1 se van B y D con sus sellos; A (C = 2) pasa a ser C = 1.
			contenedor(g, items, 1, "A");
			contenedor(g, items, 0, "D");
			assertEquals("1|1|B\n1|3|D\n2|2|A\n", cnt(cnt));
			sello(c, cnt, 2, "SA");
			sello(c, cnt, 1, "SD");
			solo(items, 0);
			pulsar(g, "Eliminar");
			assertEquals("¿Está seguro de Eliminar el item [1]?", responder(SWT.YES));
			assertEquals("1|1|A\n", cnt(cnt));
			assertEquals("1|SA||\n", filas(sellos));
			// Al eliminar varias relaciones a la vez no queda ningún sello suelto.
			item(g);
			contenedor(g, items, 1, "Z");
			contenedor(g, items, 0, "W");
			assertEquals("1|1|A\n1|3|W\n2|2|Z\n", cnt(cnt));
			sello(c, cnt, 1, "SW");
			sello(c, cnt, 2, "SZ");
			solo(cnt, 0, 1, 2);
			pulsar(c, "Eliminar");
			for (int i = 0; i < 3; i++)
				responder(SWT.YES);
			assertEquals("", filas(cnt) + filas(sellos));
		});
	}

	/** Un BL cargado sin total-item ni total-peso: al eliminar su item la fila se va. */
	@Test
	public void eliminarItemSinTotales() throws Throwable {
		documentWrapper docW = new documentWrapper("<Documento tipo=\"BL\"><Items><item><numero-item>1</numero-item><marcas>M</marcas>"
				+ "<carga-peligrosa>N</carga-peligrosa><cantidad>1</cantidad><tipo-bulto>22</tipo-bulto><descripcion>D</descripcion>"
				+ "<peso-bruto>1</peso-bruto><unidad-peso>KGM</unidad-peso></item></Items></Documento>");
		correr(() -> {
			Shell s = new Shell();
			s.setText("T");
			new Items(s, new ObjectFactory().createDocumento(), 2, docW, null, null);
			s.open();
		}, () -> {
			Composite g = buscar(shell("T"), "Items");
			Table items = tabla(g, "Tp. Bulto");
			solo(items, 0);
			pulsar(g, "Eliminar");
			assertEquals("¿Está seguro de Eliminar el item [1]?", responder(SWT.YES));
			assertEquals("", filas(items));
		});
	}

	/** BL de salida desde un puerto CL a CLARI: sólo observaciones de tipo 08, y basta una; otro tipo lo impide aunque le siga una 08. */
	@Test
	public void observacion08() throws Throwable {
		final Observaciones[] obs = new Observaciones[1];
		correr(() -> {
			Shell s = new Shell();
			s.setText("T");
			Documento doc = new ObjectFactory().createDocumento();
			obs[0] = new Observaciones(s, doc, 1, null, null, null, new OpTransporte(s, doc, 1, null, null, null),
					new Locaciones(s, doc, 1, null, null, null));
			s.open();
		}, () -> {
			Shell s = shell("T");
			escribir(s, "Sentido Operacion", "S");
			for (String[] l : new String[][] { { "PE", "CLVAP" }, { "PD", "CLARI" } })
				pulsar(dialogo(buscar(s, "Locaciones"), "Agregar", "Agregar Locación", "Tipo", l[0], "Código (ONU)", l[1], "Descripción", l[1]),
						"Aceptar");
			Composite o = buscar(s, "Observaciones");
			AtomicInteger r = new AtomicInteger();
			String[] tipos = { "08", "GRAL", "08" };
			for (int t = 0; t < tipos.length; t++) {
				pulsar(dialogo(o, "Agregar", "Agregar Observación", "Tipo Obs", tipos[t], "Contenido", "X"), "Agregar");
				// create sin esperar: si abre un mensaje, r queda en -1 hasta responderlo
				r.set(-1);
				luego(() -> r.set(obs[0].create("ENVIAR")));
				if (t > 0)
					assertTrue(responder(SWT.YES).endsWith("debe ingresar una Observación de tipo 08"));
				for (int i = 0; i < 40 && r.get() < 0; i++)
					Thread.sleep(50);
				assertEquals(t == 0 ? 1 : 0, r.get());
			}
		});
	}
}
