/*
 * Builds an SWT panel for searching MFTO or BL reference documents through the SOAP client
 * `Start`, listing the results in a table and copying a chosen document into the form components
 * handed to the constructor. The constructor keeps those components, calls `Start.main` with the
 * sms arguments and builds the window in `init`. The Buscar button opens `buscar`, whose Aceptar
 * validates the input, runs one `Start` query and passes the returned `Vector` to `load`, which
 * fills the grid. Agregar Ref asks for a reference type and calls `getDocumento`, which fetches
 * the approved XML by the selected row's Id and loads it into `Referencias` and, depending on
 * type, the other components. `shellBuscar` and `tipoDoc` are shared between these steps.
 */
package bl.gui.action.referencias;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.gui.componentes.Fechas;
import bl.gui.componentes.OpTransporte;
import bl.gui.componentes.Participantes;
import bl.gui.componentes.Referencias;
import bl.gui.componentes.Transbordos;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import locacion.inicio.Locacion;
import locacion.inicio.Pais;

import maritimo.util.BarraEstado;
import maritimo.util.Campo;
import maritimo.util.Lista;
import maritimo.util.SWTCalendarDialog;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import sms.soap.Start;

public class Visualizador {
	
    /**
     * Host composite; its shell is closed by Cerrar and also after a document is loaded
     * successfully in `getDocumento`.
     */
    private Composite parent;
    private Composite composite;
    private ScrolledComposite sComposite;
    /**
     * Result grid with ten columns in this order: row number, reference number, type, status,
     * date, ship, port, issuer, MFTO, Id. `load` writes to these indexes, and `getDocumento` reads
     * indexes 1, 2, 4 and the last one.
     */
    private Table grilla;
    /**
     * Arguments passed to `Start.main` on every new `Start` this class creates, before any query
     * on it.
     */
    private String[] sms;
    /**
     * Holds whichever modal dialog was opened last, either the search dialog from `buscar` or the
     * reference type dialog from Agregar Ref; the close handlers act on the current value.
     */
    private Shell shellBuscar;
    private Campo fcDesde;
    private Campo fcHasta;
    /**
     * Starts disabled, is enabled by a grid selection, and is disabled again after every search so
     * a stale row cannot be added.
     */
    private Button agregar;
    private Lista tpDoc;
    /**
     * Set to "U" or "M" by the two radio buttons in `buscar`; the search handler decides from the
     * radio buttons' own state and a local variable of the same name.
     */
    private String selection;
    /**
     * Document type of the last search, "MFTO" or "BL", taken from `tpDoc` when Aceptar is
     * pressed.
     */
    private String tipoDoc;
    /**
     * Last column of the grid; its cell text is the server id that `getDocumento` sends to
     * `getXMLDocAprobado`.
     */
    private TableColumn tc_idDoc;
    private Label titulo;
    private Referencias ref;
    private OpTransporte opt;
    private Image logo;
    private Font fuente;
    private Participantes par;
    private Transbordos tra;
    private Fechas fec;
    /**
     * MFTO column: width 0 hides it for MFTO results, and width 90 shows it for BL results, where
     * `load` fills it with the `docRef` value.
     */
    private TableColumn tcPadre;
    /**
     * Header reads "Emisor" at 180 px for MFTO searches and "Almacenista" at 90 px for BL
     * searches, leaving room for the MFTO column.
     */
    private TableColumn tcEmisor;
    /**
     * Document version sent with every query to `Start`.
     */
    private static String VERSION_TPDOC = "1.0";
    /**
     * Header switches between "N° Aceptación" for MFTO and "N° Referencia" for BL after each
     * search.
     */
    private TableColumn tcNroRef;
    /**
     * Tahoma 8 font created once in the constructor and shared by the grid and most buttons and
     * labels.
     */
    private Font fuenteForm;
    
    /**
     * Receives the form components (`OpTransporte`, `Referencias`, `Fechas`, `Transbordos`,
     * `Participantes`) that `getDocumento` fills, plus the logo used as the port dialogs' icon and
     * the font for the status, ship and port radio buttons.
     */
    public Visualizador(Composite parent, String[] smsList,
			OpTransporte opt, Referencias ref, Image logo, Font fuente, 
			Fechas fec, Transbordos tra, Participantes par) {
		
		this.parent = parent;
		this.sms = smsList;
		this.opt = opt;
		this.ref = ref;
		this.logo = logo;
		this.fuente = fuente;
		this.fec = fec;
		this.tra = tra;
		this.par = par;
		this.fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		// A `Start` is created and started with the sms list here, before any widget is built;
		// each later query builds its own `Start` the same way.
		Start start = new Start();
		start.main(smsList);
		init();
	}

