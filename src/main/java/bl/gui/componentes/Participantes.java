/*
 * Builds an SWT group holding a tab folder with eight participant tabs for a BL document: Emisor,
 * Almacenista, Representante, Emisor BL, Embarcador, Consignatario, Notify and Notify2. The
 * constructor calls init, which lays out every widget and then fills them from one of two sources.
 * For views 2, 4, 5 and 7 it reads the document wrapper's "Participaciones" container. For any
 * other view it reads conf/emisor.xml. Small modal dialogs (getPais, getComuna, getOperadores) let
 * the user pick a country, comuna or operator, and their listeners write the choice back into that
 * tab's widgets; the country dialog does this through the shared pais field and setPais. create()
 * reads every tab, checks required fields against the operation direction and checks RUT digits,
 * then stores a new Participaciones node in documento and returns 1, or returns 0 without touching
 * documento.
 */
package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.schema.Documento;
import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import locacion.inicio.Comunas;
import locacion.inicio.Pais;

import maritimo.util.Campo;
import maritimo.util.Lista;
import maritimo.util.Operador;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Widgets are kept one field per control per tab. The numeric suffix 1 to 8 is the participant
 * number that getPais passes to setPais, so tab n's country choice lands in nacionN and nmNacionN.
 */
public class Participantes{

    /**
     * Container the group is created in. Its display creates the fonts, and its shell owns every
     * message box shown by setPais and create.
     */
    private Composite parent;

    //Coordenadas posición.
    private int x = 0;
    /**
     * Read only once, in init, for the group's first bounds. Both stay 0, so the group starts at
     * the origin.
     */
    private int y = 0;

    //Dimensiones de Grupo.
    private int ancho = 0;
    /**
     * Also 0 when init runs, so the group has zero size until setPropiedades is called with real
     * dimensions.
     */
    private int alto = 0;

    /**
     * Emisor tab widgets (participant 1). Its nation is fixed to CL in the UI and changes only
     * through setEmisorData or load.
     */
    private Campo valorId1;
    private Lista tpId1;
    private Campo nombre1;
    private Campo nacion1;
    private Label nmNacion1;

    /**
     * Almacenista tab widgets (participant 2). codAlmacen exists only on this tab and is filled by
     * load, by the operator search, or by the user.
     */
    private Campo valorId2;
    private Lista tpId2;
    private Campo nombre2;
    private Campo nacion2;
    private Label nmNacion2;
    private Campo codAlmacen;

    /**
     * Representante tab widgets (participant 3). setPais accepts only CL as nation for this
     * participant.
     */
    private Campo valorId3;
    private Lista tpId3;
    private Campo nombre3;
    private Campo nacion3;
    private Label nmNacion3;

    /**
     * Emisor BL tab widgets (participant 4). Its country dialog preselects the code already typed
     * in nacion4.
     */
    private Campo valorId4;
    private Lista tpId4;
    private Campo nombre4;
    private Campo nacion4;
    private Label nmNacion4;

    private Campo valorId5;
    /**
     * tpId5, nacion5, nmNacion5 and botEmb are static so the static setVistaEmbIngreso and
     * setVistaEmbSalida can reach them. Every construction reassigns them, so they always point at
     * the widgets of the instance built most recently.
     */
    private static Lista tpId5;
    private Campo nombre5;
    private static Campo nacion5;
    private static Label nmNacion5;
    /**
     * Contact fields (email, address, phone, comuna code and comuna name label) exist only on tabs
     * 5 to 8. load fills them from the matching attributes, and create copies them into the
     * participation only when non-blank.
     */
    private Campo email5;
    private Campo direccion5;
    private Campo telefono5;
    private Campo comuna5;
    private Label nmComuna5;

    private Campo valorId6;
    private Lista tpId6;
    private Campo nombre6;
    private Campo nacion6;
    private Label nmNacion6;
    private Campo email6;
    private Campo direccion6;
    private Campo telefono6;
    private Campo comuna6;
    private Label nmComuna6;

    private Campo valorId7;
    private Lista tpId7;
    private Campo nombre7;
    private Campo nacion7;
    private Label nmNacion7;
    private Campo email7;
    private Campo direccion7;
    private Campo telefono7;
    private Campo comuna7;
    private Label nmComuna7;

    private Campo valorId8;
    private Lista tpId8;
    private Campo nombre8;
    private Campo nacion8;
    private Label nmNacion8;
    private Campo email8;
    private Campo direccion8;
    private Campo telefono8;
    private Campo comuna8;
    private Label nmComuna8;


    /**
     * Reassigned to a fresh composite for each tab during init. After init it refers to the
     * Notify2 page, and getComuna and getPais use it only to reach the display.
     */
    private Composite comp;
    /**
     * Replaced every time getPais opens a country dialog and read by setPais when Aceptar is
     * pressed. setPais therefore always sees the selection of the dialog opened last.
     */
    private Pais pais;
    
	//Esquema (Documento XML)
	private Documento documento;

	//Tipo de vista
	private int id;
	
	//Maneja la interpretación del BL
	private documentWrapper docW;
	
	/**
	 * Outer group holding the whole tab folder. Its bounds come from setPropiedades, and disposing
	 * it frees the shared form font.
	 */
	private Group grupo;
	
    /**
     * Search button on the Almacenista tab, which opens the country dialog for participant 2.
     */
    private Button botAlm;
    /**
     * Embarcador search button. It is static so the static view methods can enable or disable it.
     */
    private static Button botEmb;
    
    /**
     * Icon image supplied by the caller. It is set only on the operator search dialog; the country
     * and comuna dialogs load their own image from a file.
     */
    private Image logo;
    
    /**
     * Caller-supplied font for the group title.
     */
    private Font fuente;
    
    
	/**
	 * Stores every argument before calling init. init needs documento, id, docW and parent while
	 * it builds the widgets and runs the initial load.
	 */
	public Participantes(Composite parent, Documento documento, int id, documentWrapper docW, Image logo, Font fuente){
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		init();
	}
	
	/**
	 * Must be called after construction for the group to show, since init sets bounds from fields
	 * that are all 0. The tab folder inside keeps its fixed 792 by 120 size and does not follow
	 * these bounds.
	 */
	public void setPropiedades(int x, int y, int ancho, int alto){
		this.grupo.setBounds(new Rectangle(x, y, ancho, alto));
	}
	
	/**
	 * Builds the eight tabs in a fixed order, each on its own composite inside the tab folder. It
	 * then fills them with load or setEmisorData as the last step, because both write into widgets
	 * created here.
	 */
	private void init(){

		grupo = new Group(parent, SWT.NULL);
		// One form font is shared by all tab buttons, labels and the tab folder. SWT fonts are
		// operating-system resources that garbage collection does not free, so the dispose
		// listener on the group releases this one when the group goes away.
		Font fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL);
		grupo.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		grupo.setBounds(new Rectangle(x, y, ancho, alto));
		grupo.setText("Participantes");
		grupo.setFont(fuente);

		TabFolder tbf = new TabFolder(grupo, SWT.NULL);
		// The tab folder sits 10 pixels in and 20 pixels down inside the group, below the group
		// title, with a fixed size.
		tbf.setBounds(new Rectangle(10, 20, 792, 120));
		tbf.setFont(fuenteForm);

		//Emisor
		comp = new Composite(tbf, SWT.NULL);
		// Each tab follows the same pattern: a new composite under the tab folder becomes the
		// control of a new TabItem, so selecting the tab shows that composite.
		TabItem item = new TabItem(tbf, SWT.NULL);
		item.setText("Emisor");
		item.setControl(comp);

		valorId1 = new Campo(comp);
		valorId1.setPropiedades(40, 20, 55, 100);
		valorId1.setEtiqueta("Valor Id");
		valorId1.getCaja().setTextLimit(255);

		// Identification types come from tipo-id-bl.properties through Util.getListado. The list
		// is made read-only, so the type can only be set by code such as setEmisorData or load.
		tpId1 = new Lista(comp, Util.getListado("tipo-id-bl.properties"));
		tpId1.setPropiedades(195, 20, 0, 70);
		tpId1.setEditable(false);

		nacion1 = new Campo(comp);
		nacion1.setPropiedades(40, 45, 55, 40);
		nacion1.setEtiqueta("Nación Id");
		nacion1.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos
		// Emisor nation is preset to CL and locked. The search button below is disabled and has no
		// listener, so the user cannot change it.
		nacion1.setText("CL");
		nacion1.setEditable(false);


