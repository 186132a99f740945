package ProcesadorDocumentos.XMLHelpers;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Envoltura de un documento XML (BL o MFTO). Los hijos del elemento raíz que sólo tienen texto son
 * los atributos del documento; los que tienen elementos hijos son sus contenedores.
 */
public class documentWrapper {

	private String tipo;
	private Properties atributos = new Properties();
	private Hashtable<String,AttrContainer> contenedores = new Hashtable<String,AttrContainer>();

	public documentWrapper( String xml ) throws Exception {
		Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
		tipo = raiz.getAttribute( "tipo" );
		ContainerItem.leer( raiz, atributos, contenedores );
	}

	/**
	 * Tipo del documento ("BL" o "MFTO"), tomado del atributo tipo del elemento raíz.
	 */
	public String getDocType(){
		return tipo;
	}

	public boolean existAttribute( String nombre ){
		return atributos.containsKey( nombre );
	}

	public String getAttribute( String nombre ){
		return atributos.getProperty( nombre );
	}

	public void setAttribute( String nombre, String valor ){
		atributos.put( nombre, valor );
	}

	public boolean existContainer( String nombre ){
		return contenedores.containsKey( nombre );
	}

	public AttrContainer getContainer( String nombre ){
		return contenedores.get( nombre );
	}
}
