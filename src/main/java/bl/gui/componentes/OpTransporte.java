/*
 * Builds an SWT group of input fields for transport-operation data (reference number, service,
 * service type, transport condition, operation direction, freight payment and ship name). It fills
 * those fields from a documentWrapper and writes what the user entered back into a Documento. The
 * constructor lays out the widgets and, for some id values, loads them from the wrapper it was
 * given. The public load overload refills fields from another wrapper according to its document
 * type. create checks the three required fields in order and, if all are present, sets the
 * Documento's fields, its nested OpTransporte and Flete objects and its action type, returning 1;
 * otherwise it shows an error dialog and returns 0.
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
import maritimo.util.Lista;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class OpTransporte {

	private Composite parent;
	/**
	 * These stay 0 and are read only by init, so the group starts with empty bounds until
	 * setProperties gives it a real size.
	 */
	private int x=0,y=0,width=0,height=0; 
	private Campo nroRef;
	private Lista service;
	private Lista tpServicio;
	private Lista condTransp;
	private Lista sentOp;
	private Campo nmNave;
	private Documento documento;
	/**
	 * id drives behaviour across the class: 4 or 5 make the reference read-only, 2, 4, 5 or 7 load
	 * from docW at construction, and in create 4 maps to action "M", 5 to "A" and any other value
	 * to "I".
	 */
	private int id;
	private documentWrapper docW;
	private Group grupo;
	private Label nmCondTrans,nmSentOp;
	private Image logo;
	private Font fuente;
	private Lista flete;
	private Campo descFlete;
	
	/**
	 * init runs last because it reads parent, fuente, id and docW, so every field must be assigned
	 * before it.
	 */
	public OpTransporte( Composite parent,Documento documento,int id, documentWrapper docW, Image logo, Font fuente){
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		init();
	}
	
	/**
	 * Only the group is moved or resized; child widgets keep the fixed coordinates given in init.
	 */
	public void setProperties(int x,int y,int width,int height){
		grupo.setBounds( new Rectangle( x,y,width,height ) );
	}

	
	private void init(){
		grupo = new Group( parent,SWT.NONE );
		grupo.setBounds( new Rectangle( x,y,width,height ) );

		nroRef = new Campo( grupo );
		nroRef.setPropiedades(10,20,80,200);
		nroRef.setEtiqueta("N° Referencia");
		nroRef.getCaja().setTextLimit(35);
		nroRef.getEtiqueta().setFont(fuente);
		service = new Lista( grupo,Util.getListado("service.properties") );
		service.setPropiedades(10,45,80,90);
		service.setEtiqueta("Service");
		
		tpServicio = new Lista( grupo,Util.getListado("tipo-servicio.properties") );
		tpServicio.setPropiedades(10,70,80,90);
		tpServicio.setEtiqueta("Tipo Servicio");
		
		condTransp = new Lista( grupo, Util.getListado("cond-tran.properties") );
		condTransp.setPropiedades(310,20,100,50);
		condTransp.setEtiqueta("Cond. Transporte");
		
		// The handler refers to nmCondTrans, which is created a few lines below; this works
		// because the handler only runs on a later selection event, after init has finished.
		condTransp.getLista().addListener( SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
					// The description found by getGlosa for the selected code is shown wrapped in
					// parentheses in the label beside the list.
					nmCondTrans.setText( "(" + Util.getGlosa( condTransp.getText(),
															  "cond-tran-glosa.properties",
															  "#" ) + ")" );
			}
		});
		
		nmCondTrans = new Label( grupo,SWT.NONE );
		nmCondTrans.setBounds( 465,20,80,15 );
		// Each side label gets its own new Font; SWT fonts hold system resources that the widget
		// does not free, hence the dispose listener added below.
		nmCondTrans.setFont(new Font(parent.getDisplay(),"Tahoma", 8 , SWT.NORMAL));

		sentOp = new Lista( grupo,Util.getListado("sentido-operacion.properties") );
		sentOp.setPropiedades(310,45,100,50);
		sentOp.setEtiqueta("Sentido Operacion");
		sentOp.getLista().addListener( SWT.Selection,new Listener(){
			public void handleEvent(Event event) {
					nmSentOp.setText( "(" + Util.getGlosa( sentOp.getText(),
											  			  "sentido-operacion-glosa.properties",
											  			  "#" ) + ")" );
			}
		});
		
		nmSentOp = new Label( grupo,SWT.NONE );
		nmSentOp.setBounds( 465,45,130,15 );
		// Seeds the label from whatever sentOp shows right after construction, so it matches the
		// list before any selection event fires.
		nmSentOp.setText( "(" + Util.getGlosa( sentOp.getText(),
		  									   "sentido-operacion-glosa.properties",
		  									   "#" ) + ")" );
		nmSentOp.setFont(new Font(parent.getDisplay(),"Tahoma", 8 , SWT.NORMAL));
		// Frees the two fonts created above when the group goes away; fuente is not disposed here.
		grupo.addListener(SWT.Dispose, e -> { nmCondTrans.getFont().dispose(); nmSentOp.getFont().dispose(); });
		
		flete = new Lista( grupo,Util.getListado("forma-pago-flete.properties") );
		flete.setPropiedades(310,70,100,70);
		flete.setEtiqueta("Forma Pago Flete");
		
		descFlete = new Campo( grupo );
		// The description field has a zero-width label and sits right of the freight list at x
		// 483, so it reads as that list's detail field.
		descFlete.setPropiedades(483,70,0,312);
		descFlete.getCaja().setTextLimit(255);
		
		nmNave = new Campo( grupo );
		nmNave.setPropiedades(560,20,35,200);
		nmNave.setEtiqueta("Nave");
		nmNave.getCaja().setTextLimit(50);
		nmNave.getEtiqueta().setFont(fuente);
		
		// For id 4 or 5 the reference number can be seen but not changed.
		if( id == 4 || id == 5 ){
			nroRef.setEditable( false );
		}
		
		// Calls the private no-argument load, which reads from the wrapper passed to the
		// constructor.
		if( id == 2 || id == 4 || id == 5 || id == 7 )
			this.load();
	}
	
	/**
	 * Uses the wrapper passed in, not the docW field. For "MFTO" the direction comes from the
	 * tipo-manifiesto attribute and ship and service from the OpTransporte container. For "BL" the
	 * service comes from an attribute, ship and direction from the container, and freight from the
	 * Flete container. Any other type changes nothing. Exceptions are printed and swallowed, so
	 * fields set before a failure keep their new values.
	 */
	public void load( documentWrapper docW ){
		try{
			if( docW.getDocType().equals("MFTO") ){
				if( docW.existAttribute("tipo-manifiesto") ){
					sentOp.setSeleccion( Util.getSelected( docW.getAttribute("tipo-manifiesto"),
						 								   "sentido-operacion.properties" ) );
					nmSentOp.setText( "(" + Util.getGlosa( docW.getAttribute("tipo-manifiesto"),
    				 								 	   "sentido-operacion-glosa.properties",
				 								 		   "#" ) + ")" );

				}
				if( docW.existContainer( "OpTransporte" ) ){
					AttrContainer atc = docW.getContainer( "OpTransporte" );
					Enumeration enm = atc.getItems();
					// Only the first item of the container is read; an empty container makes
					// nextElement throw, which the catch below handles by ending the load.
					ContainerItem ci = (ContainerItem)enm.nextElement();
					Properties prop = ci.getAttributes();
					nmNave.setText( (String)prop.get("nombre-nave") );
					service.setSeleccion( Util.getSelected( (String)prop.get("servicio"),
															"service.properties" ) );

				}
			}else if( docW.getDocType().equals("BL") ){
				if( docW.existAttribute("service") ){
					service.setSeleccion( Util.getSelected( docW.getAttribute("service"),
							 			  					"service.properties" ) );
				}
				if( docW.existContainer( "OpTransporte" ) ){
					AttrContainer atc = docW.getContainer( "OpTransporte" );
					Enumeration enm = atc.getItems();
					ContainerItem ci = (ContainerItem)enm.nextElement();
					Properties prop = ci.getAttributes();
					nmNave.setText( (String)prop.get("nombre-nave") );
					sentOp.setSeleccion( Util.getSelected( (String)prop.get("sentido-operacion"),
																		"sentido-operacion.properties" ) );
					nmSentOp.setText( "(" + Util.getGlosa( (String)prop.get("sentido-operacion"),
															"sentido-operacion-glosa.properties",
															"#" ) + ")" );

				}
				if( docW.existContainer( "Flete" ) ){
					AttrContainer atc = docW.getContainer( "Flete" );
					Enumeration enm = atc.getItems();
					ContainerItem ci = (ContainerItem)enm.nextElement();
					Properties prop = ci.getAttributes();
					flete.setSeleccion( Util.getSelected( (String)prop.get("tipo"), "forma-pago-flete.properties" ) );
					if( prop.containsKey("descripcion") )
						descFlete.setText( (String)prop.get("descripcion") );
				}
			}
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each document attribute is checked with existAttribute before use, so missing ones leave
	 * that field at its default.
	 */
	private void load(){
		try{
			if( docW.existAttribute("numero-referencia") ){
				nroRef.setText( docW.getAttribute("numero-referencia") );
			}
			if( docW.existAttribute("service") ){
				service.setSeleccion( Util.getSelected( docW.getAttribute("service"),
						 			  					"service.properties" ) );
			}
			if( docW.existAttribute("tipo-servicio") ){
				tpServicio.setSeleccion( Util.getSelected( docW.getAttribute("tipo-servicio"),
						 			  					   "tipo-servicio.properties" ) );
			}
			if( docW.existAttribute("cond-transporte") ){
				condTransp.setSeleccion( Util.getSelected( docW.getAttribute("cond-transporte"),
						 			  					   "cond-tran.properties" ) );
				nmCondTrans.setText( "(" + Util.getGlosa( docW.getAttribute("cond-transporte"),
				  						  				   "cond-tran-glosa.properties",
				  						  				   "#" ) + ")" );
			}
			if( docW.existContainer( "OpTransporte" ) ){
				AttrContainer atc = docW.getContainer( "OpTransporte" );
				Enumeration enm = atc.getItems();
				ContainerItem ci = (ContainerItem)enm.nextElement();
				Properties prop = ci.getAttributes();
				sentOp.setSeleccion( Util.getSelected( (String)prop.get("sentido-operacion"),
		  								  			   "sentido-operacion.properties" ) );
				nmSentOp.setText( "(" + Util.getGlosa( (String)prop.get("sentido-operacion"),
	  								  				   "sentido-operacion-glosa.properties",
	  								  				   "#" ) + ")" );
				// Unlike the BL branch of the public load, an absent or empty ship name leaves the
				// field as it is instead of overwriting it.
				if( prop.containsKey("nombre-nave") ){
					if( !prop.get("nombre-nave").equals("") )
						nmNave.setText( (String)prop.get("nombre-nave") );
				}
			}
			if( docW.existContainer( "Flete" ) ){
				AttrContainer atc = docW.getContainer( "Flete" );
				Enumeration enm = atc.getItems();
				ContainerItem ci = (ContainerItem)enm.nextElement();
				Properties prop = ci.getAttributes();
				flete.setSeleccion( Util.getSelected( (String)prop.get("tipo"), "forma-pago-flete.properties" ) );
				if( prop.containsKey("descripcion") ){
					descFlete.setText( (String) prop.get("descripcion") );
				}
			}
		}catch( Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The do-while runs exactly once and serves as a block that break can leave at the first empty
	 * required field. oblig records which field failed: 1 reference, 2 service type, 3 direction.
	 * Values written before the break stay on documento. For example, with the service type empty,
	 * the reference and service are already set when it stops.
	 */
	public int create(){
		ObjectFactory objFactory = new ObjectFactory();
		
		int oblig = 0,loop = 0,valid = 0;
        try{
            do{
                DocumentoType.OpTransporteType opTransTp = objFactory.createDocumentoTypeOpTransporteType();
                DocumentoType.OpTransporteType.OptransporteType optransTp = objFactory.createDocumentoTypeOpTransporteTypeOptransporteType();

                // For example, a reference of "   " trims to "", so oblig becomes 1, the loop
                // exits and valid stays 0.
                if( nroRef.getText().trim().equals("") ){//Obligatorio
                    oblig = 1;
                    break;
                }
                documento.setNumeroReferencia( nroRef.getText().trim() );

                // Optional fields are written only when non-empty, so an empty entry leaves
                // documento's existing value untouched.
                if( !service.getText().trim().equals("") )
                    documento.setService( service.getText().trim() );

                if( tpServicio.getText().trim().equals("") ){//Obligatorio
                    oblig = 2;
                    break;
                }

                documento.setTipoServicio( tpServicio.getText().trim() );

                if( !condTransp.getText().trim().equals("") )
                    documento.setCondTransporte( condTransp.getText().trim() );

                if ( sentOp.getText().trim().equals("" ) ){//Obligatorio
                    oblig = 3;
                    break;
                }
                optransTp.setSentidoOperacion( sentOp.getText().trim() );

                if( !nmNave.getText().trim().equals("") )
                    optransTp.setNombreNave( nmNave.getText().trim() );

                // A Flete element is built and attached only when a payment form is chosen; the
                // description is added only if it is non-empty.
                if( !flete.getText().trim().equals("") ){
                    DocumentoType.FleteType fleteTp = objFactory.createDocumentoTypeFleteType();
                    DocumentoType.FleteType.FormaPagoFleteType fpFlete = objFactory.createDocumentoTypeFleteTypeFormaPagoFleteType();
                    fpFlete.setTipo( flete.getText() );
                    if( !descFlete.getText().trim().equals("") )
                        fpFlete.setDescripcion( descFlete.getText().trim() );
                    fleteTp.setFormaPagoFlete( fpFlete );
                    documento.setFlete( fleteTp );
                }

                // The OpTransporte element is attached only after the direction check passes, so a
                // failed validation never sets it.
                opTransTp.setOptransporte( optransTp );
                documento.setOpTransporte( opTransTp );
                
                switch( id ){
					case 4: documento.setTipoAccion("M");break;
					case 5: documento.setTipoAccion("A");break;
					default: documento.setTipoAccion("I");break;
                }
                
                // Reached only if no break happened, so a return of 1 means all three required
                // fields were filled.
                valid = 1;
                loop = 1;
            }while( loop < 1 );
            // Shows one error dialog naming the first missing required field; the default case
            // cannot occur because oblig is only ever 0 to 3.
            if( oblig != 0 ){
            	MessageBox msnBox = new MessageBox( parent.getShell(),SWT.YES|SWT.ICON_ERROR );
    			msnBox.setText("SIDEMAR");
                switch( oblig ){
                    case 1:
                    	msnBox.setMessage( "Debe ingresar N° Referencia" );break;
                    case 2:
                    	msnBox.setMessage( "Debe ingresar Tipo Servicio" );break;
                    case 3:
                    	msnBox.setMessage( "Debe ingresar Sentido Operación" );break;
                    default:;
                }
                msnBox.open();
            }
		}catch(Exception e){
			// Any exception during building shows a generic error; valid is still 0 at that point
			// because it is set only as the last step in the loop.
			e.printStackTrace();
			MessageBox msnBox = new MessageBox( parent.getShell(),SWT.YES|SWT.ICON_ERROR );
			msnBox.setText("SIDEMAR");
			msnBox.setMessage( "Error en el ingreso de datos" );
			msnBox.open();
		}
		return valid;
	}
	
	/**
	 * Returns the direction list's text as shown, untrimmed, even if empty.
	 */
	public String getSentOp(){
		return sentOp.getText();
	}
	
}
