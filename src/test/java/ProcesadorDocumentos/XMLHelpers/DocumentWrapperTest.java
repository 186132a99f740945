/*
 * Builds a BL document through the generated ObjectFactory, marshals it to XML with JAXB and reads
 * that text back through documentWrapper, checking the values the components' load methods depend
 * on. The assertions walk the nesting from item to container to seal. Scalar fields come out as
 * attributes keyed by their hyphenated element names. Nested lists come out only as containers and
 * never as attribute keys. Finally, setAttribute is checked both for adding a new key and for
 * replacing an existing one.
 */
package ProcesadorDocumentos.XMLHelpers;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import bl.schema.Documento;
import bl.schema.DocumentoType.ItemsType;
import bl.schema.DocumentoType.ItemsType.ItemType.ContenedoresType;
import bl.schema.ObjectFactory;

/**
 * Un Documento llenado con las clases generadas, serializado con JAXB y leído con documentWrapper
 * entrega los atributos, contenedores y claves que leen los load() de los componentes.
 */
public class DocumentWrapperTest {

	@Test
	public void leeLoQueEscribeJaxb() throws Exception {
		ObjectFactory of = new ObjectFactory();
		Documento doc = of.createDocumento();
		doc.setNumeroReferencia("REF-1");
		doc.setTotalItem("1");
		ItemsType items = of.createDocumentoTypeItemsType();
		ItemsType.ItemType item = of.createDocumentoTypeItemsTypeItemType();
		item.setNumeroItem("1");
		// An empty mark is set so the round trip can show it comes back as an empty value rather
		// than as a missing key.
		item.setMarcas("");
		ContenedoresType cnts = of.createDocumentoTypeItemsTypeItemTypeContenedoresType();
		ContenedoresType.ContenedorType cnt = of.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorType();
		cnt.setSigla("ABCU");
		ContenedoresType.ContenedorType.SellosType sellos = of.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeSellosType();
		ContenedoresType.ContenedorType.SellosType.SelloType sello = of.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeSellosTypeSelloType();
		sello.setNumero("S-77");
		sellos.getSello().add(sello);
		cnt.setSellos(sellos);
		cnts.getContenedor().add(cnt);
		item.setContenedores(cnts);
		items.getItem().add(item);
		doc.setItems(items);

		StringWriter xml = new StringWriter();
		// The context is created from the package name, and the marshalled text is what the
		// wrapper's constructor parses.
		JAXBContext.newInstance("bl.schema").createMarshaller().marshal(doc, xml);
		documentWrapper docW = new documentWrapper(xml.toString());

		// No setter for the type is called above, so this value comes from what the marshaller
		// writes or from the wrapper itself.
		assertEquals("BL", docW.getDocType());
		assertEquals("REF-1", docW.getAttribute("numero-referencia"));
		// Referencias was never set, so no container of that name may appear; Items is a
		// container, so it must not also show up as an attribute.
		assertFalse(docW.existContainer("Referencias"));
		assertFalse(docW.existAttribute("Items"));

		Enumeration enm = docW.getContainer("Items").getItems();
		ContainerItem ci = (ContainerItem) enm.nextElement();
		// Exactly one item was added, so the enumeration must be exhausted after one element.
		assertFalse(enm.hasMoreElements());
		Properties prop = ci.getAttributes();
		assertEquals("1", prop.get("numero-item"));
		assertEquals("", prop.get("marcas"));
		assertFalse(prop.containsKey("Contenedores"));
		ContainerItem c = ci.getContainer("Contenedores").getItems().nextElement();
		assertEquals("ABCU", c.getAttributes().get("sigla"));
		ContainerItem s = c.getContainer("Sellos").getItems().nextElement();
		assertEquals("S-77", s.getAttributes().get("numero"));
		// Cada llamada entrega una enumeración nueva desde el comienzo.
		assertTrue(docW.getContainer("Items").getItems().hasMoreElements());

		// One key is new and one already exists, so both the add path and the replace path are
		// exercised.
		docW.setAttribute("nro-aceptacion", "123");
		docW.setAttribute("numero-referencia", "REF-2");
		assertEquals("123", docW.getAttribute("nro-aceptacion"));
		assertEquals("REF-2", docW.getAttribute("numero-referencia"));
	}
}
