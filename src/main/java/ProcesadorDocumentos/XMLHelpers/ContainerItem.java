package ProcesadorDocumentos.XMLHelpers;

import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Elemento de un contenedor: sus hijos con sólo texto son sus atributos ("" si están vacíos) y los
 * que tienen elementos hijos son contenedores anidados.
 */
public class ContainerItem {

	private Properties atributos = new Properties();
	private Hashtable<String,AttrContainer> contenedores = new Hashtable<String,AttrContainer>();

	ContainerItem( Element elemento ){
		for( Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling() ){
			if( !(n instanceof Element) )
				continue;
			Element hijo = (Element) n;
			AttrContainer atc = new AttrContainer();
			for( Node m = hijo.getFirstChild(); m != null; m = m.getNextSibling() ){
				if( m instanceof Element )
					atc.items.add( new ContainerItem( (Element) m ) );
			}
			if( atc.items.isEmpty() )
				atributos.put( hijo.getTagName(), hijo.getTextContent() );
			else
				contenedores.put( hijo.getTagName(), atc );
		}
	}

	public Properties getAttributes(){
		return atributos;
	}

	public boolean existContainer( String nombre ){
		return contenedores.containsKey( nombre );
	}

	public AttrContainer getContainer( String nombre ){
		return contenedores.get( nombre );
	}
}
