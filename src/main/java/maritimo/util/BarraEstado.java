package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Barra de progreso que ocupa el ancho de la ventana dada.
 */
public class BarraEstado {

	private ProgressBar pb;

	/** maximo es el valor de la barra llena. */
	public BarraEstado(Shell shell, int maximo) {
		pb = new ProgressBar(shell, SWT.HORIZONTAL);
		pb.setMaximum(maximo);
		pb.setBounds(10, 10, shell.getClientArea().width - 20, 20);
	}

	public ProgressBar getPb() {
		return pb;
	}
}
