package sms.soap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Sustituto local del cliente del servicio de documentos de Aduana, cuyo servidor no está
 * disponible. Responde las consultas de la Búsqueda de Referencia filtrando los documentos de la
 * carpeta indicada por la propiedad de sistema sms.dir (por omisión stubs/sms): documentos.txt,
 * una línea por documento (idServ|tpDoc|nroRef|docRef|codEstado|tipoAccion|fecha|nave|
 * ptoDesembarque|usuario, fecha dd-MM-yyyy HH:mm), y el XML de cada uno en &lt;idServ&gt;.xml.
 */
public class Start {

	/** Claves de cada fila, en el orden de los campos de documentos.txt. */
	private static final String[] CLAVES = { "idServ", "tpDoc", "nroRef", "docRef", "codEstado",
			"tipoAccion", "fecha", "nave", "ptoDesembarque", "usuario" };

	private static final List<String> ACEPTADOS = Arrays.asList("acp", "mod");
	private static final List<String> CONFORMADOS = Arrays.asList("cmp", "acl", "cmpfp");

	/** Condición que debe cumplir un documento para ser devuelto. */
	private interface Filtro {
		boolean acepta(Hashtable<String,String> doc) throws Exception;
	}

	/**
	 * Recibe la lista SMS de Visualizador; el sustituto no la necesita.
	 */
	public static void main(String[] args) {
	}

	/**
	 * Documentos por número. Para un BL, nroMfto es el número de su MFTO o "---" para no
	 * filtrar por él; para un MFTO repite el número y no se usa.
	 */
	public Vector<Object> getDocRefxNro(String nroRef, String tpDoc, String version, String nroMfto) {
		return consultar(tpDoc, doc -> doc.get("nroRef").equals(nroRef)
				&& (!tpDoc.equals("BL") || nroMfto.equals("---") || doc.get("docRef").equals(nroMfto)));
	}

	/**
	 * Documentos del rango de fechas en el estado pedido: ACP (acp, mod), CMP (cmp, acl, cmpfp) o ALL.
	 */
	public Vector<Object> getDocsRefxEstado(String desde, String hasta, String tpDoc, String version,
			String estado) {
		return consultar(tpDoc, doc -> enRango(doc, desde, hasta) && (estado.equals("ALL")
				|| (estado.equals("ACP") ? ACEPTADOS : CONFORMADOS).contains(doc.get("codEstado").toLowerCase())));
	}

	/**
	 * Documentos del rango de fechas cuya nave contiene el nombre dado, sin distinguir mayúsculas.
	 */
	public Vector<Object> getDocsRefxNave(String tpDoc, String version, String nave, String desde, String hasta) {
		return consultar(tpDoc, doc -> enRango(doc, desde, hasta)
				&& doc.get("nave").toLowerCase().contains(nave.toLowerCase()));
	}

	/**
	 * Documentos del rango de fechas con el puerto de desembarque dado (código ONU).
	 */
	public Vector<Object> getDocsRefxPD(String tpDoc, String version, String cdPuerto, String desde, String hasta) {
		return consultar(tpDoc, doc -> enRango(doc, desde, hasta) && doc.get("ptoDesembarque").equals(cdPuerto));
	}

	/**
	 * Texto XML del documento; "" si no existe y "error" si no se puede leer.
	 */
	public String getXMLDocAprobado(String idServ) {
		try {
			return Files.readString(carpeta().resolve(idServ + ".xml"));
		} catch (NoSuchFileException e) {
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		}
	}

	/**
	 * Lee documentos.txt y devuelve "ok" seguido de un Hashtable por cada documento del tipo dado
	 * que cumple el filtro. Si falla, devuelve "error" y el mensaje, pues Visualizador sólo revisa
	 * el estado cuando hay más de un elemento.
	 */
	private Vector<Object> consultar(String tpDoc, Filtro filtro) {
		Vector<Object> retValue = new Vector<Object>();
		retValue.add("ok");
		try {
			for (String linea : Files.readAllLines(carpeta().resolve("documentos.txt"))) {
				String[] campos = linea.split("\\|", -1);
				Hashtable<String,String> doc = new Hashtable<String,String>();
				for (int i = 0; i < CLAVES.length; i++)
					doc.put(CLAVES[i], campos[i]);
				if (doc.get("tpDoc").equals(tpDoc) && filtro.acepta(doc))
					retValue.add(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retValue.clear();
			retValue.add("error");
			retValue.add(e.toString());
		}
		return retValue;
	}

	/**
	 * Indica si la fecha del documento está entre desde y hasta (dd-MM-yyyy, ambos incluidos).
	 */
	private boolean enRango(Hashtable<String,String> doc, String desde, String hasta) throws Exception {
		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
		long fecha = formato.parse(doc.get("fecha")).getTime();
		return fecha >= formato.parse(desde).getTime() && fecha <= formato.parse(hasta).getTime();
	}

	/** Carpeta de los documentos: la propiedad sms.dir, o stubs/sms. */
	private Path carpeta() {
		return Paths.get(System.getProperty("sms.dir", "stubs/sms"));
	}
}
