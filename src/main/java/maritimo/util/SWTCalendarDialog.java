/*
 * Shows a modal calendar-and-time dialog over the parent's shell and returns the choice as text.
 * setFecha may set the starting date before open(). open() runs its own event loop until the shell
 * is disposed, and only the Aceptar listener writes fecha, which getCalendar returns.
 */
package maritimo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Calendario modal. open() espera hasta que se cierra; getCalendar() entrega la fecha elegida
 * como "dd-MM-yyyy HH:mm", o null si se cerró sin aceptar.
 */
public class SWTCalendarDialog {

	/**
	 * getActualDate, the first parse attempt in setFecha and the Aceptar output all use this
	 * format, so they agree.
	 */
	private static final String FORMATO = "dd-MM-yyyy HH:mm";

	private Composite parent;
	/**
	 * Starts at the construction time; setFecha overwrites it only on a successful parse.
	 */
	private Calendar inicio = Calendar.getInstance();
	/**
	 * Null until Aceptar is pressed; a later open() does not reset it.
	 */
	private String fecha;

	public SWTCalendarDialog(Composite parent) {
		this.parent = parent;
	}

	/** Fecha y hora actuales como "dd-MM-yyyy HH:mm". */
	public static String getActualDate() {
		return new SimpleDateFormat(FORMATO).format(Calendar.getInstance().getTime());
	}

	/**
	 * Fecha con que abre el calendario, "dd-MM-yyyy HH:mm" o "dd-MM-yyyy". Un texto que no es
	 * fecha deja la fecha actual.
	 */
	public void setFecha(String texto) {
		// The full format is tried first. A text with no time fails it and matches the date-only
		// format, so the hour opens at 00:00.
		for (String formato : new String[] { FORMATO, "dd-MM-yyyy" })
			try {
				inicio.setTime(new SimpleDateFormat(formato).parse(texto));
				return;
			} catch (ParseException e) {}
	}

	public void open() {
		final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Calendario");
		shell.setLayout(new GridLayout(2, true));

		final DateTime dia = new DateTime(shell, SWT.CALENDAR);
		dia.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// DateTime months are zero-based like Calendar.MONTH, so the value passes through
		// unchanged.
		dia.setDate(inicio.get(Calendar.YEAR), inicio.get(Calendar.MONTH), inicio.get(Calendar.DAY_OF_MONTH));
		final DateTime hora = new DateTime(shell, SWT.TIME | SWT.SHORT);
		hora.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		hora.setTime(inicio.get(Calendar.HOUR_OF_DAY), inicio.get(Calendar.MINUTE), 0);

		Button aceptar = new Button(shell, SWT.NONE);
		aceptar.setText("Aceptar");
		aceptar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		aceptar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				Calendar elegida = Calendar.getInstance();
				// Seconds keep the current time's value, but the output format drops them.
				elegida.set(dia.getYear(), dia.getMonth(), dia.getDay(), hora.getHours(), hora.getMinutes());
				fecha = new SimpleDateFormat(FORMATO).format(elegida.getTime());
				shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NONE);
		cerrar.setText("Cerrar");
		cerrar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cerrar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				shell.close();
			}
		});

		shell.pack();
		Util.centraVentana(shell);
		shell.open();
		Display display = shell.getDisplay();
		// Without this loop open() would return at once, and getCalendar would still give null.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
	}

	public String getCalendar() {
		return fecha;
	}
}
