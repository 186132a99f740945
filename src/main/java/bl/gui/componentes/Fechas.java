/*
 * Builds an SWT group holding one date label and three date fields for a document: presentation (a
 * read-only label set to the current date), emission, embarkation and sailing, each with a
 * calendar button. The constructor calls init, which lays out the widgets. For action ids 2, 4, 5
 * and 7 it keeps the fields editable and fills them from the "Fechas" container of the wrapper.
 * The public load(documentWrapper) copies sailing and embarkation dates from another document and
 * locks their buttons. create validates the fields in a fixed order and, only when all checks
 * pass, writes a FechasType into the document and returns 1.
 */
package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.schema.Documento;
import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import maritimo.util.Campo;
import maritimo.util.SWTCalendarDialog;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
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

/**
 * Bounds start at zero, so nothing is visible until setPropiedades is called after construction.
 */
public class Fechas {

	private Composite parent;
	
	private Group comp;
	
	//Propiedades
	private int x=0,y=0,width=0,height=0;
	
	//Campos de Fecha
	private Campo fcEmision;	
	/**
	 * A Label, so the user cannot type into it. It holds the current date unless load replaces it
	 * with a stored FPRES value, and create requires it to match "dd-MM-yyyy HH:mm".
	 */
	private Label  fcPresentacion;
	private Campo fcEmbarque;
	private Campo fcZarpe;
	
	//Documento a ser manipulado
	private Documento documento;
	
	//Accion
	private int id;
	
	//Cargar datos
	private documentWrapper docW;
	
	//Logo
	private Image logo;
	
	//Fuente
	private Font fuente;
	
	//Estado Documento
	private String estadoDoc;

	 /* Declaracion de Botones */
	  private Button b_fcemb;
	  /**
	   * Both buttons are kept as fields because load(documentWrapper) disables them and create
	   * re-enables the embarkation button after a format error.
	   */
	  private Button b_fczarpe;
  
	
	/**
	 * Every field is assigned before init runs, because init calls load, and load reads docW, id
	 * and estadoDoc.
	 */
	public Fechas(Composite parent,Documento documento, int id, documentWrapper docW,Image logo,Font fuente,String estadoDoc) {
		this.parent=parent;
		this.documento=documento;
		this.id=id;
		this.docW=docW;
		this.logo=logo;
		this.fuente=fuente;
		this.estadoDoc=estadoDoc;
		init();
	}
	
	/**
	 * Define las propiedades del componente
	 * @param x Posicion x
	 * @param y Posicion y
	 * @param width Ancho
	 * @param height Altura
	 */
	public void setPropiedades(int x,int y,int width,int height) {
	    // Only the group's bounds change; the x, y, width and height fields stay at 0.
	    comp.setBounds(new Rectangle(x,y,width,height));
	}
	