    /**
	 * Crea ventana principal.
	 */
    private void init() {
   
		// The content composite gets a fixed 980x550 size, and that size is what the scrolled
		// composite scrolls over when the parent is smaller.
		sComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		
        composite = new Composite(sComposite, SWT.NONE);
        composite.setSize(980, 550);
        
        titulo = new Label(composite, SWT.NONE);
        titulo.setSize(320, 15);
        titulo.setLocation(20, 20);
        titulo.setFont(new Font(composite.getDisplay(), "Tahoma", 7, SWT.BOLD));
        titulo.setText("Documento(s):");
        
        // SINGLE selection means `getSelection()` returns at most one row, so the loop in
        // `getDocumento` handles one document per click.
        grilla = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        grilla.setBounds(20, 40, 950, 472);
        grilla.setHeaderVisible(true);
        grilla.setLinesVisible(false);  
        grilla.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        grilla.setFont(fuenteForm);	
        
        // Agregar is enabled as soon as a row is selected in a non-empty grid; nothing in this
        // listener disables it again.
        grilla.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                if(grilla.getItemCount() > 0){
                    agregar.setEnabled(true);  
                }
            }
        });
		
		TableColumn tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("N°"); 
		tc.setWidth(30);
        
        tcNroRef = new TableColumn(grilla, SWT.CENTER);
        tcNroRef.setText("N° Aceptación");
        tcNroRef.setWidth(140);
        
        tc = new TableColumn(grilla, SWT.CENTER);
        tc.setText("Tipo"); 
        tc.setWidth(60);  

        tc = new TableColumn(grilla, SWT.CENTER);
        tc.setText("Estado");
        tc.setWidth(110);
        
        tc = new TableColumn(grilla, SWT.CENTER);
        tc.setText("Fecha");
        tc.setWidth(100);
        
        tc = new TableColumn(grilla, SWT.CENTER);
        tc.setText("Nave");
        tc.setWidth(110);
        
        tc = new TableColumn(grilla, SWT.CENTER);
        tc.setText("Pto. Desembarque");
        tc.setWidth(110);
        
        tcEmisor = new TableColumn(grilla, SWT.CENTER);
        tcEmisor.setText("Emisor");
        tcEmisor.setWidth(180);
        
        // Starts hidden at width 0 because the search dialog preselects MFTO.
        tcPadre = new TableColumn(grilla, SWT.CENTER);
        tcPadre.setText("MFTO");
        tcPadre.setWidth(0);
        
        tc_idDoc = new TableColumn(grilla, SWT.CENTER);
        tc_idDoc.setText("Id");
        tc_idDoc.setWidth(106);
        
        Button action = new Button(composite, SWT.PUSH | SWT.CENTER);
        action.setText("Buscar");
        action.setFont(new Font(composite.getDisplay(), "Tahoma", 7, SWT.BOLD));
        action.setSize(80, 25);
        action.setLocation(740, 7);
        action.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                buscar();
            }
        });
        
        agregar = new Button(composite, SWT.PUSH | SWT.CENTER);
        agregar.setText("Agregar Ref");
        agregar.setFont(new Font(composite.getDisplay(), "Tahoma", 7, SWT.BOLD));
        agregar.setSize(80, 25);
        agregar.setLocation(830, 7);
        agregar.setEnabled(false);
        // Asks for confirmation, then opens a small modal dialog for choosing the reference type;
        // its Aceptar decides the `cambiaREF` flag and calls `getDocumento`.
        agregar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                MessageBox msnBox = new MessageBox(composite.getShell(),
                        SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                msnBox.setText("Agregar Referencia");
                msnBox.setMessage("¿Está seguro de Agregar la Referencia al BL?");
                if (msnBox.open() == SWT.YES) {
                    // Reuses the `shellBuscar` field, so the Aceptar and Cancelar handlers below
                    // close this dialog rather than the search dialog.
                    shellBuscar = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
                    shellBuscar.setSize(265, 115);
                    Util.centraVentana(shellBuscar);
            		shellBuscar.setText("Ingresar Tipo de Referencia");
        			shellBuscar.setImage(new Image(parent.getDisplay(),
        					"src/img/logo_ventana_smdt_16px.gif"));
                    
                    final Lista tpRef = new Lista(shellBuscar,
                            Util.getListado("tipo-ref-bl.properties"));
                    tpRef.setPropiedades(10, 10, 85, 155);
                    tpRef.getEtiqueta().setFont(new Font(shellBuscar.getDisplay(), "Tahoma", 7, SWT.BOLD));
                    // Frees the icon image and the bold label font created for this dialog when it
                    // is disposed.
                    shellBuscar.addListener(SWT.Dispose, e -> { ((Shell) e.widget).getImage().dispose(); tpRef.getEtiqueta().getFont().dispose(); });
                    tpRef.setEtiqueta("Tp. Referencia:");
                    
                    // Column 2 holds the document type; for a BL row the list starts on "MADRE",
                    // the type that triggers the extra REF handling below.
                    if(grilla.getSelection()[0].getText(2).equals("BL")){
                        tpRef.setSeleccion(Util.getSelected("MADRE", "tipo-ref-bl.properties"));
                    }
                    
                    Button aceptar = new Button(shellBuscar, SWT.NONE);
                    aceptar.setSize(80, 25);
                    aceptar.setLocation(49, 50);
                    aceptar.setText("Aceptar");
                    aceptar.setFont(fuenteForm);
                    aceptar.addListener(SWT.Selection, new Listener() {
                        public void handleEvent(Event event) {
                            // Flag trace: a BL row with MADRE asks to add the REF reference. If
                            // `ref.contREF()` is 0, the flag becomes "S". If a REF exists, "S" is
                            // set only when the user agrees to replace it, otherwise it stays "N".
                            // Declining the first question closes the dialog without loading.
                            String tpr = tpRef.getText();
                            String cambiaREF = "N";
                            if(grilla.getSelection()[0].getText(2).equals("BL") && tpr.toUpperCase().equals("MADRE")) {
                                MessageBox msnBox = new MessageBox(shellBuscar,
                                        SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                                msnBox.setText("Agregar Referencia");
                                msnBox.setMessage("Automáticamente se agregará la Referencia tipo REF del BL seleccionado. ¿Desea continuar?");
                                if (msnBox.open() == SWT.YES) {
                                    if(ref.contREF() > 0){
                                        msnBox = new MessageBox(shellBuscar,
                                                SWT.YES | SWT.NO | SWT.ICON_WARNING);
                                        msnBox.setText("Agregar Referencia");
                                        msnBox.setMessage("Ya existe una Referencia tipo REF. ¿Desea reemplazarla?");
                                        if (msnBox.open() == SWT.YES) {
                                            cambiaREF = "S";
                                        }
                                    }
                                    else{
                                        cambiaREF = "S";
                                    }
                                    // Runs whether or not a replacement was accepted; only the
                                    // flag differs.
                                    getDocumento(tpr, cambiaREF);
                                    shellBuscar.close();
                                }
                                else{
                                    shellBuscar.close();
                                }
                            }
                            else{
                                // Any other type or row combination loads with `cambiaREF` left at
                                // "N".
                                getDocumento(tpr, cambiaREF);
                                shellBuscar.close();
                            }
                        }
                    });
                    
                    Button cancelar = new Button(shellBuscar, SWT.NONE);
                    cancelar.setSize(80, 25);
                    cancelar.setLocation(135, 50);
                    cancelar.setText("Cancelar");
                    cancelar.setFont(fuenteForm);
                    cancelar.addListener(SWT.Selection, new Listener() {
                        public void handleEvent(Event event) {
                            shellBuscar.close();
                        }
                    });
                    
                    shellBuscar.open();
                }
            }
        });
        
        // Closes the parent's shell, not just this composite.
        action = new Button(composite, SWT.PUSH | SWT.CENTER);
        action.setText("Cerrar");
        action.setFont(fuenteForm);
        action.setSize(50, 25);
        action.setLocation(920, 7);
        action.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                parent.getShell().close();
            }
        });
        
        sComposite.setContent(composite);
    }

	/**
	 * Ventana de búsqueda de documentos.
	 */
    private void buscar() {
    	// Builds the modal search dialog with two exclusive modes: a specific search by number
    	// (`unitario`) or a global search over a date range (`masivo`). Fields stay read-only
    	// until a mode's radio button enables them. `shell.open()` does not run an event loop
    	// here, so the method returns at once and all the work happens in the listeners.
    	shellBuscar = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
    	shellBuscar.setSize(265, 565);
		Util.centraVentana(shellBuscar);
		shellBuscar.setText("Buscar");
		shellBuscar.setImage(new Image(parent.getDisplay(),
				"src/img/logo_ventana_smdt_16px.gif"));
		
        Label label = new Label(shellBuscar, SWT.NONE);
        label.setSize(200, 20);
        label.setLocation(10, 10);
        label.setFont(new Font(composite.getDisplay(), "Tahoma", 7, SWT.BOLD));
        // The bold font created for this label is freed when the label is disposed.
        label.addListener(SWT.Dispose, e -> ((Label) e.widget).getFont().dispose());
        label.setText("Documento:");
        
        tpDoc = new Lista(shellBuscar, Util.getListado("tipo-doc.properties"));
        // MFTO is preselected, which matches the grid's initial column setup.
        tpDoc.setSeleccion(Util.getSelected("MFTO", "tipo-doc.properties"));
        tpDoc.setPropiedades(20, 35, 50, 163);
        tpDoc.setEtiqueta("Tipo:");
        tpDoc.getLista().setBackground(new Color(shellBuscar.getDisplay(), 255, 255, 215));
        
        final Button unitario = new Button(shellBuscar, SWT.RADIO);
        unitario.setSize(120, 20);
        unitario.setLocation(10, 70);
        unitario.setFont(new Font(shellBuscar.getDisplay(), "Tahoma", 7, SWT.BOLD));
        unitario.setText("Búsqueda específica");
        
        Group comp = new Group(shellBuscar, SWT.NONE);
        comp.setSize(240, 100);
        comp.setLocation(10, 95);
        
        label = new Label(comp, SWT.NONE);
        label.setSize(200, 15);
        label.setLocation(10, 10);
        label.setText("Ingrese N° Referencia / Aceptación:");
        label.setFont(fuenteForm);
        
        // Reference or acceptance number, required for a specific search of either type.
        final Campo nrRef = new Campo(comp);
        nrRef.setPropiedades(10, 30, 0, 220);
        nrRef.setEditable(false);
        
        label = new Label(comp, SWT.NONE);
        label.setSize(200, 15);
        label.setLocation(10, 55);
        label.setText("Ingrese N° MFTO del BL (Opcional):");
        label.setFont(fuenteForm);
        
        // Optional MFTO number for a BL; it is editable only while BL and the specific mode are
        // both selected, as kept by the listeners near the end.
        final Campo nrEnc = new Campo(comp);
        nrEnc.setPropiedades(10, 75, 0, 220);
        nrEnc.setEditable(false);
        
        final Button masivo = new Button(shellBuscar, SWT.RADIO);
        masivo.setSize(180, 20);
        masivo.setLocation(10, 210);
        masivo.setFont(new Font(shellBuscar.getDisplay(), "Tahoma", 7, SWT.BOLD));
        masivo.setText("Búsqueda global (máx. 7 días)");
        
        Group comp2 = new Group(shellBuscar, SWT.NONE);
        comp2.setSize(240, 245);
        comp2.setLocation(10, 235);
        
        fcDesde = new Campo(comp2);
        fcDesde.setPropiedades(20, 20, 45, 137);
        fcDesde.setEtiqueta("Desde:");
        // Both dates default to today formatted by `Util.getDate(3, …)`. The 10-character limit
        // matches the `substring(0, 10)` applied to calendar picks in `getCalendario`.
        fcDesde.setText(Util.getDate(3, Calendar.getInstance()));
        fcDesde.getCaja().setTextLimit(10);
        fcDesde.setEditable(false);

        // Calendar button for the start date; enabled only in global mode.
        final Button c1 = new Button(comp2, SWT.NONE);
        c1.setSize(20, 20);
        c1.setLocation(205, 17);
        c1.setImage(new Image(parent.getDisplay(), "src/img/calendar3.jpg"));
        c1.setEnabled(false);
        c1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				getCalendario(1);
			}
        });
        
        fcHasta = new Campo(comp2);
        fcHasta.setPropiedades(20, 45, 45, 137);
        fcHasta.setEtiqueta("Hasta:");
        fcHasta.setText(Util.getDate(3, Calendar.getInstance()));
        fcHasta.getCaja().setTextLimit(10);
        fcHasta.setEditable(false);
        
        final Button c2 = new Button(comp2, SWT.NONE);
        c2.setSize(20, 20);
        c2.setLocation(205, 42);
        c2.setImage(new Image(parent.getDisplay(), "src/img/calendar3.jpg"));
        // One dispose handler for the whole dialog frees the shell icon, the two radio fonts and
        // both calendar images, since none of them is owned by a disposed widget.
        shellBuscar.addListener(SWT.Dispose, e -> { ((Shell) e.widget).getImage().dispose(); unitario.getFont().dispose(); masivo.getFont().dispose(); c1.getImage().dispose(); c2.getImage().dispose(); });
        c2.setEnabled(false);
        c2.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				getCalendario(2);
			}
        });
        
        final Button xestado = new Button(comp2, SWT.RADIO);
        xestado.setBounds(10, 80, 200, 20);
        xestado.setFont(fuente);
        xestado.setText("Estado:");
        xestado.setEnabled(false);
        
		String[] estadoList = { "Todos", "ACEPTADO", "CONFORMADO" };        
        final Lista tpEstado = new Lista(comp2, estadoList);
        tpEstado.setPropiedades(20, 105, 0, 205);
        tpEstado.setEditable(false);
        
        final Button xnave = new Button(comp2, SWT.RADIO);
        xnave.setBounds(10, 135, 200, 20);
        xnave.setFont(fuente);
        xnave.setText("Nombre de la Nave:");
        xnave.setEnabled(false);
        
        final Campo nmNave = new Campo(comp2);
        nmNave.setPropiedades(20, 160, 0, 205);
        nmNave.setEditable(false);
        
        final Button xpuerto = new Button(comp2, SWT.RADIO);
        xpuerto.setBounds(10, 190, 220, 20);
        xpuerto.setFont(fuente);
        xpuerto.setText("Puerto de Desembarque (cod. ONU):");
        xpuerto.setEnabled(false);
        
        final Campo cdPto = new Campo(comp2);
        cdPto.setPropiedades(20, 215, 0, 162);
        // Limited to 5 characters, the length of a UN/LOCODE port code.
        cdPto.getCaja().setTextLimit(5);
        cdPto.setEditable(false);
        cdPto.getCaja().addFocusListener(new FocusAdapter() {
			// Upper-cases a typed code when focus leaves the field, because the search and the
			// `getPais` lookup use its first two letters as the country key.
			public void focusLost(FocusEvent e) {
				if (!cdPto.getText().equals("")) {
					cdPto.setText(cdPto.getText().toUpperCase());
				}
			}
		});
        
        final Button buscar = new Button(comp2, SWT.NONE);
        buscar.setSize(40, 20);
        buscar.setLocation(185, 212);
        buscar.setText("Buscar");
        buscar.setFont(fuenteForm);
        buscar.setEnabled(false);
        // Opens the country picker preset from the first two letters of the typed code; for
        // example "ABCDE" looks up "AB" in paises.properties, and an empty field presets "CL".
        buscar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (!cdPto.getText().trim().equals("")) {
					getPais(locacion.util.Util
							.getSelected(cdPto.getText().substring(0, Math.min(2, cdPto.getText().length())),
									"paises.properties", "-"), cdPto);
				} else {
					getPais(locacion.util.Util.getSelected("CL",
							"paises.properties", "-"), cdPto);
				}
			}
		});
        
        final Button aceptar = new Button(shellBuscar, SWT.NONE);
        aceptar.setSize(80, 25);
        // Placed 65 px above the dialog's bottom edge, which is y = 500 for the 565 px dialog;
        // Cancelar uses the same offset.
        aceptar.setLocation(49, shellBuscar.getBounds().height-65);
        aceptar.setText("Aceptar");
        aceptar.setFont(fuenteForm);
        aceptar.setEnabled(false);
        aceptar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // In specific mode, the `&&`/`||` precedence means the search runs only when the
                // type is BL or MFTO and the number field is non-empty.
                if(unitario.getSelection()) {
                    if(tpDoc.getText().equals("BL") && !nrRef.getText().equals("")
                    		|| tpDoc.getText().equals("MFTO") && !nrRef.getText().equals("")){
                        String nR = nrRef.getText();
                        String nE = nrEnc.getText();
                        // An empty MFTO number becomes the marker "---", which is sent to the
                        // server for BL and also suppresses the " (MFTO: …)" suffix in the title.
                        if(nE.trim().equals(""))
                            nE = "---";
                        tipoDoc = tpDoc.getText();
                        // The search dialog is closed before the query so only the progress window
                        // stays on screen while `Start` runs.
                        shellBuscar.close();
                        
                        Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
                        barraEstado(shell);
                		shell.open();
                		
                        Start start = new Start();
                        start.main(sms);
                        Vector retValue = new Vector();
                        // The fourth argument is the optional MFTO number for a BL; for an MFTO
                        // the reference number itself is passed again.
                        if(tipoDoc.equals("BL")){
                            retValue = start.getDocRefxNro(nR, tipoDoc, VERSION_TPDOC, nE);
                        }
                        else{
                            retValue = start.getDocRefxNro(nR, tipoDoc, VERSION_TPDOC, nR);        
                        }
                        String str = "";
                        if(!nE.trim().equals("---")){
                            str = " (MFTO: "+nE+")";
                        }
                        // Element 0 of the result is not a row (`load` starts at index 1), so more
                        // than one element means at least one document was found.
                        if(retValue.size() > 1){
                            titulo.setText(tipoDoc+" ::: "+nR+str);
                        }
                        else{
                            titulo.setText(tipoDoc+" ::: "+nR+str+" (No encontrado)");  
                        }
                        agregar.setEnabled(false);
                        shell.close();
                        if(tipoDoc.equals("MFTO")){
                            tcNroRef.setText("N° Aceptación");
                            tcEmisor.setText("Emisor");
                            tcEmisor.setWidth(180);
                            tcPadre.setWidth(0);
                            // Same width rule that `load` applies again; for example, 33 elements
                            // (32 rows) narrow the Id column to 88 px.
                            if(retValue.size() > 32)
                                tc_idDoc.setWidth(88);
                            else
                                tc_idDoc.setWidth(106);    
                        }
                        else{
                            tcNroRef.setText("N° Referencia");
                            tcEmisor.setText("Almacenista");
                            tcEmisor.setWidth(90);
                            tcPadre.setWidth(90);
                            if(retValue.size() > 32)
                                tc_idDoc.setWidth(88);
                            else
                                tc_idDoc.setWidth(106);                            
                        }
                        load(retValue);
                    }
                    else{
                        MessageBox msnBox = new MessageBox(shellBuscar,
                                SWT.YES | SWT.ICON_WARNING);
                        msnBox.setText("Buscar");
                        if(tpDoc.getText().equals("MFTO"))
                        	msnBox.setMessage("Debe ingresar N° Referencia/Aceptación del MFTO");
                        else
                        	msnBox.setMessage("Debe ingresar N° Referencia del BL");
                        msnBox.open();
                    }
                }
                else if(masivo.getSelection()){
                    // Global mode needs both dates and a range accepted by `Util.isRangoFcValid`
                    // with a 7-day limit. Then exactly one of the status, ship or port criteria
                    // must be chosen, with its value filled in.
                    if(!fcDesde.getText().trim().equals("") && !fcHasta.getText().trim().equals("")){
                        if(Util.isRangoFcValid(7, fcDesde.getText(), fcHasta.getText())){
                            boolean paramOk = false;
                            // This local variable hides the `selection` field; it records which
                            // criterion was chosen as "xe", "xn" or "xp".
                            String selection = "";
                            if(xestado.getSelection()){
                                paramOk = true;
                                selection = "xe";
                            }
                            else if(xnave.getSelection()){
                                if(!nmNave.getText().equals("")){
                                    paramOk = true;
                                    selection = "xn";
                                }
                                else{
                                    MessageBox msnBox = new MessageBox(shellBuscar,
                                            SWT.YES | SWT.ICON_WARNING);
                                    msnBox.setText("Buscar");
                                    msnBox.setMessage("Debe ingresar nombre de la Nave");
                                    msnBox.open();
                                }
                            }
                            else if(xpuerto.getSelection()){
                                if(!cdPto.getText().equals("")){
                                    paramOk = true;
                                    selection = "xp";
                                }
                                else{
                                    MessageBox msnBox = new MessageBox(shellBuscar,
                                            SWT.YES | SWT.ICON_WARNING);
                                    msnBox.setText("Buscar");
                                    msnBox.setMessage("Debe ingresar Puerto de Desembarque (cod. ONU)");
                                    msnBox.open();
                                }
                            }
                            else{
                                MessageBox msnBox = new MessageBox(shellBuscar,
                                SWT.YES | SWT.ICON_WARNING);
                                msnBox.setText("Buscar");
                                msnBox.setMessage("Debe seleccionar búsqueda global por Estado, por Nave o por Puerto de Desembarque");
                                msnBox.open();
                            }
                        // `paramOk` stays false whenever a warning was shown above, so the dialog
                        // remains open for correction.
                        if(paramOk){
                            String d = fcDesde.getText();
                            String h = fcHasta.getText();
                            tipoDoc = tpDoc.getText();
                            String estado = tpEstado.getText();
                            if(estado.equals("ACEPTADO"))
                                estado = "ACP";
                            else if(estado.equals("CONFORMADO"))
                                estado = "CMP";
                            else
                                estado = "ALL";
                            String nave = nmNave.getText();
                            String cdPd = cdPto.getText();
                            
                                shellBuscar.close();
                                Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
                                barraEstado(shell);
                        		shell.open();
                                Start start = new Start();
                                start.main(sms);
                                Vector retValue = new Vector();
                                // The three queries take their arguments in different orders: by
                                // status the dates come first, while by ship and by port the type
                                // and version come first and the dates last.
                                if(selection.equals("xe"))
                                    retValue = start.getDocsRefxEstado(d, h, tipoDoc, VERSION_TPDOC, estado);
                                else if(selection.equals("xn"))
                                    retValue = start.getDocsRefxNave(tipoDoc, VERSION_TPDOC, nave, d, h);
                                else if(selection.equals("xp"))
                                    retValue = start.getDocsRefxPD(tipoDoc, VERSION_TPDOC, cdPd, d, h);
                                if(retValue.size() > 1){
                                    titulo.setText("Listado ::: "+tipoDoc);
                                }
                                else{
                                    titulo.setText("Listado ::: "+tipoDoc+" (Sin registros)");  
                                }
                                agregar.setEnabled(false);
                                shell.close();
                                if(tipoDoc.equals("MFTO")){
                                    tcNroRef.setText("N° Aceptación");
                                    tcEmisor.setText("Emisor");
                                    tcEmisor.setWidth(180);
                                    tcPadre.setWidth(0);
                                    if(retValue.size() > 32)
                                        tc_idDoc.setWidth(88);
                                    else
                                        tc_idDoc.setWidth(106);    
                                }
                                else{
                                    tcNroRef.setText("N° Referencia");
                                    tcEmisor.setText("Almacenista");
                                    tcEmisor.setWidth(90);
                                    tcPadre.setWidth(90);
                                    if(retValue.size() > 32)
                                        tc_idDoc.setWidth(88);
                                    else
                                        tc_idDoc.setWidth(106);                            
                                }
                                load(retValue);
                        }
                        }
                        else{
                            MessageBox msnBox = new MessageBox(shellBuscar,
                            SWT.YES | SWT.ICON_WARNING);
                            msnBox.setText("Buscar");
                            msnBox.setMessage("Debe ingresar un rango de Fechas válido (máx. 7 días)");
                            msnBox.open();
                        }
                    }
                    else{
                        MessageBox msnBox = new MessageBox(shellBuscar,
                        SWT.YES | SWT.ICON_WARNING);
                        msnBox.setText("Buscar");
                        msnBox.setMessage("Debe ingresar un rango de Fechas");
                        msnBox.open();
                    }
                }
                else{
                    MessageBox msnBox = new MessageBox(shellBuscar,
                    SWT.YES | SWT.ICON_WARNING);
                    msnBox.setText("Buscar");
                    msnBox.setMessage("Debe seleccionar un tipo de búsqueda");
                    msnBox.open();
                }
            }
        });
       
       Button cancelar = new Button(shellBuscar, SWT.NONE);
       cancelar.setSize(80, 25);
       cancelar.setLocation(135, shellBuscar.getBounds().height - 65);
       cancelar.setText("Cancelar");
       cancelar.setFont(fuenteForm);
       cancelar.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               shellBuscar.close();
           }
       });
       
       // Keeps the optional MFTO number editable only for a BL in specific mode when the document
       // type changes.
       tpDoc.getLista().addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               if(tpDoc.getText().equals("BL") && unitario.getSelection()){
                   nrEnc.setEditable(true);
               }
               else{
                   nrEnc.setEditable(false);
               }  
           }
       });
       
       unitario.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               aceptar.setEnabled(true);
               nrRef.setEditable(true);
               if(tpDoc.getText().equals("BL"))
                   nrEnc.setEditable(true);
               else
                   nrEnc.setEditable(false);
               
               fcDesde.setEditable(false);
               c1.setEnabled(false);
               fcHasta.setEditable(false);
               c2.setEnabled(false);
               tpEstado.setEditable(false);
               tpEstado.setSeleccion(0);
               nmNave.setEditable(false);
               nmNave.setText("");
               xestado.setEnabled(false);
               xnave.setEnabled(false);
               xestado.setSelection(false);
               xnave.setSelection(false);
               xpuerto.setSelection(false);
               xpuerto.setEnabled(false);
               cdPto.setEditable(false);
               cdPto.setText("");
               buscar.setEnabled(false);
               
               selection = "U";
           }
       });
       
       // Switching to global mode makes the number fields read-only without clearing them; the
       // search ignores them because it branches on the radio buttons. The status, ship and port
       // values stay locked until a criterion radio is picked.
       masivo.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               aceptar.setEnabled(true);
               nrRef.setEditable(false);
               nrEnc.setEditable(false);
               fcDesde.setEditable(true);
               c1.setEnabled(true);
               fcHasta.setEditable(true);
               c2.setEnabled(true);
               xestado.setEnabled(true);
               xnave.setEnabled(true);
               xpuerto.setEnabled(true);
               
               selection = "M";
           }
       });
       
       // Each criterion radio unlocks only its own input and clears or resets the other two, so
       // the search sends a single criterion.
       xnave.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               tpEstado.setEditable(false);
               nmNave.setEditable(true);
               cdPto.setEditable(false);
               tpEstado.setSeleccion(0);
               buscar.setEnabled(false);
               cdPto.setText("");
           }
       });
       
       xestado.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               tpEstado.setEditable(true);
               nmNave.setEditable(false);
               cdPto.setEditable(false);
               buscar.setEnabled(false);
               nmNave.setText("");
               cdPto.setText("");
           }
       });
       
       xpuerto.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event event) {
               tpEstado.setEditable(false);
               nmNave.setEditable(false);
               cdPto.setEditable(true);
               // Only the port criterion enables the small Buscar button that opens the country
               // and location picker.
               buscar.setEnabled(true);
               tpEstado.setSeleccion(0);
               nmNave.setText("");
           }
       });
       
       shellBuscar.open();
    }
    
	/**
	 * Carga la grilla con los documentos.
	 */
    @SuppressWarnings("unchecked")
	private void load(Vector retValue) {
        // Fills the grid from a `Vector` whose element 0 is a marker and whose remaining elements
        // are `Hashtable` rows. For example, 3 elements produce rows numbered 1 and 2. Any
        // exception is only printed, which can leave the grid partly filled.
        try{
            Util.cleanGrilla(grilla);
            
            // Column widths add up to 946 px inside the 950 px grid. For MFTO they are
            // 30+140+60+110+100+110+110+180+0+106; for BL the Emisor and MFTO columns are 90 each.
            // With more than 32 elements in the result (31 rows), Id drops from 106 to 88 px.
            if(retValue.size() > 32)
                tc_idDoc.setWidth(88);
            else
                tc_idDoc.setWidth(106); 
            
            // One element or fewer shows "No records"; an element 0 whose text is "error" shows
            // the server or network error instead of rows.
            if(retValue.size() > 1) {
                if(!retValue.get(0).toString().equals("error")) {
                    Util.cleanGrilla(grilla);
                    TableItem item;
					// Grid lines and the pale yellow background are switched on only once real
					// rows are shown.
					grilla.setLinesVisible(true);
					grilla.setBackground(new Color(composite.getDisplay(), 255, 255, 215));
                    for(int i=1; i<retValue.size(); i++) {
                        Hashtable ht = (Hashtable) retValue.get(i);
                        item = new TableItem(grilla, SWT.CENTER);
                        String estado = (String)ht.get("codEstado");
                        item.setText(0, String.valueOf(i));
                        item.setText(1, (String)ht.get("nroRef"));
                        item.setText(2, (String)ht.get("tpDoc"));
                        // Status codes are compared in lower case: acp or mod shows as blue
                        // "ACEPTADO (action)", rec as orange "REC (action)", cmp, acl or cmpfp as
                        // green "CONFORMADO", anu as magenta "ANU", and a null or unknown code as
                        // "---".
                        if((estado != null) && (estado.toLowerCase().equals("acp") || estado.toLowerCase().equals("mod"))) {
                        	item.setForeground(new Color(parent.getDisplay(), 0, 0, 180));
                        	item.setText(3, "ACEPTADO (" + (String)ht.get("tipoAccion") +")");
                        } else if((estado != null) && estado.toLowerCase().equals("rec")) {
                        	item.setForeground(new Color(parent.getDisplay(), 250, 120, 0));
                        	item.setText(3, estado.toUpperCase() + " (" +(String)ht.get("tipoAccion") +")");
                        } else if((estado != null) && (estado.toLowerCase().equals("cmp") || estado.toLowerCase().equals("acl") || estado.toLowerCase().equals("cmpfp") )) {
                        	item.setForeground(new Color(parent.getDisplay(), 0, 130, 0));
                        	// A conformed document whose `tipoAccion` is "A" is labelled
                        	// "CONFORMADO (A)".
                        	if (estado.toLowerCase().equals("aclarado") || ht.get("tipoAccion").equals("A"))
                        		item.setText(3, "CONFORMADO (A)");
                        	else
                        		item.setText(3, "CONFORMADO");
                        } else if((estado != null) && estado.toLowerCase().equals("anu")) {
                        	item.setForeground(new Color(parent.getDisplay(), 200, 0, 200));
                        	item.setText(3, estado.toUpperCase());
                        } else{
                        	item.setText(3, "---");
                        }
                        item.setText(4, (String)ht.get("fecha"));
                        item.setText(5, (String)ht.get("nave"));
                        item.setText(6, (String)ht.get("ptoDesembarque"));
                        item.setText(7, (String)ht.get("usuario"));
                        // `docRef` fills the MFTO column, which is only visible for BL results.
                        item.setText(8, (String)ht.get("docRef"));
                        String idServ = (String)ht.get("idServ");
                        // A service id of "0" is shown as "---"; the Id column text is what
                        // `getDocumento` later sends to the server.
                        if(!idServ.equals("0")){
                            item.setText(9, idServ);
                        }
                        else{
                            item.setText(9, "---");    
                        }
                    }
                }
                else{
                    MessageBox msnBox = new MessageBox(parent.getShell(),
                            SWT.YES | SWT.ICON_ERROR);
                    msnBox.setText("Buscar");
                    msnBox.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento");
                    msnBox.open();                    
                }
            } else {
                MessageBox msnBox = new MessageBox(parent.getShell(),
                        SWT.YES | SWT.ICON_WARNING);
                msnBox.setText("Buscar");
                msnBox.setMessage("No existen registros para los parámetros ingresados");
                msnBox.open();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
     }
    
	/**
	 * Calendario.
	 * @param tpFecha (1) desde; (2) hasta
	 */
    private void getCalendario(int tpFecha){
        // Writes the first 10 characters of the picked date into the start field (1) or end field
        // (2); a null result or any other `tpFecha` leaves both fields unchanged.
        SWTCalendarDialog cal = new SWTCalendarDialog(shellBuscar);
        cal.open(); 
        if(cal.getCalendar() != null) {
            if (tpFecha == 1) {
                fcDesde.setText(cal.getCalendar().substring(0, 10));
            }
            else if (tpFecha == 2) {
                fcHasta.setText(cal.getCalendar().substring(0, 10));
            }
        }
    }
    
	/**
	 * Barra de estado de progreso de búsqueda.
	 */
    private void barraEstado(Shell shell){
        // Centres a 340x70 progress window on the primary monitor; for example, on a 1920x1080
        // monitor at 0,0 it lands at x = (1920 − 340) / 2 = 790 and y = (1080 − 70) / 2 = 505.
        shell.setSize(340, 70);
        Monitor primary = shell.getDisplay().getPrimaryMonitor();
        Rectangle bounds = primary.getBounds();
        Rectangle rect = shell.getBounds();
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);
        shell.setText("Buscando...");
        shell.setImage(new Image(parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
        // The icon image created for each progress window is freed when that window is disposed.
        shell.addListener(SWT.Dispose, e -> shell.getImage().dispose());
        
        BarraEstado be = new BarraEstado(shell, 100);
        be.getPb().setSelection(1400);
    }
    
	/**
	 * Obtiene documento desde el servidor.
	 */
    private void getDocumento(String tipoRef, String cambiaREF){
        // Fetches the approved XML of each selected row by its Id column and hands it to
        // `Referencias.load` with the reference type, the row's type (column 2), its date (column
        // 4) and the `cambiaREF` flag. When `ref.load` returns 1, the other components are also
        // filled and the parent window is closed.
        try {
            TableItem[] tbi = grilla.getSelection();
            // With nothing selected, only a warning is shown.
            if (!(tbi.length > 0)) {
                MessageBox msnBox = new MessageBox(parent.getShell(),
                        SWT.YES | SWT.ICON_WARNING);
                msnBox.setText("Agregar Referencia");
                msnBox.setMessage("Debe seleccionar un item");
                msnBox.open();
            }
            else {
                for (int i = 0; i < tbi.length; i++) {
                    Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
                    barraEstado(shell);
            		shell.open();
            		
                    Start start = new Start();
                    start.main(sms);
					// The last grid column is the Id column, so this key follows the column order
					// built in `init`.
					String retValue = start.getXMLDocAprobado(tbi[i]
							.getText(grilla.getColumnCount() - 1));
                    
                    // The progress window closes before any result dialog so that dialog is not
                    // covered.
                    shell.close();
                    
                    // Comparing the literal first keeps a null reply out of the error branch; null
                    // or blank text is reported as "no record" instead.
                    if (!"error".equals(retValue)) {
                        if ((retValue != null) && !retValue.trim().equals("")) {
                            documentWrapper docW = new documentWrapper(retValue);
                            // The row's acceptance number (column 1) is stored as the
                            // `nro-aceptacion` attribute before `ref.load` sees the document.
                            docW.setAttribute("nro-aceptacion", tbi[i].getText(1));
                            int valid = ref.load(tipoRef, docW, tbi[i].getText(2), 
									tbi[i].getText(4), cambiaREF);
							// For an MFTO row with type REF only `OpTransporte` is filled; for a
							// BL row with type MADRE, transport, dates, transshipments and
							// participants are all filled. Other combinations fill only the
							// references.
							if (valid == 1) {
								if (tbi[i].getText(2).equals("MFTO")
										&& tipoRef.equals("REF")) {
									opt.load(docW);
								} else if (tbi[i].getText(2).equals("BL")
										&& tipoRef.equals("MADRE")) {
									opt.load(docW);
									fec.load(docW);
									tra.load(docW);
									par.load(docW);
								}
							}
                            if (valid == 1)
                                parent.getShell().close();
                        } else {
                            MessageBox msnBox = new MessageBox(parent.getShell(),
                                    SWT.YES | SWT.ICON_WARNING);
                            msnBox.setText("Agregar Referencia");
                            msnBox.setMessage("No existe registro para el Documento seleccionado");
                            msnBox.open();
                        }
                    } else {
                        MessageBox msnBox = new MessageBox(parent.getShell(),
                                SWT.YES | SWT.ICON_ERROR);
                        msnBox.setText("Agregar Referencia");
                        msnBox.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
                        msnBox.open();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Ventana de selección del país del puerto.
	 */
    private void getPais(int select, final Campo campo){
        // Opens a country picker preset to the `select` index; its Aceptar opens `getLocacion` for
        // the chosen country, and the icon is the shared `logo` passed in by the caller.
        final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setSize(300, 155);
        shell.setText("Búsqueda de Puerto de Desembarque");
        Util.centraVentana(shell);
		shell.setImage(logo);
		
        final Pais pais = new Pais(shell, "del Puerto");
        pais.setCDPais(select);

        Button seleccionar = new Button(shell, SWT.NONE);
        seleccionar.setSize(80, 25);
        seleccionar.setLocation(67, 90);
        seleccionar.setText("Aceptar");
        seleccionar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // A typed code selects its location index from the file named by its first two
                // letters; for example "ABCDE" looks itself up in AB.properties using "#" as the
                // separator. An empty field starts at index 0.
                if(!campo.getText().trim().equals("")){
                    getLocacion(pais.getCDPais(), locacion.util.Util
							.getSelected(campo.getText(), campo.getText()
									.substring(0, Math.min(2, campo.getText().length()))
									+ ".properties", "#"), shell, campo);
                }
                else{
                    getLocacion(pais.getCDPais(), 0, shell, campo);
                }
            }
        });

        Button cerrar = new Button(shell, SWT.NONE);
        cerrar.setSize(80, 25);
        cerrar.setLocation(153, 90);
        cerrar.setText("Cerrar");
        cerrar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.close();
            }
        });
        
        shell.open();
    }
    
	/**
	 * Ventana de selección de locación.
	 */
    private void getLocacion(String cdPais, int cdLoc, final Shell shell,
			final Campo campo) {
        // Location picker for the chosen country. Aceptar writes the location code into the port
        // field and closes both this dialog and the country dialog, while Cerrar closes only this
        // one and leaves the country dialog open.
        final Shell shell2 = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell2.setSize(250, 155);
        shell2.setText("Puerto de Desembarque");
        Util.centraVentana(shell2);
		shell2.setImage(logo);
		
        final Locacion loc = new Locacion(shell2, cdPais, "el Puerto");
        loc.setCDLocacion(cdLoc);
        
        Button seleccionar = new Button(shell2, SWT.NONE);
        seleccionar.setSize(80, 25);
        seleccionar.setLocation(42, 90);
        seleccionar.setText("Aceptar");
        seleccionar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                campo.setText(loc.getCDLocacion());
                shell2.close();
                shell.close();
            }
        });

        Button cerrar = new Button(shell2, SWT.NONE);
        cerrar.setSize(80, 25);
        cerrar.setLocation(128, 90);
        cerrar.setText("Cerrar");
        cerrar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell2.close();
            }
        });
        
        shell2.open();
    }
}
