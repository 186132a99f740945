package ProcesadorDocumentos.XMLHelpers;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Contenedor de un documento: sus elementos hijos, en el orden del documento.
 */
public class AttrContainer {

	Vector<ContainerItem> items = new Vector<ContainerItem>();

	public Enumeration<ContainerItem> getItems(){
		return items.elements();
	}
}
