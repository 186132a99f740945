package maritimo.gui.principal;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Maneja el programa como un usuario: la ventana corre en el hilo de la interfaz y el guion en
 * otro hilo, que busca ventanas y controles, escribe, pulsa botones y responde los MessageBox.
 */
public class Guion {

	private static final int ESPERA = 10000;
	private static Display d;
	private static ConcurrentLinkedQueue<Object[]> pendientes = new ConcurrentLinkedQueue<Object[]>();

	public interface Pasos {
		void run() throws Exception;
	}

	/**
	 * Abre la ventana en este hilo y corre los pasos en otro; al terminar responde los mensajes y
	 * cierra lo que quede abierto.
	 */
	public static void correr(Runnable ventana, Pasos pasos) throws Throwable {
		d = Display.getDefault();
		// Los pedidos van por asyncExec, que dentro de un MessageBox a veces no se atiende: lo que
		// lleve esperando más de 300 ms lo corre este temporizador, que corre en todo ciclo de eventos.
		d.timerExec(50, new Runnable() {
			public void run() {
				if (!d.isDisposed())
					d.timerExec(50, this);
				Object[] p = pendientes.peek();
				while (p != null && ((FutureTask<?>) p[1]).isDone()) {
					pendientes.poll();
					p = pendientes.peek();
				}
				if (p != null && System.currentTimeMillis() - (Long) p[0] > 300) {
					pendientes.poll();
					((FutureTask<?>) p[1]).run();
				}
			}
		});
		final Throwable[] error = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				pasos.run();
			} catch (Throwable e) {
				error[0] = e;
			}
			try {
				while (contestar(SWT.NO) != null)
					Thread.sleep(100);
				ui(() -> {
					for (Shell s : d.getShells())
						s.close();
					return null;
				});
			} catch (Throwable e) {
			}
		});
		t.start();
		ventana.run();
		while (t.isAlive())
			if (d.isDisposed() || !d.readAndDispatch())
				Thread.sleep(10);
		if (error[0] != null)
			throw error[0];
	}

	/** Corre c en el hilo de la interfaz y entrega su resultado. */
	public static <T> T ui(Callable<T> c) throws Exception {
		if (Thread.currentThread() == d.getThread())
			return c.call();
		FutureTask<T> f = new FutureTask<T>(c);
		luego(f);
		try {
			return f.get(ESPERA, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new Exception(e.getCause());
		}
	}

	/** Corre r en el hilo de la interfaz sin esperarlo: puede abrir una ventana o un mensaje. */
	public static void luego(Runnable r) {
		FutureTask<Object> f = r instanceof FutureTask ? (FutureTask<Object>) r : new FutureTask<Object>(r, null);
		pendientes.add(new Object[] { System.currentTimeMillis(), f });
		d.asyncExec(f);
	}

	/** Espera la ventana de ese título. */
	public static Shell shell(String titulo) throws Exception {
		for (int i = 0; i < ESPERA / 50; i++) {
			Shell s = ui(() -> {
				for (Shell x : d.getShells())
					if (x.isVisible() && titulo.equals(x.getText()))
						return x;
				return null;
			});
			if (s != null)
				return s;
			Thread.sleep(50);
		}
		throw new AssertionError("No se abrió la ventana " + titulo);
	}

	/** Primer control de c (en profundidad) con ese texto: botón, etiqueta, enlace (sin &lt;a&gt;), grupo o pestaña. */
	public static <T extends Control> T buscar(Composite c, String texto) throws Exception {
		Control r = ui(() -> buscarEn(c, texto));
		if (r == null)
			throw new AssertionError("No se encontró " + texto);
		return (T) r;
	}

	private static Control buscarEn(Composite c, String texto) {
		for (Control x : c.getChildren()) {
			if ((x instanceof Button && ((Button) x).getText().equals(texto))
					|| (x instanceof Label && ((Label) x).getText().equals(texto))
					|| (x instanceof Link && ((Link) x).getText().replaceAll("</?a>", "").equals(texto.replaceAll("</?a>", "")))
					|| (x instanceof Group && ((Group) x).getText().equals(texto)))
				return x;
			if (x instanceof TabFolder)
				for (TabItem ti : ((TabFolder) x).getItems())
					if (ti.getText().equals(texto))
						return ti.getControl();
			if (x instanceof Composite) {
				Control r = buscarEn((Composite) x, texto);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/**
	 * Control que sigue a la etiqueta (la caja de un Campo o la lista de una Lista), saltando las
	 * etiquetas vacías de un Campo o Lista sin etiqueta propia.
	 */
	public static Control caja(Composite c, String etiqueta) throws Exception {
		Control l = buscar(c, etiqueta);
		return ui(() -> {
			Control[] hermanos = l.getParent().getChildren();
			for (int i = 0; i < hermanos.length; i++)
				if (hermanos[i] == l) {
					while (hermanos[i + 1] instanceof Label && ((Label) hermanos[i + 1]).getText().isEmpty())
						i++;
					return hermanos[i + 1];
				}
			return null;
		});
	}

	/**
	 * Escribe en la caja de esa etiqueta, o elige el valor en su lista. Si un filtro de la caja
	 * rechaza el texto puesto por programa, lo escribe tecla a tecla.
	 */
	public static void escribir(Composite c, String etiqueta, String valor) throws Exception {
		Control x = caja(c, etiqueta);
		boolean puesto = ui(() -> {
			if (x instanceof Text) {
				((Text) x).setText(valor);
				return ((Text) x).getText().equals(valor);
			}
			((Combo) x).select(((Combo) x).indexOf(valor));
			x.notifyListeners(SWT.Selection, new Event());
			return true;
		});
		if (puesto)
			return;
		ui(() -> {
			x.getShell().forceActive();
			return x.setFocus();
		});
		for (char ch : valor.toCharArray())
			for (int tipo : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = tipo;
				e.character = ch;
				ui(() -> x.getDisplay().post(e));
			}
		for (int i = 0; i < ESPERA / 50 && !valor.equals(ui(() -> ((Text) x).getText())); i++)
			Thread.sleep(50);
	}

	public static String leer(Composite c, String etiqueta) throws Exception {
		Control x = caja(c, etiqueta);
		return ui(() -> x instanceof Text ? ((Text) x).getText() : ((Combo) x).getText());
	}

	/** Pulsa el botón o enlace sin esperar: puede abrir una ventana o un mensaje. */
	public static void pulsar(Composite c, String texto) throws Exception {
		Control b = buscar(c, texto);
		luego(() -> b.notifyListeners(SWT.Selection, new Event()));
	}

	/** Pulsa el botón, espera el diálogo de ese título y escribe los pares etiqueta, valor. */
	public static Shell dialogo(Composite g, String boton, String titulo, String... pares) throws Exception {
		pulsar(g, boton);
		Shell d = shell(titulo);
		for (int i = 0; i < pares.length; i += 2)
			escribir(d, pares[i], pares[i + 1]);
		return d;
	}

	/** Espera un MessageBox, lo responde con ese botón y entrega su mensaje. */
	public static String responder(int boton) throws Exception {
		for (int i = 0; i < ESPERA / 50; i++) {
			String m = contestar(boton);
			if (m != null)
				return m;
			Thread.sleep(50);
		}
		throw new AssertionError("No apareció el mensaje");
	}

	/** Responde el MessageBox abierto, si hay uno, y espera que se cierre; entrega su mensaje, o null. */
	private static String contestar(int boton) throws Exception {
		Object dlg = ui(() -> d.getData("org.eclipse.swt.internal.gtk.getModalDialog"));
		if (!(dlg instanceof MessageBox))
			return null;
		ui(() -> {
			Field f = MessageBox.class.getDeclaredField("handle");
			f.setAccessible(true);
			OS.g_signal_emit_by_name(f.getLong(dlg), "response\0".getBytes(), (long) boton);
			return null;
		});
		for (int i = 0; i < ESPERA / 50 && ui(() -> d.getData("org.eclipse.swt.internal.gtk.getModalDialog")) == dlg; i++)
			Thread.sleep(50);
		return ui(() -> ((MessageBox) dlg).getMessage());
	}

	/** Tabla de c que tiene una columna con ese título. */
	public static Table tabla(Composite c, String columna) throws Exception {
		Table r = ui(() -> tablaEn(c, columna));
		if (r == null)
			throw new AssertionError("No se encontró la tabla " + columna);
		return r;
	}

	private static Table tablaEn(Composite c, String columna) {
		for (Control x : c.getChildren()) {
			if (x instanceof Table)
				for (TableColumn tc : ((Table) x).getColumns())
					if (tc.getText().equals(columna))
						return (Table) x;
			Table t = x instanceof Composite ? tablaEn((Composite) x, columna) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Filas de la tabla, cada una con sus textos separados por "|". */
	public static String filas(Table t) throws Exception {
		return ui(() -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < t.getItemCount(); i++) {
				for (int j = 0; j < t.getColumnCount(); j++)
					sb.append(j == 0 ? "" : "|").append(t.getItem(i).getText(j));
				sb.append("\n");
			}
			return sb.toString();
		});
	}
}