		Button buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(138, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.setEnabled(false);
		
		// Country name shown beside the code in parentheses; "(Chile)" matches the CL preset.
		nmNacion1 = new Label(comp, SWT.NULL);
    	nmNacion1.setBounds(185, 45, 140, 15);
    	nmNacion1.setText("(Chile)");
    	nmNacion1.setFont(fuenteForm);

		nombre1 = new Campo(comp);
		nombre1.setPropiedades(345, 20, 45, 250);
		nombre1.setEtiqueta("Nombre");
		nombre1.getCaja().setTextLimit(255);

		// Views 4 and 5 also lock the Emisor identification value, leaving only the name editable
		// on this tab.
		if(id==4 || id==5){
			valorId1.setEditable(false);
			buscar.setEnabled(false);
		}

		//********************************************************************************Almacenista
		comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Almacenista");
		item.setControl(comp);

		valorId2 = new Campo(comp);
		valorId2.setPropiedades(40, 20, 55, 100);
		valorId2.setEtiqueta("Valor Id");
		valorId2.getCaja().setTextLimit(255);

		// Almacenista types come from their own properties file, and this list stays editable,
		// unlike the Emisor one.
		tpId2 = new Lista(comp, Util.getListado("tipo-id-alm.properties"));
		tpId2.setPropiedades(195, 20, 0, 70);

		nacion2 = new Campo(comp);
		nacion2.setPropiedades(40, 45, 55, 40);
		nacion2.setEtiqueta("Nación Id");
		nacion2.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos

		botAlm = new Button(comp, SWT.NULL);
		botAlm.setSize(40, 20);      
		botAlm.setLocation(138, 42);
		botAlm.setText("Buscar");
		botAlm.setFont(fuenteForm);
		botAlm.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Opens the country dialog for participant 2 and field 1 (nation). It preselects
				// the index that locacion.util.Util.getSelected finds for CL in paises.properties,
				// whatever nation is currently typed.
				getPais(2, 1, locacion.util.Util.getSelected("CL", "paises.properties", "-"));
			}
		});

		// Empty until a country is chosen, load runs, or view 1 presets "(Chile)".
		nmNacion2 = new Label(comp, SWT.NULL);
    	nmNacion2.setBounds(185, 45, 100, 15);
    	nmNacion2.setFont(fuenteForm);

		nombre2 = new Campo(comp);
		nombre2.setPropiedades(315, 20, 75, 250);
		nombre2.setEtiqueta("Nombre");
		nombre2.getCaja().setTextLimit(255);

		// Warehouse code. create requires it whenever the Almacenista identification value is
		// non-blank.
		codAlmacen = new Campo(comp);
		codAlmacen.setPropiedades(315, 45, 75, 50);
		codAlmacen.setEtiqueta("Cod. Almacén");
		codAlmacen.getCaja().setTextLimit(255);
		
        // View 1 preselects the RUT entry of tipo-id-alm.properties and fills CL and "(Chile)".
        // The private load can later overwrite or clear these, but view 1 does not call it.
        if(id == 1){
        	//Selecciona RUT como Tipo ID
        	tpId2.setSeleccion(Util.getSelected("RUT", "tipo-id-alm.properties"));
        	nacion2.setText("CL");
        	nmNacion2.setText("(Chile)");
        }
		
        //Botón para la búsqueda de Almacenistas
        Link bOp = new Link(comp, SWT.NULL);
        bOp.setSize(100, 15);
        bOp.setLocation(680, 58);
        bOp.setText("<a>Buscar Almacenista</a>");
        bOp.setFont(fuenteForm);
        bOp.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				getOperadores(valorId2, tpId2, nombre2, codAlmacen, "Almacenista", "alm", "tipo-id-alm.properties");
			}
		});

        //********************************************************************************Representante
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Representante");
		item.setControl(comp);

		valorId3 = new Campo(comp);
		valorId3.setPropiedades(40, 20, 55, 100);
		valorId3.setEtiqueta("Valor Id");
		valorId3.getCaja().setTextLimit(255);

		tpId3 = new Lista(comp, Util.getListado("tipo-id-rep.properties"));
		tpId3.setPropiedades(195, 20, 0, 70);
		// Choosing RUT forces the nation to CL and "(Chile)". Choosing any other type leaves the
		// nation fields as they are. nacion3 is created after this listener is added, but the
		// listener reads the field only when fired.
		tpId3.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId3.getText().equals("RUT")){
	    			nacion3.setText("CL");
	    			nmNacion3.setText("(Chile)");
	    		}
	    	}
	    });

		nacion3 = new Campo(comp);
		nacion3.setPropiedades(40, 45, 55, 40);
		nacion3.setEtiqueta("Nación Id");
		nacion3.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos

		buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(138, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Always preselects CL. For participant 3, setPais refuses any other country and
				// shows a warning instead.
				getPais(3, 1, locacion.util.Util.getSelected("CL", "paises.properties", "-"));
			}
		});
		
		nmNacion3 = new Label(comp, SWT.NULL);
    	// This label is wider than the Almacenista one, 250 against 100 pixels, so long country
    	// names fit.
    	nmNacion3.setBounds(185, 45, 250, 15);
    	nmNacion3.setFont(fuenteForm);

		nombre3 = new Campo(comp);
		nombre3.setPropiedades(345, 20, 45, 250);
		nombre3.setEtiqueta("Nombre");
		nombre3.getCaja().setTextLimit(255);


        //Botón para la búsqueda de Representantes
        bOp = new Link(comp, SWT.NULL);
        bOp.setSize(120, 15);
        bOp.setLocation(665, 58);
        bOp.setText("<a>Buscar Representante</a>");
        bOp.setFont(fuenteForm);
        bOp.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// codALM is null here. getOperadores reads it only when tpOp equals "alm", so it
				// is never used for this link.
				getOperadores(valorId3, tpId3, nombre3, null, "Representante", "rep", "tipo-id-rep.properties");
			}
		});

    	//********************************************************************************Emisor BL
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Emisor BL");
		item.setControl(comp);
		
		valorId4 = new Campo(comp);
		valorId4.setPropiedades(40, 20, 55, 100);
		valorId4.setEtiqueta("Valor Id");
		valorId4.getCaja().setTextLimit(255);

		// Emisor BL types come from tipo-id-emido.properties. The selection listener gives the
		// same RUT to CL coupling as on the Representante tab.
		tpId4 = new Lista(comp, Util.getListado("tipo-id-emido.properties"));
		tpId4.setPropiedades(195, 20, 0, 70);
		tpId4.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId4.getText().equals("RUT")){
	    			nacion4.setText("CL");
	    			nmNacion4.setText("(Chile)");
	    		}
	    	}
	    });

		nacion4 = new Campo(comp);
		nacion4.setPropiedades(40, 45, 55, 40);
		nacion4.setEtiqueta("Nación Id");
		nacion4.getCaja().setTextLimit(2); // para que no sea mayor que 2 digitos
		
		buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(138, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Unlike the Almacenista and Representante buttons, this preselects whatever code
				// is currently in nacion4. If the user typed AR, the dialog opens on that country.
				getPais(4, 1, locacion.util.Util.getSelected(nacion4.getText(), "paises.properties", "-"));
			}
		});
		
		nmNacion4 = new Label(comp, SWT.NULL);
    	nmNacion4.setBounds(185, 45, 250, 15);
    	nmNacion4.setFont(fuenteForm);

		nombre4 = new Campo(comp);
		nombre4.setPropiedades(345, 20, 45, 250);
		nombre4.setEtiqueta("Nombre");
		nombre4.getCaja().setTextLimit(255);

        //Botón para la búsqueda de EmisoresBL
        bOp = new Link(comp, SWT.NULL);
        bOp.setSize(100, 15);
        bOp.setLocation(690, 58);
        bOp.setText("<a>Buscar Emisor BL</a>");
        bOp.setFont(fuenteForm);
        bOp.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Operator type "emi-bl" with no warehouse field. The chosen operator's id and
				// name replace nombre4 and valorId4, and the type is forced to RUT.
				getOperadores(valorId4, tpId4, nombre4, null, "Emisor BL", "emi-bl", "tipo-id-emido.properties");
			}
		});

        //********************************************************************************Embarcador
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Embarcador");
		item.setControl(comp);
		
		// Tabs 5 to 8 start 20 pixels further left than tabs 1 to 4 and use a three-column layout,
		// making room for the email and phone columns at x 565.
		valorId5 = new Campo(comp);
		valorId5.setPropiedades(20, 20, 55, 100);
		valorId5.setEtiqueta("Valor Id");
		valorId5.getCaja().setTextLimit(255);

		// Assigning the static field makes this instance's list the one that setVistaEmbIngreso
		// and setVistaEmbSalida act on.
		tpId5 = new Lista(comp, Util.getListado("tipo-id-emb.properties"));
		tpId5.setPropiedades(175, 20, 0, 50);
		tpId5.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId5.getText().equals("RUT")){
	    			nacion5.setText("CL");
	    			nmNacion5.setText("(Chile)");
	    		}
	    	}
	    });

		nombre5 = new Campo(comp);
		nombre5.setPropiedades(250, 20, 45, 250);
		nombre5.setEtiqueta("Nombre");
		nombre5.getCaja().setTextLimit(255);

		email5 = new Campo(comp);
		email5.setPropiedades(565, 20, 45, 150);
		email5.setEtiqueta("Correo");
		email5.getCaja().setTextLimit(255);

		nacion5 = new Campo(comp);
		nacion5.setPropiedades(20, 45, 55, 40);
		nacion5.setEtiqueta("Nación Id");
		nacion5.getCaja().setTextLimit(2); // para que no sea mayor que 2 digitos
		
		// The static button reference lets setVistaEmbSalida disable the nation search and
		// setVistaEmbIngreso enable it again.
		botEmb = new Button(comp, SWT.NULL);
		botEmb.setSize(40, 20);      
		botEmb.setLocation(118, 42);
		botEmb.setText("Buscar");
		botEmb.setFont(fuenteForm);
		botEmb.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Preselects the country typed in nacion5. For participant 5, setPais writes any
				// chosen country without restriction.
				getPais(5, 1, locacion.util.Util.getSelected(nacion5.getText(), "paises.properties", "-"));
			}
		});

    	nmNacion5 = new Label(comp, SWT.NULL);
    	nmNacion5.setBounds(160, 45, 70, 15);
    	nmNacion5.setFont(fuenteForm);
		
		direccion5 = new Campo(comp);
		direccion5.setPropiedades(250, 45, 45, 250);
		direccion5.setEtiqueta("Dirección");
		direccion5.getCaja().setTextLimit(255);

		telefono5 = new Campo(comp);
		telefono5.setPropiedades(565, 45, 45, 150);
		telefono5.setEtiqueta("Teléfono");
		telefono5.getCaja().setTextLimit(255);

        // The comuna button is created before comuna5 and nmComuna5. The listener reads those
        // fields only at click time, when init has already assigned them.
        Button botComuna = new Button(comp, SWT.NULL);
		botComuna.setSize(45, 20);      
		botComuna.setLocation(247, 67);
		botComuna.setText("Comuna");
		botComuna.setFont(fuenteForm);
		botComuna.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				getComuna(comuna5, nmComuna5);
			}
		});

		comuna5 = new Campo(comp);
		// The comuna field has no label of its own; the button beside it serves as its caption. It
		// holds the comuna code, while nmComuna5 shows the name in parentheses.
		comuna5.setPropiedades(295, 70, 0, 50);
		comuna5.getCaja().setTextLimit(255);

        nmComuna5 = new Label(comp, SWT.NULL);
        nmComuna5.setBounds(348, 70, 200, 15);


        //********************************************************************************Consignatario
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Consignatario");
		item.setControl(comp);

		valorId6 = new Campo(comp);
		valorId6.setPropiedades(20, 20, 55, 100);
		valorId6.setEtiqueta("Valor Id");
		valorId6.getCaja().setTextLimit(255);

		// Consignatario types come from tipo-id-cons.properties and follow the same RUT to CL rule
		// as the other tabs.
		tpId6 = new Lista(comp, Util.getListado("tipo-id-cons.properties"));
		tpId6.setPropiedades(175, 20, 0, 50);
		tpId6.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId6.getText().equals("RUT")){
	    			nacion6.setText("CL");
	    			nmNacion6.setText("(Chile)");
	    		}
	    	}
	    });

		nombre6 = new Campo(comp);
		nombre6.setPropiedades(250, 20, 45, 250);
		nombre6.setEtiqueta("Nombre");
		nombre6.getCaja().setTextLimit(255);

		email6 = new Campo(comp);
		email6.setPropiedades(565, 20, 45, 150);
		email6.setEtiqueta("Correo");
		email6.getCaja().setTextLimit(255);

		nacion6 = new Campo(comp);
		nacion6.setPropiedades(20, 45, 55, 40);
		nacion6.setEtiqueta("Nación Id");
		nacion6.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos
		
		buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(118, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Participant 6 in setPais. The preselection follows the code currently in
				// nacion6.
				getPais(6, 1, locacion.util.Util.getSelected(nacion6.getText(), "paises.properties", "-"));
			}
		});

    	nmNacion6 = new Label(comp, SWT.NULL);
    	nmNacion6.setBounds(160, 45, 70, 15);
    	nmNacion6.setFont(fuenteForm);

		direccion6 = new Campo(comp);
		direccion6.setPropiedades(250, 45, 45, 250);
		direccion6.setEtiqueta("Dirección");
		direccion6.getCaja().setTextLimit(255);

		telefono6 = new Campo(comp);
		telefono6.setPropiedades(565, 45, 45, 150);
		telefono6.setEtiqueta("Teléfono");
		telefono6.getCaja().setTextLimit(255);
		
        botComuna = new Button(comp, SWT.NULL);
		botComuna.setSize(45, 20);      
		botComuna.setLocation(247, 67);
		botComuna.setText("Comuna");
		botComuna.setFont(fuenteForm);
		botComuna.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Writes the chosen comuna's code into comuna6 and its name into nmComuna6. The
				// listener is bound to this tab's fields by the arguments.
				getComuna(comuna6, nmComuna6);
			}
		});

		comuna6 = new Campo(comp);
		comuna6.setPropiedades(295, 70, 0, 50);
		comuna6.getCaja().setTextLimit(255);

        nmComuna6 = new Label(comp, SWT.NULL);
        nmComuna6.setBounds(348, 70, 200, 15);



        //********************************************************************************Notify
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Notify");
		item.setControl(comp);

		valorId7 = new Campo(comp);
		valorId7.setPropiedades(20, 20, 55, 100);
		valorId7.setEtiqueta("Valor Id");
		valorId7.getCaja().setTextLimit(255);

		// Notify and Notify2 both take their types from tipo-id-noti.properties, so both lists
		// offer the same choices.
		tpId7 = new Lista(comp, Util.getListado("tipo-id-noti.properties"));
		tpId7.setPropiedades(175, 20, 0, 50);
		tpId7.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId7.getText().equals("RUT")){
	    			nacion7.setText("CL");
	    			nmNacion7.setText("(Chile)");
	    		}
	    	}
	    });

		nombre7 = new Campo(comp);
		nombre7.setPropiedades(250, 20, 45, 250);
		nombre7.setEtiqueta("Nombre");
		nombre7.getCaja().setTextLimit(255);

		email7 = new Campo(comp);
		email7.setPropiedades(565, 20, 45, 150);
		email7.setEtiqueta("Correo");
		email7.getCaja().setTextLimit(255);

		nacion7 = new Campo(comp);
		nacion7.setPropiedades(20, 45, 55, 40);
		nacion7.setEtiqueta("Nación Id");
		nacion7.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos
		
		buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(118, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Participant 7 in setPais. Nothing is written until Aceptar is pressed in the
				// dialog.
				getPais(7, 1, locacion.util.Util.getSelected(nacion7.getText(), "paises.properties", "-"));
			}
		});

    	nmNacion7 = new Label(comp, SWT.NULL);
    	nmNacion7.setBounds(160, 45, 70, 15);
    	nmNacion7.setFont(fuenteForm);
		
		direccion7 = new Campo(comp);
		direccion7.setPropiedades(250, 45, 45, 250);
		direccion7.setEtiqueta("Dirección");
		direccion7.getCaja().setTextLimit(255);

		telefono7 = new Campo(comp);
		telefono7.setPropiedades(565, 45, 45, 150);
		telefono7.setEtiqueta("Teléfono");
		telefono7.getCaja().setTextLimit(255);
		
        botComuna = new Button(comp, SWT.NULL);
		botComuna.setSize(45, 20);      
		botComuna.setLocation(247, 67);
		botComuna.setText("Comuna");
		botComuna.setFont(fuenteForm);
		botComuna.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				getComuna(comuna7, nmComuna7);
			}
		});

		comuna7 = new Campo(comp);
		comuna7.setPropiedades(295, 70, 0, 50);
		comuna7.getCaja().setTextLimit(255);

        nmComuna7 = new Label(comp, SWT.NULL);
        nmComuna7.setBounds(348, 70, 200, 15);



        //********************************************************************************Notify2
        comp = new Composite(tbf, SWT.NULL);
		item = new TabItem(tbf, SWT.NULL);
		item.setText("Notify2");
		item.setControl(comp);

		valorId8 = new Campo(comp);
		valorId8.setPropiedades(20, 20, 55, 100);
		valorId8.setEtiqueta("Valor Id");
		valorId8.getCaja().setTextLimit(255);

		// Same properties file as Notify. In load, both NOTI and NOTI2 items use it to map a
		// stored tipo-id to a list index.
		tpId8 = new Lista(comp, Util.getListado("tipo-id-noti.properties"));
		tpId8.setPropiedades(175, 20, 0, 50);
		tpId8.getLista().addListener(SWT.Selection, new Listener(){
	    	public void handleEvent(Event e){
	    		if(tpId8.getText().equals("RUT")){
	    			nacion8.setText("CL");
	    			nmNacion8.setText("(Chile)");
	    		}
	    	}
	    });

		nombre8 = new Campo(comp);
		nombre8.setPropiedades(250, 20, 45, 250);
		nombre8.setEtiqueta("Nombre");
		nombre8.getCaja().setTextLimit(255);

		email8 = new Campo(comp);
		email8.setPropiedades(565, 20, 45, 150);
		email8.setEtiqueta("Correo");
		email8.getCaja().setTextLimit(255);

		nacion8 = new Campo(comp);
		nacion8.setPropiedades(20, 45, 55, 40);
		nacion8.setEtiqueta("Nación Id");
		nacion8.getCaja().setTextLimit(2); //Para que no sea mayor que 2 dígitos
		
		buscar = new Button(comp, SWT.NULL);
		buscar.setSize(40, 20);      
		buscar.setLocation(118, 42);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				// Participant 8, the highest number setPais handles.
				getPais(8, 1, locacion.util.Util.getSelected(nacion8.getText(), "paises.properties", "-"));
			}
		});

    	nmNacion8 = new Label(comp, SWT.NULL);
    	nmNacion8.setBounds(160, 45, 70, 15);
    	nmNacion8.setFont(fuenteForm);
		
		direccion8 = new Campo(comp);
		direccion8.setPropiedades(250, 45, 45, 250);
		direccion8.setEtiqueta("Dirección");
		direccion8.getCaja().setTextLimit(255);

		telefono8 = new Campo(comp);
		telefono8.setPropiedades(565, 45, 45, 150);
		telefono8.setEtiqueta("Teléfono");
		telefono8.getCaja().setTextLimit(255);
		
        botComuna = new Button(comp, SWT.NULL);
		botComuna.setSize(45, 20);      
		botComuna.setLocation(247, 67);
		botComuna.setText("Comuna");
		botComuna.setFont(fuenteForm);
		botComuna.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				getComuna(comuna8, nmComuna8);
			}
		});

		comuna8 = new Campo(comp);
		comuna8.setPropiedades(295, 70, 0, 50);
		comuna8.getCaja().setTextLimit(255);

        nmComuna8 = new Label(comp, SWT.NULL);
        nmComuna8.setBounds(348, 70, 200, 15);

        // Views 2, 4, 5 and 7 show an existing document, so their participants come from the
        // Participaciones container. Every other view starts from the Emisor data in the
        // configuration file, and the other tabs keep their blank or preset values.
        if(id == 2 || id == 4 || id == 5 || id == 7){
        	load();
        }
        else{
        	setEmisorData(); //Carga los datos automáticamente del emisor.
        }
        
	}//init

	/**
	 * Opens a modal comuna picker and returns at once, without running its own event loop. The
	 * Aceptar listener later writes the chosen code into cmpComuna and the name into nmComuna and
	 * closes the dialog; Cerrar closes it without changes.
	 */
	private void getComuna( final Campo cmpComuna, final Label nmComuna){

    	final Display display = comp.getDisplay();
        // APPLICATION_MODAL blocks input to the rest of the application while this dialog is open;
        // CLOSE gives it a close box.
        final Shell shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE);
        shell.setSize(300, 155);
        shell.setText("Búsqueda de Comuna");
        Util.centraVentana(shell);
        // The icon is loaded from a path relative to the process working directory, so it is found
        // only when the program runs from a directory containing src/img.
        shell.setImage(new Image(display, "src/img/logo_ventana_smdt_16px.gif"));

        Label label = new Label(shell, SWT.NULL);
        label.setBounds(10, 10, 150, 15);
        label.setText("Seleccione la Comuna:");
		// Each widget in the dialog gets its own new font. The dispose listener below frees all
		// three together with the icon.
		label.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));

        final Comunas comuna = new Comunas(shell);
        comuna.getComunas().setPropiedades(10, 40, 0, 275);

		Button seleccionar = new Button(shell, SWT.NULL);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(67, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		seleccionar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 // The code is obtained by looking up the selected name with getCodComunaxNM, and
				 // the name is shown wrapped in parentheses, for example "(Providencia)".
				 cmpComuna.setText(comuna.getCodComunaxNM(comuna.getNMComuna())); //codigo de comuna
				 nmComuna.setText("(" + comuna.getNMComuna() + ")");
				 shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NULL);
		cerrar.setSize(80, 25);
		cerrar.setLocation(153, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		cerrar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 shell.close();
			}
		});

		// Frees the icon and the three fonts made for this dialog when it closes, whether through
		// Aceptar, Cerrar or the close box.
		shell.addListener(SWT.Dispose, e -> { shell.getImage().dispose(); label.getFont().dispose(); seleccionar.getFont().dispose(); cerrar.getFont().dispose(); });
		shell.open();

	}

	/**
	 * Opens a modal country picker for participant numParticipante (1 to 8). tipoCampo 1 titles it
	 * as a nation search and any other value as a country search. setPais acts only when tipoCampo
	 * is 1, so any other value closes the dialog without changing fields.
	 */
	private void getPais( final int numParticipante, final int tipoCampo, int select){

    	final Display display = comp.getDisplay();
        final Shell shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE);
        shell.setSize(300, 155);
        
        if(tipoCampo == 1)
        	shell.setText("Búsqueda de Nación");
        else
        	shell.setText("Búsqueda de País");
        
        Util.centraVentana(shell);
        shell.setImage(new Image(display, "src/img/logo_ventana_smdt_16px.gif"));

        // Overwrites the shared pais field with a new picker. setPais reads this field, so the
        // Aceptar handler applies this dialog's selection.
        pais = new Pais(shell, "del Participante");
        // Preselects the country at index select. The callers obtain it from paises.properties,
        // either for CL or for the code already typed in the tab.
        pais.setCDPais(select);  //Selecciona el país indicado
		
		Button seleccionar = new Button(shell, SWT.NULL);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(67, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		// Copies the selection into the tab before closing, because setPais must read pais while
		// the dialog's widgets still exist.
		seleccionar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 setPais(numParticipante, tipoCampo);
				 shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NULL);
		cerrar.setSize(80, 25);
		cerrar.setLocation(153, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		cerrar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 shell.close();
			}
		});

		// Frees the icon and the two button fonts made for this dialog when it is disposed.
		shell.addListener(SWT.Dispose, e -> { shell.getImage().dispose(); seleccionar.getFont().dispose(); cerrar.getFont().dispose(); });
		shell.open();
	}
	
	/**
	 * Dispatches on participant number and applies the selection only when campo is 1.
	 * Participants 2 and 3 accept only CL; any other country shows a warning and leaves their
	 * fields as they were. A number outside 1 to 8 matches no case and changes nothing.
	 */
	private void setPais(int participante, int campo){
		
		switch(participante){
		
		case 1: //Emisor
			if(campo == 1){ //Nación
				// Stores the country code and shows the country name in parentheses, for example
				// CL and "(Chile)".
				nacion1.setText(pais.getCDPais()); //Código de pais
				nmNacion1.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;

		case 2: //Almacenista
			if(campo == 1){ //Nación
				// Compares the trimmed code but stores the untrimmed one. Choosing AR here shows
				// the warning and keeps the previous nation.
				if(pais.getCDPais().trim().equals("CL")){
					nacion2.setText(pais.getCDPais()); //Código de pais
					nmNacion2.setText("(" + pais.getNMPais() + ")"); //Nombre
				}
				else{
   					// Warning box with a single YES button, owned by the parent shell, so it opens
   					// over the main window rather than the closed dialog.
   					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
   					msnBox.setText("Participantes");
   					msnBox.setMessage("Para Almacenista, la Nación Id debe ser CL");
      				msnBox.open(); //Despliega la caja de diálogo
				}
			}
			break;
			
		case 3: //Representante
			if(campo == 1){ //Nación
				if(pais.getCDPais().trim().equals("CL")){
					nacion3.setText(pais.getCDPais()); //Código de pais
					nmNacion3.setText("(" + pais.getNMPais() + ")"); //Nombre
				}
				else{
   					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
   					msnBox.setText("Participantes");
   					// The message mentions an empty nation, but this path only refuses non-CL
   					// choices. A blank nation is reached by leaving the field empty, not through
   					// this dialog.
   					msnBox.setMessage("Para Representante, la Nación Id debe ser CL ó vacía");
      				msnBox.open(); //Despliega la caja de diálogo
				}
			}
			break;
			
		case 4: //EmisorBL
			if(campo == 1){ //Nación
				nacion4.setText(pais.getCDPais()); //Código de pais
				nmNacion4.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;
			
		case 5: //Embarcador
			if(campo == 1){ //Nación
				nacion5.setText(pais.getCDPais()); //Código de pais
				nmNacion5.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;
			
		case 6: //Consignatario
			if(campo == 1){ //Nación
				nacion6.setText(pais.getCDPais()); //Código de pais
				nmNacion6.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;

		case 7: //Notify
			if(campo == 1){ //Nación
				nacion7.setText(pais.getCDPais()); //Código de pais
				nmNacion7.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;

		case 8: //Notify2
			if(campo == 1){ //Nación
				nacion8.setText(pais.getCDPais()); //Código de pais
				nmNacion8.setText("(" + pais.getNMPais() + ")"); //Nombre
			}
			break;
		}
	}
	
	/**
	 * Fills the Emisor tab from conf/emisor.xml under Util.getPATH(), unmarshalled with a JAXB
	 * context for the maritimo.emisor.schema package. Any failure (missing file, bad XML, an
	 * unexpected root type in the cast) is printed, and the tab keeps its init defaults of CL and
	 * "(Chile)".
	 */
	private void setEmisorData(){
		
    	// try-with-resources closes the input stream whether unmarshalling succeeds or throws.
    	try(FileInputStream leeArchivo = new FileInputStream(Util.getPATH() + "/conf/emisor.xml")){
    		JAXBContext jc = JAXBContext.newInstance("maritimo.emisor.schema");
    		Unmarshaller unmarshaller = jc.createUnmarshaller();
    		
    		File archivo = new File(Util.getPATH() + "/conf/emisor.xml");
    		
    		if(!archivo.exists()){ //Si el archivo no existe.
    			archivo = new File(Util.getPATH() + "/conf/emisor.xml");
    		}
    		
    		// The stream is unmarshalled and cast to the emisor schema's Documento. This local
    		// shadows the documento field, which stays untouched.
    		maritimo.emisor.schema.Documento documento = (maritimo.emisor.schema.Documento)unmarshaller.unmarshal(leeArchivo);

    		// The tab is filled only when the configuration carries no observacion. With one
    		// present, all Emisor widgets keep their defaults.
    		if(documento.getObservacion() == null){

        		// Maps the stored identification type to its index in tipo-id-bl.properties, since
        		// the list is read-only and selected by position.
        		tpId1.setSeleccion(Util.getSelected(documento.getTipoId(), "tipo-id-bl.properties"));
        		
        		nacion1.setText(documento.getNacionalidad()); //Código de país.
        		
            	// A code that Pais.getNMPais cannot name yields a blank string, so the label shows
            	// "(DESCONOCIDO)" instead of empty parentheses.
            	if(!Pais.getNMPais(documento.getNacionalidad()).trim().equals(""))
    	    		nmNacion1.setText("(" + Pais.getNMPais(documento.getNacionalidad()) + ")");
            	else
            		nmNacion1.setText("(DESCONOCIDO)");
            	
        		valorId1.setText(documento.getValorId());
        		
        		nombre1.setText(documento.getNombre());

        		if(!Pais.getNMPais(documento.getCodPais()).trim().equals("")){ //Si el país del emisor no está vacío.
        		}
        		
    		}
    		
    	}catch(Exception e){e.printStackTrace();}
	}
	
	//Para los operadores que se deben buscar
	private void getOperadores(final Campo id, final Lista tpId, final Campo nm, final Campo codALM, String titulo, final String tpOp, final String tpIdPropertie){

    	// Modal operator search whose list comes from Operador for type tpOp. The Campo parameter
    	// named id shadows the int view-type field inside this method. On Aceptar the dialog
    	// copies the operator's id and name, forces the type to RUT, and for "alm" also fills the
    	// warehouse code.
    	final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
        shell.setSize(400, 155);
        Util.centraVentana(shell);
        shell.setText("Búsqueda de " + titulo);
        // Uses the caller's shared logo. The dispose listener below frees only the two button
        // fonts, so the logo survives for later dialogs.
        shell.setImage(logo); 

        final Operador op = new Operador(shell, tpOp);

		Button seleccionar = new Button(shell, SWT.NULL);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(117, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		seleccionar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 id.setText(op.getIDOp());

				 // The type is always set to the RUT entry of the given properties file, whatever
				 // the tab held before.
				 tpId.setSeleccion(Util.getSelected("RUT", tpIdPropertie));
				 
				 nm.setText(op.getNMOp());
				 
				 // Only Almacenista searches carry a warehouse code. Other callers pass null for
				 // codALM, which this test keeps from being touched.
				 if(tpOp.equals("alm"))
					 codALM.setText(op.getCodAlmacen());
				 
				 shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NULL);
		cerrar.setSize(80, 25);
		cerrar.setLocation(203, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NULL));
		cerrar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event e){
				 shell.close();
			}
		});

		// Frees only the fonts created here, since the icon is the caller's shared image.
		shell.addListener(SWT.Dispose, e -> { seleccionar.getFont().dispose(); cerrar.getFont().dispose(); });
		shell.open();
	}

	/**
	 * Walks every item of the "Participaciones" container and uses its "nombre" attribute (EMI,
	 * ALM, REP, EMIDO, EMB, CONS, NOTI, NOTI2) to pick the tab to fill. Each attribute is copied
	 * only when present and non-empty, so missing ones keep the widget's current value. An item
	 * with another nombre is ignored. When two items share a nombre, the later one overwrites the
	 * earlier.
	 */
	private void load() {
		try{
			if(docW.existContainer("Participaciones")){
	          AttrContainer atc = docW.getContainer("Participaciones");

	          for (Enumeration enm = atc.getItems(); enm.hasMoreElements();) {

	                  ContainerItem ci = (ContainerItem) enm.nextElement();
	                  // Properties.get returns Object. A missing "nombre" makes the equals call
	                  // below throw NullPointerException; the outer catch prints it and no later
	                  // items are read.
	                  Properties prop = ci.getAttributes();

	                  if (prop.get("nombre").equals("EMI")) {
	                	  
	                	  // The stored type is mapped to a list index through the tab's own
	                	  // properties file, because Lista is selected by position.
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId1.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-bl.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId1.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion1.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  // The country name is looked up twice, once for the blank test and
	                    	  // once for the label. A blank result shows "(DESCONOCIDO)".
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion1.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion1.setText("(DESCONOCIDO)");
	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre1.setText((String) prop.get("nombres"));

	                  }
	                  else if (prop.get("nombre").equals("ALM")) {
	                	  
	                	  // ALM differs from the other tabs: a missing type resets the list to
	                	  // index 0, and a missing nation clears both the code and the name label,
	                	  // so no earlier preset survives an ALM item.
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId2.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-alm.properties")); //tipo-id
	                	  else
	                		  tpId2.setSeleccion(0);
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId2.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion2.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion2.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion2.setText("(DESCONOCIDO)");
	                      }
	                      else{
	                    	  nacion2.setText("");
	                    	  nmNacion2.setText("");
	                      }
	                      
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre2.setText((String) prop.get("nombres"));
	                      // The warehouse code is read only for ALM items, matching the codAlmacen
	                      // field that exists only on this tab.
	                      if (prop.containsKey("codigo-almacen") && !prop.get("codigo-almacen").equals(""))
	                          codAlmacen.setText((String) prop.get("codigo-almacen"));

	                  }
	                  else if (prop.get("nombre").equals("REP")) {
	                	  
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId3.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-rep.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId3.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion3.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion3.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion3.setText("(DESCONOCIDO)");
	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre3.setText((String) prop.get("nombres"));

	                  }
	                  else if (prop.get("nombre").equals("EMIDO")) {
	                	  
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId4.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-emido.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId4.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion4.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion4.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion4.setText("(DESCONOCIDO)");
	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre4.setText((String) prop.get("nombres"));

	                  }
	                  else if (prop.get("nombre").equals("EMB")) {
	                	  
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId5.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-emb.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId5.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion5.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion5.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion5.setText("(DESCONOCIDO)");
	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre5.setText((String) prop.get("nombres"));
	                      if (prop.containsKey("direccion") && !prop.get("direccion").equals(""))
	                          direccion5.setText((String) prop.get("direccion"));
	                      if (prop.containsKey("telefono") && !prop.get("telefono").equals(""))
	                    	  telefono5.setText((String) prop.get("telefono"));
	                      if (prop.containsKey("correo-electronico") && !prop.get("correo-electronico").equals(""))
	                          email5.setText((String) prop.get("correo-electronico"));
	                      // The comuna name comes from Comunas.getNMComunaxCod for the stored code
	                      // and is shown in parentheses beside it.
	                      if (prop.containsKey("comuna") && !prop.get("comuna").equals("")){
	                          comuna5.setText((String) prop.get("comuna"));
	    	                  nmComuna5.setText("(" + Comunas.getNMComunaxCod((String) prop.get("comuna")) + ")");
	                      }

	                  }
	                  else if (prop.get("nombre").equals("CONS")) {
	                	  
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId6.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-cons.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId6.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion6.setText((String) prop.get("nacion-id")); //Nación.

	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion6.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion6.setText("(DESCONOCIDO)");

	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre6.setText((String) prop.get("nombres"));
	                      if (prop.containsKey("direccion") && !prop.get("direccion").equals(""))
	                          direccion6.setText((String) prop.get("direccion"));
	                      if (prop.containsKey("telefono") && !prop.get("telefono").equals(""))
	                    	  telefono6.setText((String) prop.get("telefono"));
	                      if (prop.containsKey("correo-electronico") && !prop.get("correo-electronico").equals(""))
	                          email6.setText((String) prop.get("correo-electronico"));
	                      if (prop.containsKey("comuna") && !prop.get("comuna").equals("")){
	                          comuna6.setText((String) prop.get("comuna"));
	                          nmComuna6.setText("(" + Comunas.getNMComunaxCod((String) prop.get("comuna")) + ")");
	                      }
	                  }
	                  else if (prop.get("nombre").equals("NOTI")) {
	                	  
	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId7.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-noti.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId7.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion7.setText((String) prop.get("nacion-id")); //Nación.

	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion7.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion7.setText("(DESCONOCIDO)");

	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre7.setText((String) prop.get("nombres"));
	                      if (prop.containsKey("direccion") && !prop.get("direccion").equals(""))
	                          direccion7.setText((String) prop.get("direccion"));
	                      if (prop.containsKey("telefono") && !prop.get("telefono").equals(""))
	                    	  telefono7.setText((String) prop.get("telefono"));
	                      if (prop.containsKey("correo-electronico") && !prop.get("correo-electronico").equals(""))
	                          email7.setText((String) prop.get("correo-electronico"));
	                      if (prop.containsKey("comuna") && !prop.get("comuna").equals("")){
	                          comuna7.setText((String) prop.get("comuna"));
	                          nmComuna7.setText("(" + Comunas.getNMComunaxCod((String) prop.get("comuna")) + ")");
	                      }
	                  }
	                  else if (prop.get("nombre").equals("NOTI2")) {

	                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
	                		  tpId8.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-noti.properties")); //tipo-id
	                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	                          valorId8.setText((String) prop.get("valor-id"));
	                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
	                    	  nacion8.setText((String) prop.get("nacion-id")); //Nación.
	                    	  
	                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
	                    		  nmNacion8.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
	                    	  else
	                    		  nmNacion8.setText("(DESCONOCIDO)");
	                      }
	                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
	                          nombre8.setText((String) prop.get("nombres"));
	                      if (prop.containsKey("direccion") && !prop.get("direccion").equals(""))
	                          direccion8.setText((String) prop.get("direccion"));
	                      if (prop.containsKey("telefono") && !prop.get("telefono").equals(""))
	                    	  telefono8.setText((String) prop.get("telefono"));
	                      if (prop.containsKey("correo-electronico") && !prop.get("correo-electronico").equals(""))
	                          email8.setText((String) prop.get("correo-electronico"));
	                      if (prop.containsKey("comuna") && !prop.get("comuna").equals("")){
	                          comuna8.setText((String) prop.get("comuna"));
	                          nmComuna8.setText("(" + Comunas.getNMComunaxCod((String) prop.get("comuna")) + ")");
	                      }
	                  }
	          }
	        }
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Public entry that refreshes only the Almacenista tab from another wrapper. The parameter
	 * shadows the docW field, which stays unchanged. It uses the same attribute rules as the ALM
	 * branch of the private load. Errors, including an item without "nombre", are printed and stop
	 * the scan.
	 */
	public void load(final documentWrapper docW) { //Para cargar el participante almacenista.

		try{
			if(docW.existContainer("Participaciones")){ //Participantes
		          AttrContainer atc = docW.getContainer("Participaciones");

		          for (Enumeration enm = atc.getItems(); enm.hasMoreElements();) {

		                  ContainerItem ci = (ContainerItem) enm.nextElement();
		                  Properties prop = ci.getAttributes();

		                  if (prop.get("nombre").equals("ALM")) {
		                	  
		                	  if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals(""))
		                		  tpId2.setSeleccion(Util.getSelected((String) prop.get("tipo-id"), "tipo-id-alm.properties")); //tipo-id
		                	  else
		                		  tpId2.setSeleccion(0);
		                	  if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
		                          valorId2.setText((String) prop.get("valor-id"));
		                      if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")){
		                    	  nacion2.setText((String) prop.get("nacion-id")); //Nación.

		                    	  if(!Pais.getNMPais((String) prop.get("nacion-id")).trim().equals(""))
		                    		  nmNacion2.setText("(" + Pais.getNMPais((String) prop.get("nacion-id")) + ")");
		                    	  else
		                    		  nmNacion2.setText("(DESCONOCIDO)");
		                      }
		                      else{
		                    	  nacion2.setText("");
		                    	  nmNacion2.setText("");
		                      }
		                      if (prop.containsKey("nombres") && !prop.get("nombres").equals(""))
		                          nombre2.setText((String) prop.get("nombres"));
		                      if (prop.containsKey("codigo-almacen") && !prop.get("codigo-almacen").equals(""))
		                          codAlmacen.setText((String) prop.get("codigo-almacen"));

		                      // Stops at the first ALM item, so any later ALM items are ignored.
		                      // The private load behaves the other way, where the last one wins.
		                      return;
		                  }

		          } //for
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Validates all tabs in order and builds a fresh ParticipacionesType. The first missing
	 * required value shows an error box and returns 0 with documento unchanged. Only when every
	 * required section passes and every RUT is valid does it store the node and return 1. Any RUT
	 * typed into a tab is still rewritten in standard format even when it later returns 0.
	 */
	public int create() {

		ObjectFactory objFactory = new ObjectFactory();
		DocumentoType.ParticipacionesType partsTp; 				//Object: Participantes.
		DocumentoType.ParticipacionesType.ParticipacionType partTp; 		//Object: Participante (cada Participante).
		DocumentoType.ParticipacionesType.ParticipacionType partTp1; 	

		// Operation direction code. "S" and "TR" relax the Almacenista rules, and "TR" also
		// relaxes the Representante rules.
		String sentOp = ""; 	//Sentido de Operación.
		// Return value: stays 0 on any early exit or exception and becomes 1 only after documento
		// receives the node.
		int valid = 0;
		int loop = 0;
		// Collects the names of the participants whose RUT failed the check digit test, so all of
		// them can be reported together after every section has been checked.
		Vector rutInvalido = new Vector(); //Almacena los ruts inválidos para mostrarlo al final.

		try{

			// If the transport operation or its direction is missing, the chained calls throw. The
			// catch at the end then shows the generic error and returns 0.
			sentOp = documento.getOpTransporte().getOptransporte().getSentidoOperacion().trim();

			// loop becomes 1 at the end of the body, so the block runs exactly once. Every return
			// inside it is an early exit with valid still 0.
			do{ //Nodo Participantes

				partsTp = objFactory.createDocumentoTypeParticipacionesType();

				// Both Emisor values are required. The outer test fails only when both are blank,
				// and the inner tests catch either one alone. For example, a name with no id
				// reports "Debe ingresar Valor Id de Emisor".
				if(!nombre1.getText().trim().equals("") || !valorId1.getText().trim().equals("")){ //es obligatorio "EMI"

                    //Sección Emisor
            		partTp = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
            		partTp.setNombre("EMI");
                	if(!valorId1.getText().trim().equals("")){
                		partTp.setValorId(valorId1.getText().trim()); //obligatorio
                	}
                	else{
               			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
               			msnBox.setText("Participantes");
               			msnBox.setMessage("Debe ingresar Valor Id de Emisor");
                  		msnBox.open(); //Despliega la caja de diálogo
                  		return valid;
               		}

                	if(!tpId1.getText().trim().equals(""))
                		partTp.setTipoId(tpId1.getText().trim());

                	if(!nacion1.getText().trim().equals(""))
                		partTp.setNacionId(nacion1.getText().trim());

                	if(!nombre1.getText().trim().equals("")){
                		partTp.setNombres(nombre1.getText().trim()); //obligatorio
                	}
                   	else{
               			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
               			msnBox.setText("Participantes");
               			msnBox.setMessage("Debe ingresar Nombre de Emisor");
                  		msnBox.open(); //Despliega la caja de diálogo
                  		return valid;
                	}

                	// The country code is always CL for the Emisor, independent of whatever
                	// nacion1 holds.
                	partTp.setCodigoPais("CL"); //Código de Pais

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId1.getText().trim().equals("") && tpId1.getText().equals("RUT")){
                		// The RUT is reformatted and written back into the text box before it is
                		// checked, and isRutValido reads the reformatted text. A bad check digit
                		// does not stop validation; the name is only recorded for the report at
                		// the end.
                		valorId1.getCaja().setText(Util.formateaRut(valorId1.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId1.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Emisor");  //Acumula el Error.
                	}
            		
            		partsTp.getParticipacion().add(partTp);

				} //if
               	else{
           			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
           			msnBox.setText("Participantes");
           			msnBox.setMessage("Debe ingresar Valor Id y Nombre de Emisor");
              		msnBox.open(); //Despliega la caja de diálogo
              		return valid;
				}

            	//Sección Almacenista
            	if(!nombre2.getText().trim().equals("") || !valorId2.getText().trim().equals("") || !tpId2.getText().trim().equals("") || !nacion2.getText().trim().equals("")){
                   	//Excepción para sentido de operación S (STAND-BY)
                   	partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
                   	partTp1.setNombre("ALM"); //Almacenista

                   	if(!valorId2.getText().trim().equals(""))
                   		partTp1.setValorId(valorId2.getText().trim());
                   	else if(!sentOp.equals("S")  && !sentOp.equals("TR")){ //sino es Stand-by ó Transbordo.
            			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            			msnBox.setText("Participantes");
            			msnBox.setMessage("Debe ingresar Valor Id de Almacenista");
               			msnBox.open(); //Despliega la caja de diálogo
               			return valid;
                   	}

                   	if(!tpId2.getText().trim().equals(""))
                   		partTp1.setTipoId(tpId2.getText().trim());
                   	else if(!sentOp.equals("S")  && !sentOp.equals("TR")){ //sino es Stand-by ó Transbordo.
            			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            			msnBox.setText("Participantes");
            			msnBox.setMessage("Debe ingresar Tipo de Id de Almacenista");
               			msnBox.open(); //Despliega la caja de diálogo
               			return valid;
                   	}

                   	if(!nacion2.getText().trim().equals(""))
                   		partTp1.setNacionId(nacion2.getText().trim());
                   	else if(!sentOp.equals("S")  && !sentOp.equals("TR")){ //sino es Stand-by ó Transbordo.
            			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            			msnBox.setText("Participantes");
            			msnBox.setMessage("Debe ingresar Nación Id de Almacenista");
               			msnBox.open(); //Despliega la caja de diálogo
               			return valid;
                   	}

                	if(!nombre2.getText().trim().equals(""))
                		partTp1.setNombres(nombre2.getText().trim()); //obligatorio
                	else{
                   		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
               			msnBox.setText("Participantes");
               			msnBox.setMessage("Debe ingresar, al menos, Nombre de Almacenista");
                  		msnBox.open(); //Despliega la caja de diálogo
                  		return valid;
                   	}

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId2.getText().trim().equals("") && tpId2.getText().equals("RUT")){
                		valorId2.getCaja().setText(Util.formateaRut(valorId2.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId2.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Almacenista");  //Acumula el Error.
                	}
                    
                	// The warehouse code is required only alongside an identification value. A
                	// name-only entry, allowed for S or TR, needs no code.
                	if(!valorId2.getText().trim().equals("")){ //Solo para Alm. que no sea vacío(en caso de Stand-By).
                		if(!codAlmacen.getText().trim().equals(""))
                			partTp1.setCodigoAlmacen(codAlmacen.getText().trim()); //obligatorio
                		else{
                   			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                   			msnBox.setText("Participantes");
                   			msnBox.setMessage("Debe ingresar Cod. Almacén");
                      		msnBox.open(); //Despliega la caja de diálogo
                      		return valid;
                   		}
                	}

                	// Appended to the same list as the Emisor, so participations keep the order in
                	// which tabs are validated.
                	partsTp.getParticipacion().add(partTp1); //Agregar al vector, no sobreescribir.

				} //if
            	else if(!sentOp.equals("S") && !sentOp.equals("TR")){ //sino es Stand-by ó Transbordo.
            		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            		msnBox.setText("Participantes");
            		msnBox.setMessage("Debe ingresar datos de Almacenista");
            		msnBox.open(); //Despliega la caja de diálogo
            		return valid;
            	}

            	// The Representante section is entered only when a name is present. An id with no
            	// name falls to the else branch and fails unless the direction is TR. Inside, a
            	// missing id fails unless the direction is TR.
            	if(!nombre3.getText().trim().equals("")){ //Si el nombre de Representante no está vacío
                	//Sección Representante.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
                	partTp1.setNombre("REP");

                	if(!valorId3.getText().trim().equals(""))
                		partTp1.setValorId(valorId3.getText().trim()); //obligatorio
                	else if(!sentOp.equals("TR")){ //Transbordo
                		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                		msnBox.setText("Participantes");
                		msnBox.setMessage("Debe ingresar Valor Id de Representante");
                		msnBox.open(); //Despliega la caja de diálogo
                		return valid;
                	}

                	if(!tpId3.getText().trim().equals(""))
                		partTp1.setTipoId(tpId3.getText().trim());

                	if(!nacion3.getText().trim().equals(""))
                		partTp1.setNacionId(nacion3.getText().trim());

                	if(!nombre3.getText().trim().equals("")) //Nombres
                		partTp1.setNombres(nombre3.getText().trim()); //obligatorio
                	else if(!sentOp.equals("TR")){ //Transbordo
                		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                		msnBox.setText("Participantes");
                		msnBox.setMessage("Debe ingresar Nombre de Representante");
                		msnBox.open(); //Despliega la caja de diálogo
                		return valid;
                	}

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId3.getText().trim().equals("") && tpId3.getText().equals("RUT")){
                		valorId3.getCaja().setText(Util.formateaRut(valorId3.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId3.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Representante"); //Acumula el Error.
                	}
                	
                	partsTp.getParticipacion().add(partTp1);
				}
            	else if(!sentOp.equals("TR")){ //Transbordo
            		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            		msnBox.setText("Participantes");
            		msnBox.setMessage("Debe ingresar Valor Id y Nombre de Representante");
            		msnBox.open(); //Despliega la caja de diálogo
            		return valid;
            	}

            	//Es Obligatoria. Sección Emisor BL.
            	if(!nombre4.getText().trim().equals("")){
            		// The Emisor BL needs a name. The id becomes required only when both type and
            		// nation are filled: type RUT, nation CL and no id fails, while a blank type
            		// lets it pass without an id.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
            		partTp1.setNombre("EMIDO");
            		
                	if(!valorId4.getText().trim().equals(""))
                		partTp1.setValorId(valorId4.getText().trim()); //obligatorio
                	else if(!tpId4.getText().trim().equals("") && !nacion4.getText().trim().equals("")){ //Obligatorio si se tiene tipo y nación Id
                   		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
               			msnBox.setText("Participantes");
               			msnBox.setMessage("Debe ingresar Valor Id de Emisor BL");
                  		msnBox.open(); //Despliega la caja de diálogo
                  		return valid;
               		}

                	if(!tpId4.getText().trim().equals(""))
                		partTp1.setTipoId(tpId4.getText().trim());

                	if(!nacion4.getText().trim().equals(""))
                		partTp1.setNacionId(nacion4.getText().trim());

                	// Set without a blank test, because reaching this branch already requires a
                	// non-blank nombre4.
                	partTp1.setNombres(nombre4.getText().trim()); //obligatorio
                	
                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId4.getText().trim().equals("") && tpId4.getText().equals("RUT")){
                		valorId4.getCaja().setText(Util.formateaRut(valorId4.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId4.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Emisor BL"); //Acumula el Error.
                	}
                	
    				partsTp.getParticipacion().add(partTp1);
        			
            	}
            	else{
        			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
        			msnBox.setText("Participantes");
        			msnBox.setMessage("Debe ingresar, al menos, Nombre de Emisor BL");
           			msnBox.open(); //Despliega la caja de diálogo
           			return valid;
            	}

            	//Es Obligatoria. Sección Embarcador
            	if(!nombre5.getText().trim().equals("")){
            		// The Embarcador needs only a name. Id, type, nation and contact fields are
            		// copied only when non-blank.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
               		partTp1.setNombre("EMB"); //Embarcador.

                	if(!valorId5.getText().trim().equals(""))
                		partTp1.setValorId(valorId5.getText().trim());

                	if(!tpId5.getText().trim().equals(""))
                		partTp1.setTipoId(tpId5.getText().trim());

                	if(!nacion5.getText().trim().equals(""))
                		partTp1.setNacionId(nacion5.getText().trim());

                	if(!nombre5.getText().trim().equals("")) //Nombres
                		partTp1.setNombres(nombre5.getText().trim()); //obligatorio
                	else{
                		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                		msnBox.setText("Participantes");
               			msnBox.setMessage("Debe ingresar Nombre de Embarcador");
                  		msnBox.open(); //Despliega la caja de diálogo
                  		return valid;
                	}

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId5.getText().trim().equals("") && tpId5.getText().equals("RUT")){
                		valorId5.getCaja().setText(Util.formateaRut(valorId5.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId5.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Embarcador"); //Acumula el Error.
                	}
                	
                	// Contact data is optional and goes into the participation only when
                	// non-blank, so empty fields produce no direccion, telefono, correo or comuna
                	// values.
                	if(!direccion5.getText().trim().equals(""))
                		partTp1.setDireccion(direccion5.getText().trim());

                	if(!telefono5.getText().trim().equals(""))
                		partTp1.setTelefono(telefono5.getText().trim());

                	if(!email5.getText().trim().equals(""))
                		partTp1.setCorreoElectronico(email5.getText().trim());

                	if(!comuna5.getText().trim().equals(""))
                		partTp1.setComuna(comuna5.getText().trim());

                   	partsTp.getParticipacion().add(partTp1);
				}
            	else{
            		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            		msnBox.setText("Participantes");
            		msnBox.setMessage("Debe ingresar, al menos, Nombre de Embarcador");
               		msnBox.open(); //Despliega la caja de diálogo
               		return valid;
            	}

            	//Es Obligatoria. Sección Consignatario
            	if(!nombre6.getText().trim().equals("")){
            		// The Consignatario also needs only a name. Its name is set without a second
            		// test, since entry into this branch already requires it.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
                	partTp1.setNombre("CONS"); //Consignatario

                	if(!valorId6.getText().trim().equals(""))
                		partTp1.setValorId(valorId6.getText().trim());

                	if(!tpId6.getText().trim().equals(""))
                		partTp1.setTipoId(tpId6.getText().trim());

                	if(!nacion6.getText().trim().equals(""))
                		partTp1.setNacionId(nacion6.getText().trim());

                	partTp1.setNombres(nombre6.getText().trim()); //obligatorio

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId6.getText().trim().equals("") && tpId6.getText().equals("RUT")){
                		valorId6.getCaja().setText(Util.formateaRut(valorId6.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId6.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Consignatario"); //Acumula el Error.
                	}
                    
                	if(!direccion6.getText().trim().equals(""))
                		partTp1.setDireccion(direccion6.getText().trim());

                	if(!telefono6.getText().trim().equals(""))
                		partTp1.setTelefono(telefono6.getText().trim());

                	if(!email6.getText().trim().equals(""))
                		partTp1.setCorreoElectronico(email6.getText().trim());

                	if(!comuna6.getText().trim().equals(""))
                		partTp1.setComuna(comuna6.getText().trim());

                	partsTp.getParticipacion().add(partTp1);
				}
            	else{
            		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
            		msnBox.setText("Participantes");
            		msnBox.setMessage("Debe ingresar Nombre de Consignatario");
            		msnBox.open(); //Despliega la caja de diálogo
            		return valid;
            	}

            	//No es Obligatoria.
            	if(!valorId7.getText().trim().equals("") || !tpId7.getText().trim().equals("") || !nacion7.getText().trim().equals("") || !nombre7.getText().trim().equals("")){
            		// Notify is optional, but any filled id, type, nation or name makes it a
            		// participation, and then the name is required. Filling only a phone or
            		// address leaves the tab out entirely.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
            		partTp1.setNombre("NOTI"); //Notify (Notificante).

                	if(!valorId7.getText().trim().equals(""))
                		partTp1.setValorId(valorId7.getText().trim());

                	if(!tpId7.getText().trim().equals(""))
                		partTp1.setTipoId(tpId7.getText().trim());

                	if(!nacion7.getText().trim().equals(""))
                		partTp1.setNacionId(nacion7.getText().trim());

                	if(!nombre7.getText().trim().equals("")) //Nombres
                		partTp1.setNombres(nombre7.getText().trim()); //obligatorio
                	else{
                		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                		msnBox.setText("Participantes");
                		msnBox.setMessage("Debe ingresar Nombre de Notify");
                		msnBox.open(); //Despliega la caja de diálogo
                		return valid;
                	}

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId7.getText().trim().equals("") && tpId7.getText().equals("RUT")){
                		valorId7.getCaja().setText(Util.formateaRut(valorId7.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId7.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Notify"); //Acumula el Error.
                	}
                	
                	if(!direccion7.getText().trim().equals(""))
                		partTp1.setDireccion(direccion7.getText().trim());

                	if(!telefono7.getText().trim().equals(""))
                		partTp1.setTelefono(telefono7.getText().trim());

                	if(!email7.getText().trim().equals(""))
                		partTp1.setCorreoElectronico(email7.getText().trim());

                	if(!comuna7.getText().trim().equals(""))
                		partTp1.setComuna(comuna7.getText().trim());
                	
                	partsTp.getParticipacion().add(partTp1);
				}

            	//No es Obligatoria.
            	if(!valorId8.getText().trim().equals("") || !tpId8.getText().trim().equals("") || !nacion8.getText().trim().equals("") || !nombre8.getText().trim().equals("")){
            		// Notify2 follows the same rule as Notify: optional as a whole, but once
            		// started it needs a name.
            		partTp1 = objFactory.createDocumentoTypeParticipacionesTypeParticipacionType();
            		partTp1.setNombre("NOTI2"); //Notify. (Notificante 2).

                	if(!valorId8.getText().trim().equals(""))
                		partTp1.setValorId(valorId8.getText().trim());

                	if(!tpId8.getText().trim().equals(""))
                		partTp1.setTipoId(tpId8.getText().trim());

                	if(!nacion8.getText().trim().equals(""))
                		partTp1.setNacionId(nacion8.getText().trim());

                	if(!nombre8.getText().trim().equals("")) //Nombres
                		partTp1.setNombres(nombre8.getText().trim()); //obligatorio
                	else{
                		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
                		msnBox.setText("Participantes");
                		msnBox.setMessage("Debe ingresar Nombre de Notify2");
                		msnBox.open(); //Despliega la caja de diálogo
                		return valid;
                	}

                	//Si Tipo Id = RUT. Valida el DV.
                	if(!valorId8.getText().trim().equals("") && tpId8.getText().equals("RUT")){
                		valorId8.getCaja().setText(Util.formateaRut(valorId8.getText().trim())); //Lleva el Rut a su formato estándar.
                		if(!Util.isRutValido(valorId8.getText())) //Si el Rut es inválido.
                			rutInvalido.add("Notify2"); //Acumula el Error.
                	}
                	
                	if(!direccion8.getText().trim().equals(""))
                		partTp1.setDireccion(direccion8.getText().trim());

                	if(!telefono8.getText().trim().equals(""))
                		partTp1.setTelefono(telefono8.getText().trim());

                	if(!email8.getText().trim().equals(""))
                		partTp1.setCorreoElectronico(email8.getText().trim());

                	if(!comuna8.getText().trim().equals(""))
                		partTp1.setComuna(comuna8.getText().trim());
                	
                	partsTp.getParticipacion().add(partTp1);
				}
            	
            	// Each invalid RUT gets its own error box. For example, bad RUTs on Emisor and
            	// Notify show two boxes. documento is left unchanged and valid stays 0.
            	if(!rutInvalido.isEmpty()){ //Errores de validación del DV del RUT.
	     				 for(int i=0; i<rutInvalido.size(); i++){
	     					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
	     					msnBox.setText("Participantes");
	     					msnBox.setMessage("El Rut de " + rutInvalido.get(i) + " es Inválido");
	     					msnBox.open(); //Despliega la caja de diálogo
	     				 }
            	}
            	else{
	            	// The only place documento changes. Any earlier participations node is
	            	// replaced by this complete one only after every check has passed.
	            	documento.setParticipaciones(partsTp); //Setea el nodo
	           		valid = 1;
            	}

         		loop = 1;

			} //do
			while(loop < 1);

		}
		catch(Exception e){
			// Any runtime failure, such as a missing operation direction, is printed and reported
			// with a generic message, and 0 is returned.
			e.printStackTrace();
       		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
       		msnBox.setText("Participantes");
       		msnBox.setMessage("Error en el ingreso de datos");
          	msnBox.open(); //Despliega la caja de diálogo
		}

		return valid; //para verificar que la validación es correcta.
	}
	
	/**
	 * Unlocks the Embarcador type and nation and enables its country search. It selects the index
	 * Util.getSelected returns for a single space key and clears both the nation code and its
	 * label. It acts on the static widgets of the instance built most recently, so init must have
	 * run at least once before this is called.
	 */
	public static void setVistaEmbIngreso(){
        tpId5.setSeleccion(Util.getSelected(" ", "tipo-id-emb.properties"));
        tpId5.setEditable(true);
        nacion5.setText("");
        nacion5.setEditable(true);
    	botEmb.setEnabled(true);
    	nmNacion5.setText(""); //Limpia la Nación ID
	}

	/**
	 * Restores the Embarcador to RUT, CL and "(Chile)", locks type and nation, and disables the
	 * country search. Like setVistaEmbIngreso, it works on the widgets of the most recent instance
	 * and needs init to have run first.
	 */
	public static void setVistaEmbSalida(){
        tpId5.setSeleccion(Util.getSelected("RUT", "tipo-id-emb.properties"));
        tpId5.setEditable(false);
        nacion5.setText("CL");
        nacion5.setEditable(false);
    	botEmb.setEnabled(false);
    	nmNacion5.setText("(Chile)"); //Reestablece la Nación ID
	}
	

}
