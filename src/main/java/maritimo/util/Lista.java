package maritimo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lista desplegable con etiqueta. Se escribe por índice (setSeleccion) y se lee por texto
 * (getText), que es el código tal como está en el archivo de lista.
 */
public class Lista {

	private Label etiqueta;
	private Combo lista;

	/** Crea la etiqueta y la lista con los items dados, dejando seleccionado el primero. */
	public Lista(Composite parent, String[] items) {
		etiqueta = new Label(parent, SWT.NONE);
		lista = new Combo(parent, SWT.READ_ONLY);
		lista.setItems(items);
		lista.select(0);
	}

	/** La etiqueta ocupa [x, x+anchoEtiqueta) y la lista empieza donde ella termina. */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoLista) {
		etiqueta.setBounds(x, y, anchoEtiqueta, 20);
		lista.setBounds(x + anchoEtiqueta, y, anchoLista, 20);
	}

	public void setEtiqueta(String texto) {
		etiqueta.setText(texto);
	}

	public Label getEtiqueta() {
		return etiqueta;
	}

	public Combo getLista() {
		return lista;
	}

	public String getText() {
		return lista.getText();
	}

	public void setSeleccion(int indice) {
		lista.select(indice);
	}

	/** Combo no tiene setEditable: se habilita o deshabilita la lista. */
	public void setEditable(boolean editable) {
		lista.setEnabled(editable);
	}
}
