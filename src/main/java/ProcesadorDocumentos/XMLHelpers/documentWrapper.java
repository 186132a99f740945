package ProcesadorDocumentos.XMLHelpers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Envoltura de un documento XML (BL o MFTO). Los hijos del elemento raíz que sólo tienen texto son
 * los atributos del documento; los que tienen elementos hijos son sus contenedores.
 */
public class documentWrapper extends ContainerItem {

	private String tipo;

	public documentWrapper( String xml ) throws Exception {
		this( DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement() );
	}

	private documentWrapper( Element raiz ){
		super( raiz );
		tipo = raiz.getAttribute( "tipo" );
	}

	/**
	 * Tipo del documento ("BL" o "MFTO"), tomado del atributo tipo del elemento raíz.
	 */
	public String getDocType(){
		return tipo;
	}

	public boolean existAttribute( String nombre ){
		return getAttributes().containsKey( nombre );
	}

	public String getAttribute( String nombre ){
		return getAttributes().getProperty( nombre );
	}

	public void setAttribute( String nombre, String valor ){
		getAttributes().put( nombre, valor );
	}
}
