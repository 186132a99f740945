/*
 * Menu action labelled "Salir" that closes the application window it was given; Principal adds it
 * to its menu bar.
 */
package maritimo.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

/**
 * Acción "Salir": cierra la ventana dada.
 */
public class CerrarAction extends Action {

	private ApplicationWindow ventana;

	public CerrarAction(ApplicationWindow ventana) {
		super("Salir");
		this.ventana = ventana;
	}

	public void run() {
		ventana.close();
	}
}