	/**
	 * Inicializacion de parametros
	 *
	 */
	private void init() {
		comp=new Group(parent,SWT.NONE);
		// The position fields are still 0 here, so the group has no size until setPropiedades
		// runs.
		comp.setBounds(new Rectangle(x,y,width,height));
		comp.setText("Fechas");
        comp.setFont(this.fuente);
        /*     Fecha de Presentacion          */
        Label labelFcPres=new Label(comp,SWT.NONE); 
        labelFcPres.setBounds(10,25,40,15); 
        labelFcPres.setText("Presen.:");  
        // This font, and the one at the presentation label, are released by the dispose listener
        // registered on the group.
        labelFcPres.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NONE));
        
        fcPresentacion=new Label(comp,SWT.NONE);        
        fcPresentacion.setBounds(55,25,110,15);
        // This default is later compared against the emission date, both in getCalendario and in
        // create.
        fcPresentacion.setText(SWTCalendarDialog.getActualDate()); 
        fcPresentacion.setForeground(new Color(comp.getDisplay(),0,0,250));
        fcPresentacion.setFont(new Font(parent.getDisplay(),"Tahoma",8,SWT.NONE)); 
        

        /*            Fecha de Emision          */
        fcEmision=new Campo(comp);
        fcEmision.setPropiedades(10,50,40,110);
        fcEmision.setEtiqueta("Emisión");
        
        //Solo las acciones 2, 4, 5 y 7 permiten editar y cargar las fechas
        if(id != 2 && id != 4 && id != 5 && id != 7){
        	fcEmision.setEditable(false);	
        }
        
		// A limit of 10 characters fits "dd-MM-yyyy". The embarkation and sailing fields use 16
		// characters, which fits "dd-MM-yyyy HH:mm".
		fcEmision.getCaja().setTextLimit(10); 
        
        /*        Boton fecha      */
        Button boton=new Button(comp,SWT.NONE);
        boton.setSize(20,20);
        boton.setLocation(163,47);
        // The path is relative, so it resolves against the process working directory; the image is
        // disposed with the group.
        boton.setImage(new Image(parent.getDisplay(),"src/img/calendar3.jpg"));
        boton.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event){
                // The argument selects the field: 1 is emission, 2 is embarkation, 3 is sailing.
                getCalendario(1);
            }
        });
        
        /*       Fecha de Embarque              */                
        fcEmbarque=new Campo(comp);
        fcEmbarque.setPropiedades(210,25,40,110);
        fcEmbarque.setEtiqueta("Emb.");
        fcEmbarque.getCaja().setTextLimit(16); 
        
        if(id != 2 && id != 4 && id != 5 && id != 7){
        	fcEmbarque.setEditable(false);	
        }
        
        /*        Boton fecha        */
        b_fcemb=new Button(comp,SWT.NONE);
        b_fcemb.setSize(20,20);
        b_fcemb.setLocation(363,22);
        b_fcemb.setImage(new Image(parent.getDisplay(),"src/img/calendar3.jpg"));
        b_fcemb.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event){
                getCalendario(2);
            }
        });        

        /*     Fecha de Zarpe        */
        fcZarpe=new Campo(comp);
        fcZarpe.setPropiedades(210,50,40,110);
        fcZarpe.setEtiqueta("Zarpe");
        fcZarpe.getCaja().setTextLimit(16);
        
        if(id != 2 && id != 4 && id != 5 && id != 7){
        	fcZarpe.setEditable(false);	
        }
        
        /*        Boton  fecha       */
        b_fczarpe=new Button(comp,SWT.NONE);
        b_fczarpe.setSize(20,20);
        b_fczarpe.setLocation(363,47);
        b_fczarpe.setImage(new Image(parent.getDisplay(),"src/img/calendar3.jpg"));
        // Disposing the group releases both Tahoma fonts and all three calendar-button images, so
        // these resources live exactly as long as the group.
        comp.addListener(SWT.Dispose, e -> { labelFcPres.getFont().dispose(); fcPresentacion.getFont().dispose(); boton.getImage().dispose(); b_fcemb.getImage().dispose(); b_fczarpe.getImage().dispose(); });
        b_fczarpe.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event){
                getCalendario(3);
            }
        });
        
        // Loading comes last because it writes into widgets that must already exist.
        if(id == 2 || id == 4 || id == 5 || id == 7){
        	load();
        }
        
	}

	/**
	 * Dialogo Calendario
	 *
	 */
	
	private void getCalendario(int tpFecha) {
		// The dialog is pre-set with the field's current text when that text is non-empty. A null
		// calendar after open means nothing was chosen, and nothing changes.
		SWTCalendarDialog cal=new SWTCalendarDialog(comp);
		
		switch(tpFecha) {
			case 1:
				if(!fcEmision.getText().equals("")) 
					cal.setFecha(fcEmision.getText());
				break;
			case 2:
				if(!fcEmbarque.getText().equals("")) 
					cal.setFecha(fcEmbarque.getText());				
				break;
			case 3:
				if(!fcZarpe.getText().equals("")) 
					cal.setFecha(fcZarpe.getText());
				break;	
		}
		
		cal.open();
		
		if(cal.getCalendar()!=null) {
			if(tpFecha==1) {
				// An emission date is accepted only when Util.isFechaMayor passes against the
				// presentation label; otherwise a warning is shown and the field keeps its old
				// text.
				if(Util.isFechaMayor(cal.getCalendar(),fcPresentacion.getText())) {
					// Picking a date makes the field editable, even when init made it read-only.
					fcEmision.setEditable(true);
					// Only the first 10 characters are kept, the length of "dd-MM-yyyy", which
					// matches the field's text limit.
					fcEmision.setText(cal.getCalendar().substring(0,10));
				}else {
				     MessageBox msnBox=new MessageBox(parent.getShell(),SWT.YES|SWT.ICON_WARNING);
				     msnBox.setText("Fechas");
				     msnBox.setMessage("La Fecha de Emisión debe ser MENOR que la Fecha de Presentación");
				     msnBox.open();				
				}
				
			}else {
				if(tpFecha==2) {
					fcEmbarque.setEditable(true);
					// Embarkation and sailing take the full dialog string, with no comparison
					// against other dates.
					fcEmbarque.setText(cal.getCalendar());
				}else {
					fcZarpe.setEditable(true);
					fcZarpe.setText(cal.getCalendar());
				}
			}
		}
	}
	
	
	/**
	 * Carga los parametros del documento para modificacion y presentacion
	 */
	private void load() {
		// Any exception, for example an item with no "nombre" attribute, is printed and stops
		// loading of the remaining items.
		try {
	          /*      Elemento Contenedor de Atributos de Fecha       */
            if(docW.existContainer("Fechas")) {
              AttrContainer atc=docW.getContainer("Fechas");
              Enumeration enm=atc.getItems();
              while(enm.hasMoreElements()) {
                ContainerItem ci=(ContainerItem)enm.nextElement();
                Properties prop=ci.getAttributes();
                //Fecha de Emision
                if(prop.get("nombre").equals("FEM")) {            	
                	// Values longer than 16 characters are cut; a 19-character value keeps its
                	// first 16.
                	if(prop.get("valor").toString().length()>16) {
                		fcEmision.setText(prop.get("valor").toString().substring(0,16));
                	}
            	    else {
            		   fcEmision.setText((String)prop.get("valor"));	
            	    }
                }
                //Fecha Zarpe
                if(prop.get("nombre").equals("FZARPE")) {
                	if(prop.get("valor").toString().length()>16) {
                		fcZarpe.setText(prop.get("valor").toString().substring(0,16));
                	}
            	    else {
            		   fcZarpe.setText((String)prop.get("valor"));	
            	    }
                }
                //Fecha Embarque
                if(prop.get("nombre").equals("FEMB")) {
                	if(prop.get("valor").toString().length()>16) {
                		fcEmbarque.setText(prop.get("valor").toString().substring(0,16));
                	}
            	    else {
            		   fcEmbarque.setText((String)prop.get("valor"));	
            	    }
                }
                //Fecha de Presentacion
                if(prop.get("nombre").equals("FPRES") && this.id==7 && !this.estadoDoc.trim().substring(0,3).equals("REC")) {
                	if(prop.get("valor").toString().length()>16) {
                		fcPresentacion.setText(prop.get("valor").toString().substring(0,16));
                	}
            	    else {
            		   fcPresentacion.setText((String)prop.get("valor"));	
            	    }
                }                                
              }              
            }            
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Carga las fechas de zarpe y embarque desde otro documento
	 * @param docW
	 */
	public void load(documentWrapper docW) {
		// The parameter shadows the field, so this reads the wrapper passed in, not the one given
		// to the constructor.
		try {
            if(docW.existContainer("Fechas")) {
            	AttrContainer atc=docW.getContainer("Fechas");
            	Enumeration enm=atc.getItems();
            	while(enm.hasMoreElements()) {
            		ContainerItem ci=(ContainerItem)enm.nextElement();
            		Properties prop=ci.getAttributes();
            	//Fecha Zarpe
            	if(prop.get("nombre").equals("FZARPE")) {
            		if(prop.get("valor").toString().length()>16) {
            			fcZarpe.setText(prop.get("valor").toString().substring(0,16));
            		}
                    else {
	        		   fcZarpe.setText((String)prop.get("valor"));	
	        	    }
            		// Disabling the button stops a new pick from the calendar; the text field's
            		// editability is left as init set it.
            		b_fczarpe.setEnabled(false);}
            	
            		//Fecha Embarque
            		if(prop.get("nombre").equals("FEMB")) {
            			if(prop.get("valor").toString().length()>16) {
                		fcEmbarque.setText(prop.get("valor").toString().substring(0,16));
                		}
            			else {
            				fcEmbarque.setText((String)prop.get("valor"));	
            			}
            			b_fcemb.setEnabled(false);
            		}
            		                                
            	}              
            }            
		}catch(Exception e) {
			e.printStackTrace();
		}

	}	
	
	/**
	 * Valida y agrega los datos ingresados en los campos de fechas
	 * @return <b>1</b> Si y solo si, los campos fueron llenados correctamente
	 */
	public int create() {
		ObjectFactory objFactory=new ObjectFactory();
		// valid is the return value. The do-while body runs once, with each break acting as an
		// early exit. oblig records the first failing check as a code from 1 to 8.
		int valid=0,loop=0,oblig=0;
		
		try {
			DocumentoType.FechasType fchsTp=objFactory.createDocumentoTypeFechasType();
			do {
				//Valida que el campo Fecha de Presentacion este lleno
				if(fcPresentacion.getText().trim().equals("")) {
					oblig=3;
					break;
				}
				
				//Valida que el formato de la Fecha de Emision sea correcto
				if(!fcEmision.getText().trim().equals("")) {
					if(!Util.isFechaValida(fcEmision.getText().trim(),"dd-MM-yyyy")) {
						oblig=4;
						break;
					}
					
					//Valida que la fecha de emision sea menor a la fecha de presentacion
					if(!Util.isFechaMayor(fcEmision.getText(),fcPresentacion.getText())) {
						oblig=2;
						break;
					}
					
					//Se crea el Tag FechaType para Fecha de Presentacion
					DocumentoType.FechasType.FechaType fchTp=objFactory.createDocumentoTypeFechasTypeFechaType();
					fchTp.setNombre("FPRES");								
					if(!Util.isFechaValida(fcPresentacion.getText(),"dd-MM-yyyy HH:mm")) {
						oblig=1;
						break;			  
					}
					fchTp.setValor(fcPresentacion.getText().trim());
					fchsTp.getFecha().add(fchTp);
				}
				
				// For example, a blank emission field skips the branch above and stops here with
				// code 5.
				if(fcEmision.getText().trim().equals("")) {
					oblig=5;
					break;
				}								
				//Se crea el Tag FechaType para Fecha de Emision
				DocumentoType.FechasType.FechaType fchTp=objFactory.createDocumentoTypeFechasTypeFechaType();
				fchTp.setNombre("FEM");						  
				//Verifica el formato de la fecha ingresada
				if(!Util.isFechaValida(fcEmision.getText().trim(),"dd-MM-yyyy")) {
					oblig=4;
					break;
				}
				
				fchTp.setValor(fcEmision.getText().trim());
				fchsTp.getFecha().add(fchTp);
				
				//Valida que el campo Fecha de Embarque de mercancias este lleno
				if(fcEmbarque.getText().trim().equals("")) {
					oblig=7;
					break;
				}
				
				
				//Se crea el Tag FechaType para Fecha de Embarque
				fchTp=objFactory.createDocumentoTypeFechasTypeFechaType();
				fchTp.setNombre("FEMB");						  
				//Verifica el formato de la fecha ingresada
				if(!Util.isFechaValida(fcEmbarque.getText(),"dd-MM-yyyy HH:mm")) {
					oblig=6;
					break;
				}
				
				fchTp.setValor(fcEmbarque.getText().trim());
				fchsTp.getFecha().add(fchTp);		
				
				//Si el Campo Zarpe no esta vacio
				if(!fcZarpe.getText().trim().equals("")) {
					//Se crea el Tag FechaType para la Fecha de Zarpe
					fchTp=objFactory.createDocumentoTypeFechasTypeFechaType();
					fchTp.setNombre("FZARPE");						  
					if(!Util.isFechaValida(fcZarpe.getText(),"dd-MM-yyyy HH:mm")) {
						oblig=8;
						break;					
					}
					
					fchTp.setValor(fcZarpe.getText().trim());
					fchsTp.getFecha().add(fchTp);
				}
				// The document is updated only after every check passes, so a failed create leaves
				// its dates untouched.
				documento.setFechas(fchsTp);	 
				valid=1;
				loop=1;
			}while(loop<1);
			
			//Mensajes de aviso
		    if(oblig!=0){
		      // Only the first failure is reported, because the loop stops at that check.
		      MessageBox msnBox=new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
		      msnBox.setText("Fechas");
		      switch(oblig) {
		      case 1:
		    	  msnBox.setMessage("El formato de la Fecha de Presentación es inválido. Debe ser [dd-MM-aaaa HH:mm]");
		    	  break;
		      case 2:
		    	  msnBox.setMessage("La Fecha de Emisión debe ser MENOR que la Fecha de Presentación");  
		    	  break;
		      case 3:
		    	  msnBox.setMessage("Debe ingresar Fecha de Presentación del Mensaje (Pres.)");  
		    	  break;
		      case 4:
		    	  msnBox.setMessage("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]");
		    	  break;
		      case 5:
		    	  msnBox.setMessage("Debe ingresar Fecha de Emisión");
		    	  break;
		      case 6:
		    	  msnBox.setMessage("El formato de la Fecha de Embarque"+fcEmbarque.getText()+" es inválido. Debe ser [dd-MM-aaaa HH:mm]");
		    	  // The field and its button are unlocked again so that a value copied by
		    	  // load(documentWrapper) can be corrected.
		    	  fcEmbarque.setEditable(true);
		    	  b_fcemb.setEnabled(true);
		    	  break;
		      case 7:
		    	  msnBox.setMessage("Debe ingresar Fecha de Embarque de las Mercancías (Emb.)");
		    	  break;
		      case 8:
		    	  msnBox.setMessage("El formato de la Fecha de Zarpe es inválido. Debe ser [dd-MM-aaaa HH:mm]");	
		      break;
		      }
		      
		      msnBox.open();	
		    }		    
			
			
		}catch (Exception e) {
			e.printStackTrace();
		    // An unexpected exception shows a generic message, and create returns 0.
		    MessageBox msnBox=new MessageBox(parent.getShell(),SWT.YES | SWT.ICON_ERROR);
		    msnBox.setText("Fechas");
		    msnBox.setMessage("Error en el ingreso de datos");
		    msnBox.open();
		}
		
		// Returns 1 only when the document received the new FechasType.
		return valid;		
	}

}
