package locacion.inicio;

import maritimo.util.Lista;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de país sobre paises.properties (líneas CODIGO-NOMBRE, en el orden del archivo;
 * el código va hasta el primer "-"). Pone su etiqueta y su lista en el shell dado; los botones
 * los agrega quien lo llama.
 */
public class Pais {

	private static final String ARCHIVO = "paises.properties";

	private String[] paises = Util.getListado(ARCHIVO);
	private Lista lista;

	/** @param sufijo completa la etiqueta: "Seleccione el País " + sufijo */
	public Pais(Shell shell, String sufijo) {
		Label etiqueta = new Label(shell, SWT.NONE);
		etiqueta.setBounds(10, 10, 270, 15);
		etiqueta.setText("Seleccione el País " + sufijo + ":");

		String[] nombres = new String[paises.length];
		for (int i = 0; i < paises.length; i++)
			nombres[i] = paises[i].substring(paises[i].indexOf('-') + 1);
		lista = new Lista(shell, nombres);
		lista.setPropiedades(10, 40, 0, 270);
	}

	/** Selecciona el país por su posición en paises.properties. */
	public void setCDPais(int indice) {
		lista.setSeleccion(indice);
	}

	public String getCDPais() {
		String pais = paises[lista.getLista().getSelectionIndex()];
		return pais.substring(0, pais.indexOf('-'));
	}

	public String getNMPais() {
		return lista.getText();
	}

	/** Nombre del país de código cdPais; "" si no está. */
	public static String getNMPais(String cdPais) {
		return Util.getGlosa(cdPais, ARCHIVO, "-");
	}
}
