package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de texto de una línea con su etiqueta.
 */
public class Campo {

	private Label etiqueta;
	private Text caja;

	public Campo(Composite parent) {
		this(parent, SWT.BORDER);
	}

	/** El estilo se aplica a la caja de texto. */
	public Campo(Composite parent, int style) {
		etiqueta = new Label(parent, SWT.NONE);
		caja = new Text(parent, style);
	}

	/** La etiqueta ocupa [x, x+anchoEtiqueta) y la caja empieza donde ella termina. */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoCaja) {
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		caja.setBounds(x + anchoEtiqueta, y, anchoCaja, 20);
	}

	public void setEtiqueta(String texto) {
		etiqueta.setText(texto);
	}

	public Label getEtiqueta() {
		return etiqueta;
	}

	public Text getCaja() {
		return caja;
	}

	public String getText() {
		return caja.getText();
	}

	/** Escribe en la caja, aunque no sea editable. Como en SWT, null lanza IllegalArgumentException. */
	public void setText(String texto) {
		caja.setText(texto);
	}

	public void setEditable(boolean editable) {
		caja.setEditable(editable);
	}

	public void setVisible(boolean visible) {
		etiqueta.setVisible(visible);
		caja.setVisible(visible);
	}
}
