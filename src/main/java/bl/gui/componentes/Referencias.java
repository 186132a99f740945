/*
 * Keeps a table of document references inside a titled SWT group and writes it into a Documento.
 * Each row has eight columns: reference type, document type, number, issue date, issuer id value,
 * id type, issuer nation and issuer name. Rows come from the wrapped document (the private load at
 * start-up or the public load overload) or from modal add and modify dialogs, and eliminar removes
 * checked rows. Every dialog calls getForm, which rebuilds the shared form fields on the new
 * shell, so those fields always point at the widgets of the latest dialog. create checks each row
 * and fills the Documento's references, returning 1 on success, 2 on a bad row and 0 otherwise.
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

import locacion.inicio.Pais;

import maritimo.util.Campo;
import maritimo.util.Lista;
import maritimo.util.SWTCalendarDialog;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Referencias  
{
	private Composite parent;
	private Group comp;
	
	/**
	 * Position and size of the group, all zero, so the group starts with empty bounds.
	 * setPropiedades applies new bounds straight to the group and never updates these fields.
	 */
	private int x = 0;
	private int y = 0;
	private int l = 0;
	private int a = 0;
		
	/**
	 * Form widgets created by getForm for the dialog currently open. They are null until the first
	 * dialog, and they point at disposed controls once that dialog closes. isDatosRef and the
	 * dialog listeners depend on them.
	 */
	private Lista tpRef;
	private Lista tpDoc;
	private Campo manifiesto;
	private Campo fcEmisionMFTO;
	private Campo valorId;
	private Lista tpId;
	private Campo nacion;
	private Campo nombre;
	
	/**
	 * Target that create fills with the references in the table.
	 */
	private Documento documento;
	/**
	 * Only the values 2, 4, 5 and 7 make init preload rows from docW.
	 */
	private int id;
	/**
	 * Source wrapper read by the private load at start-up, which looks for its "Referencias"
	 * container.
	 */
	private documentWrapper docW;	
	/**
	 * Country picker of the latest getPais window, read by that window's Aceptar listener.
	 */
	private Pais pais;
	
	private Table grilla;
	private int campo;
	
	/* labels */
	private Label nmNacion;
	private String[] sms;
	private Label nmTpRef;
	
	/* imagen */
	private Image logo;
	
	/* fuentes */
	private Font fuente;
	/**
	 * The issuer-name column is the only column whose width changes. Seven columns at 90 plus 156
	 * come to 786 of the table's 790 pixels. The 138 width, used once enough rows exist, frees 18
	 * more pixels.
	 */
	private TableColumn tcNmEmisor;
	/**
	 * Font created and owned by this panel, unlike fuente, which is passed in and never disposed
	 * here.
	 */
	private Font fuenteForm;
	
    public Referencias(Composite parent, Documento documento, int id, documentWrapper docW, String[] sms, Image logo, Font fuente)  
    {
    	this.parent 	= parent;  
    	this.documento 	= documento;
    	this.id			= id;
    	this.docW		= docW;
    	this.sms		= sms;
    	this.logo		= logo;
    	
    	/* fuentes */
    	this.fuente		= fuente;
    	// Freed by the group's dispose listener in init, so it lives exactly as long as the group.
    	this.fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
    	
    	// init reads id, docW and both fonts, so it must run after every field above has been
    	// assigned.
    	init();  
    }
    
    /**
     * The parameters shadow the fields of the same names, so only the group's bounds change.
     */
    public void setPropiedades(int x, int y,int l,int a)
    {    	
    	comp.setBounds(new Rectangle(x, y, l, a));
    }
    
    private void init()   
    { 
    	// The group is the container for the buttons and the table, and it anchors the calendar
    	// dialog.
    	comp = new Group(parent, SWT.NONE);	  
    	comp.addListener(SWT.Dispose, e -> fuenteForm.dispose());
    	comp.setBounds(new Rectangle(x, y, l, a));
    	comp.setText("Referencias");
    	comp.setFont(fuente);
    	
    	Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);	    	
		agregar.setLocation(25, 20);
		agregar.setText("Agregar");
		agregar.setFont(fuenteForm);
		
		agregar.addListener(SWT.Selection, new Listener() 
	    {
            public void handleEvent(Event event) 
            {
                agregar();
            }
        });
		
		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);	    	
		modificar.setLocation(150, 20);
		modificar.setText("Modificar");
		modificar.setFont(fuenteForm);
		
		modificar.addListener(SWT.Selection, new Listener() 
	    {
            public void handleEvent(Event event) 
            {
                modificar();
            }
        });
		
		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);	    	
		eliminar.setLocation(275, 20);
		eliminar.setText("Eliminar");
		eliminar.setFont(fuenteForm);
		
		eliminar.addListener(SWT.Selection, new Listener() 
	    {
            public void handleEvent(Event event) 
            {
                eliminar();
            }
        });
	
		/* Creación del Grid */
	    grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
	    grilla.setBounds(10, 43, 790, 85);
	    grilla.setHeaderVisible(true);
	    grilla.setLinesVisible(true);	
	    grilla.setFont(fuenteForm);
	    
	    /* Solo una fila queda marcada: la seleccionada */
	    grilla.addSelectionListener(new SelectionListener() 
	    {
	    	TableItem selected = null;
	    	
			public void widgetDefaultSelected(SelectionEvent e){}
	
			// Selecting any row clears every check mark and then checks that row. This keeps the
			// chosen row in sync with the clicked one.
			public void widgetSelected(SelectionEvent e) 
			{
				selected = (TableItem)e.item;
				
				for (int i=0;i<grilla.getItemCount();i++) 
				{
					grilla.getItem(i).setChecked(false);
				}
				selected.setChecked(true);
			}
	     });
	    
		// These local columns shadow the form fields of the same names and only set headers. Their
		// creation order fixes the column indices 0 to 7 used by every method.
		TableColumn tpRef = new TableColumn(grilla,SWT.LEFT);
		tpRef.setText("Tp. Referencia");
		tpRef.setWidth(90);
		
		TableColumn tpDoc = new TableColumn(grilla,SWT.LEFT);
		tpDoc.setText("Tp. Documento");
		tpDoc.setWidth(90);
		
		TableColumn idMf = new TableColumn(grilla,SWT.LEFT);
		idMf.setText("Número");
		idMf.setWidth(90);
		
		TableColumn fcEm = new TableColumn(grilla,SWT.LEFT);
		fcEm.setText("Fc. Emisión");
		fcEm.setWidth(90);
		
		TableColumn vId = new TableColumn(grilla,SWT.LEFT);
		vId.setText("Valor Id. Emisor");
		vId.setWidth(90);
		
		TableColumn tpId = new TableColumn(grilla,SWT.LEFT);
		tpId.setText("Tp. Id. Emisor");
		tpId.setWidth(90);
		
		TableColumn nacion = new TableColumn(grilla,SWT.LEFT);
		nacion.setText("Nación Emisor");
		nacion.setWidth(90);
		
		tcNmEmisor = new TableColumn(grilla,SWT.LEFT);
		tcNmEmisor.setText("Nombre Emisor");
		tcNmEmisor.setWidth(156);
		
		// Only these id values preload the rows stored in docW. Any other value leaves the table
		// empty.
		if (id == 2 || id == 4 || id == 5 || id == 7) load();
    }    
             	
    /**
     * Only type, number and date are required, each checked after trimming. The issuer fields are
     * optional. The method reads the form fields, so it may only run while a getForm dialog is
     * open.
     */
    private boolean isDatosRef()
    {
    	if (!tpRef.getText().trim().equals("")
    			&& !manifiesto.getText().trim().equals("") 
    			&& !fcEmisionMFTO.getText().trim().equals("")) return true;
    	
    	return false;
    }
    
    /**
     * Decides whether adding or editing a row would repeat a reference. Any type other than REF
     * may appear only once, matched by type alone. REF may repeat, except that the pair REF + MFTO
     * may appear only once. REF with any other document type is never reported as a repeat. The
     * REF test ignores case, but the comparison against column 0 does not.
     */
    private boolean existeTpReferencia(String tpAccion, String tpRef, String tpDoc)
    {   			
		/* Verifica que el tipo de referencia sea unico */
    	if (!tpRef.toUpperCase().equals("REF"))  
		{		
        	// For any type other than REF, every row is compared by column 0 alone.
        	for (int i = 0; i < grilla.getItemCount(); i++) 
        	{    
        		TableItem item = grilla.getItem(i);
		    	
		    	// In "I" (insert) mode every row counts. In any other mode the checked row is
		    	// skipped, because that row is the one being edited. For example, editing a
		    	// checked MADRE row while keeping MADRE finds no clash.
		    	if (tpAccion.equals("I")) 
        		{
        			if (item.getText(0).equals(tpRef)) return true;
        		}
		    	else 
		    	{
		    		if (!item.getChecked())
		    		{
		    			if (item.getText(0).equals(tpRef)) return true;
		    		}
		    	}
	        }
			
			return false;
		}
		else
		{
			// For REF, only the pair REF plus MFTO is checked, against columns 0 and 1 together.
			if (tpDoc.toUpperCase().equals("MFTO")) 
			{
				for (int i = 0; i < grilla.getItemCount(); i++) 
	        	{    
	        		TableItem item = grilla.getItem(i);
			    	
			    	if (tpAccion.equals("I")) 
	        		{
	        			if (item.getText(0).equals(tpRef) && item.getText(1).equals(tpDoc)) return true;
	        		}
			    	else 
			    	{
			    		if (!item.getChecked())
			    		{
			    			if (item.getText(0).equals(tpRef) && item.getText(1).equals(tpDoc)) return true;
			    		}
			    	}
		        }
				
				return false;
			}
		}
		
		// Reached only for REF with a document type other than MFTO, which may repeat freely.
		return false;
    }
    
    /**
     * Opens a modal dialog that adds one row. Every call builds a new shell and new form widgets.
     */
    private void agregar()
    {
   	 	/* Shell principal */
   	 	final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
   	 	shell.setSize(370, 280);
   	 	shell.setText("Agregar Referencia");
    
   	 	// The shell is centred and its icon is set before getForm places the fields, so the
   	 	// buttons below share the same 370x280 shell.
   	 	Util.centraVentana(shell);
   	 	shell.setImage(logo);
   	 
   	 	// Replaces the shared form fields with widgets on this shell. The Agregar listener reads
   	 	// them when clicked.
   	 	getForm(shell);
   	 	
   	 	/* Definicion del boton agregar dentro del Shell */
	    Button action = new Button(shell, SWT.NONE);
	    action.setSize(80, 25);
	    action.setLocation(102, 215);
	    action.setText("Agregar");
	    action.setFont(fuenteForm);
		
	    /* Agrega el evento del boton agregar */
	    action.addListener(SWT.Selection, new Listener() 
	    {
            public void handleEvent(Event event) 
            {  
            	/* Verifica que se hayan ingresado los datos de la referencia */
            	if (isDatosRef()) 
    	   		{
            		/* Verifica que el tipo de referencia sea unico */
            		if (!existeTpReferencia("I", tpRef.getText(), tpDoc.getText()))
            		{
        	    		if (!Util.isFechaValida(fcEmisionMFTO.getText().trim(),"dd-MM-yyyy")) 
    	            	{   
        	     			MessageBox msnBox = new MessageBox(shell.getShell(), SWT.ICON_WARNING | SWT.YES);  
    	        			msnBox.setText("Referencias");   
    	        			msnBox.setMessage("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]");
    	        			msnBox.open();  
    	        		}
        	     		else 
        	     		{
        	     			// The id value is rejected only when the id type is RUT. With any
        	     			// other type the value is accepted without a check.
        	     			if (!Util.isRutValido(valorId.getText().trim()) && tpId.getText().trim().equals("RUT")) 
    	        			{
    	        				MessageBox msnBox = new MessageBox(shell.getShell(), SWT.ICON_WARNING | SWT.YES);  
    	        				msnBox.setText("Referencias");   
    	        				msnBox.setMessage("El Valor Id del Emisor es inválido");
    	        				msnBox.open();  
    	        			}
        	     			else
        	     			{        	     				
        	     				TableItem item = new TableItem(grilla, SWT.NONE);    
			             		
        	     				item.setText(0, tpRef.getText());
        	     				item.setText(1, tpDoc.getText());
        	     				item.setText(2, manifiesto.getText());  
			             		item.setText(3, fcEmisionMFTO.getText());
			             		
			             		item.setText(4, valorId.getText());
			             		// The id type is stored only when an id value was typed. Otherwise
			             		// column 5 stays empty, so a lone type selection is dropped.
			             		if (!valorId.getText().equals("")) item.setText(5, tpId.getText());
			             		
			             		item.setText(6, nacion.getText());
			             		item.setText(7, nombre.getText());
			             		
			             		// From four rows upward the name column narrows to 138; otherwise
			             		// it is 156.
			             		if(grilla.getItemCount() > 3) 
        	     				{
        	     					tcNmEmisor.setWidth(138);
        	     				}
        	     				else 
        	     				{
        	     					tcNmEmisor.setWidth(156);
        	     				}
			             		
			             		// The form is reset and then the shell is closed. Closing disposes
			             		// these widgets until the next getForm.
			             		tpRef.setSeleccion(0);
			             		tpDoc.setSeleccion(0);
			             		manifiesto.setText("");
			             		fcEmisionMFTO.setText("");
			             		
			             		valorId.setText("");    			             		
			             		tpId.setSeleccion(0);
			             		nacion.setText("");
			             		nombre.setText("");
			             		
			             		shell.close();
        	     			}
        	     		}         	     		
    	        	}   
            		else 
            		{
            			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);  
            			msnBox.setText("Referencias");   
        				msnBox.setMessage("El Tipo de Referencia debe ser Unico");
        				msnBox.open();
            		}    					
    	   		}
    		   	 else 
    		   	 {
    		   		 MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);  
    		   		 msnBox.setText("Referencias");   
    		   		 msnBox.setMessage("Debe ingresar datos de la Referencia");
    		   		 msnBox.open();
    		   	 }  
            }	
        });
		
		/* boton cancelar */
	    action = new Button(shell, SWT.NONE);
	    action.setSize(80, 25);
	    action.setLocation(188, 215);
	    action.setText("Cancelar");
	    action.setFont(fuenteForm);
		
	    /* Agrega el evento del boton cancelar */
	    action.addListener(SWT.Selection, new Listener() 
	    {
            public void handleEvent(Event event) 
            {  
            	 shell.close();
            }
        });
	    
	    // open does not block. The dialog's listeners run later from the application's event loop,
	    // and APPLICATION_MODAL keeps input away from other windows meanwhile.
	    shell.open();     
    }
		
    /**
     * The first pass counts checked rows. A dialog opens only when exactly one row is checked;
     * none or several produce a warning instead.
     */
    private void modificar()
    {		
    	if (grilla.getItemCount() > 0)
	    {
	    	int cont = 0;
    	
        	for(int i = 0; i < grilla.getItemCount(); i++)
        	{
        		TableItem tbi = grilla.getItem(i);
        		
        		if (tbi.getChecked()) cont++;
        	}
	    		    	
	    	if (cont == 1)
	    	{
	    		// The second pass finds the single checked row. Because cont is 1, at most one
	    		// dialog opens.
	    		for(int i = 0; i < grilla.getItemCount(); i++)
	            {
	                final TableItem tbi = grilla.getItem(i);
	                
	                if (tbi.getChecked())
	                {
	                	/* Shell principal */
	              	 	final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
	              	 	shell.setSize(370, 280);
	              	 	shell.setText("Modificar Referencia");
	               
	              	 	Util.centraVentana(shell);
	              	 	shell.setImage(logo);
	              	 
	              	 	getForm(shell);
	              	 	// Must follow getForm, because it writes the row's values into the widgets
	              	 	// that getForm has just created.
	              	 	setForm(tbi);
	              	 	
	              	 	/* Definicion del boton modificar dentro del Shell */
	        		    Button action = new Button(shell, SWT.NONE);
	        		    action.setSize(80, 25);
	        		    action.setLocation(102, 215);
	        		    action.setText("Modificar");
	        		    action.setFont(fuenteForm);
	        			
	        		    /* Agrega el evento del boton modificar */
	        		    action.addListener(SWT.Selection, new Listener() 
	        		    {
	                        public void handleEvent(Event event) 
	                        {   
	                        	/* Verifica que se hayan ingresado los datos de la referencia */
	                        	if (isDatosRef()) 
	                		   	{
	                        		/* Verifica que el tipo de referencia sea unico */
	                    			if (!existeTpReferencia("M", tpRef.getText(), tpDoc.getText()))
	                        		{
        	                        	if (!Util.isFechaValida(fcEmisionMFTO.getText().trim(),"dd-MM-yyyy")) 
        	    		            	{   
        	    		     				MessageBox msnBox = new MessageBox(shell.getShell(), SWT.ICON_WARNING | SWT.YES);  
        	    		        			msnBox.setText("Referencias");   
        	    		        			msnBox.setMessage("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]");
        	    		        			msnBox.open();  
        	    		        		}
        	    		     			else 
        	    		     			{   
        	    		     				if (!Util.isRutValido(valorId.getText().trim()) && tpId.getText().trim().equals("RUT")) 
           	        	        			{
           	        	        				MessageBox msnBox = new MessageBox(shell.getShell(), SWT.ICON_WARNING | SWT.YES);  
           	        	        				msnBox.setText("Referencias");   
           	        	        				msnBox.setMessage("El Valor Id del Emisor es inválido");
           	        	        				msnBox.open();  
           	        	        			}
           	        	     			else
           	        	     			{   
           	        	     				MessageBox msnBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);  
           	        	     				msnBox.setText("Modificar");
           	        	     				msnBox.setMessage("¿Está seguro de Modificar la Referencia?");
         
           	        	     				// Answering No returns without closing, so the dialog
           	        	     				// stays open for further edits.
           	        	     				if (msnBox.open() != SWT.YES) return;
           	        	     				
           	        	     				tbi.setText(0, tpRef.getText());
           	        	     				tbi.setText(1, tpDoc.getText());
           	        	     				tbi.setText(2, manifiesto.getText());  
           	        	     				tbi.setText(3, fcEmisionMFTO.getText());
           	        	     				
           	        	     				tbi.setText(4, valorId.getText());
           	        	     				// Unlike agregar, this clears column 5 when the id
           	        	     				// value is empty, so an old id type does not linger.
           	        	     				if (!valorId.getText().equals("")) 
           	        	     					tbi.setText(5, tpId.getText());  
           	        	     				else
           	        	     					tbi.setText(5, "");  
           	        	     				
           	        	     				tbi.setText(6, nacion.getText());
           	        	     				tbi.setText(7, nombre.getText());
           	        	     				
           	        	     				shell.close();
           	        	     			}
        	    		     		}   
	                			}
	                			else 
	                    		{        	                				
	                    			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);  
	                    			msnBox.setText("Referencias");   
	                 				msnBox.setMessage("El Tipo de Referencia debe ser Unico");
	                 				msnBox.open();  
	                 				
	                    		}          						
	                		}
	                		else 
	                		{
	                			// Same required-data rule as agregar; the row is left untouched.
	                			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);  
	                			msnBox.setText("Referencias");   
	                			msnBox.setMessage("Debe ingresar datos de la Referencia");
	                			msnBox.open();  
		               		}   
	                        	
	                    }	
	        		});
	        		
	        		/* boton cancelar */
	        	    action = new Button(shell, SWT.NONE);
	        	    action.setSize(80, 25);
	        	    action.setLocation(188, 215);
	        	    action.setText("Cancelar");
	        	    action.setFont(fuenteForm);
	        		
	        	    /* Agrega el evento del boton cancelar */
	        	    action.addListener(SWT.Selection, new Listener() 
	        	    {
	                    public void handleEvent(Event event) 
	                    {  
	                    	 shell.close();
	                    }
	                });
	                
	                shell.open();     
	                }
	    		}  
	    	}
	    	else
	    	{
	    		// Several checked rows and no checked rows get different messages. An empty table
	    		// is handled by the outer else.
	    		if (cont > 1)
	    		{
	    			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);  
	    			msnBox.setText("Referencias");   
	    			msnBox.setMessage("Debe seleccionar sólo una Referencia");
	    			msnBox.open();              		
	            }
	            else
	            {
	            	if (cont < 1)
	            	{
	            		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);  
	            		msnBox.setText("Referencias");   
	            		msnBox.setMessage("Debe seleccionar una Referencia");
	            	    msnBox.open(); 
	            	}         		
	            }
	    	}
	    }
	    else
	    {
	    	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);  
	    	msnBox.setText("Referencias");   
	    	msnBox.setMessage("Debe ingresar Referencias");
	    		            	 				
	    	msnBox.open();  
	    }
    }
    
    /**
     * Deletes every checked row, asking for confirmation for each one, and shows a warning if none
     * is checked.
     */
    private void eliminar()
    {	
    	int cont = 0;
    	
        if (grilla.getItemCount() != 0) 
        {
            // Walks from last to first, because disposing a row shifts the indices of later rows.
            // Going backwards keeps the indices still to visit valid.
            for(int i = grilla.getItemCount() - 1; i >= 0; i--)
            {
                TableItem tbi = grilla.getItem(i);
                
                if (tbi.getChecked())
                {  
                	// Counted before the confirmation, so answering No still counts as a selection
                	// and suppresses the warning below.
                	cont++;
                	
                    MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);  
                    msnBox.setText("Referencias");   
                    msnBox.setMessage("¿Está seguro de Eliminar la Referencia [ " + tbi.getText(0) + " ]?");
                    
                    if(msnBox.open() == SWT.YES) 
                    {
                        tbi.dispose();
                        
                        // The width is recomputed after each removal, using the same threshold of
                        // more than three rows as agregar.
                        if(grilla.getItemCount() > 3) 
        				{
        					tcNmEmisor.setWidth(138);
        				}
        				else 
        				{
        					tcNmEmisor.setWidth(156);
        				}
                    }                  
                }
            }
        }
        
        if (cont == 0)
        {
        	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);  
        	msnBox.setText("Referencias");   
        	msnBox.setMessage("Debe seleccionar una Referencia");
        	msnBox.open();  
        }
    }  
                
    /**
     * Builds the shared form on the given shell and assigns the fields tpRef, tpDoc, manifiesto,
     * fcEmisionMFTO, valorId, tpId, nacion, nmNacion, nombre and nmTpRef. Both dialogs call it
     * before reading or writing any of them.
     */
    private void getForm(final Shell shell)
    {
    	// Each Lista gets its choices from a properties file through Util.getListado. setForm maps
    	// row text back to an index using the same files.
    	tpRef = new Lista(shell, Util.getListado("tipo-ref-bl.properties")); 
        tpRef.setPropiedades(10, 20, 90, 255); 
        tpRef.setEtiqueta("Tp. Referencia"); 
        
        tpDoc = new Lista(shell, Util.getListado("tipo-doc-bl.properties")); 
        tpDoc.setPropiedades(10, 45, 90, 255); 
        tpDoc.setEtiqueta("Tp. Documento"); 
        
        // Switches the hint next to the number between "(Aceptación)" for MFTO and "(Referencia)"
        // for anything else. It reads nmTpRef, which is assigned below before any user selection
        // can fire this.
        tpDoc.getLista().addListener(SWT.Selection, new Listener() 
        {
			public void handleEvent(Event event) 
			{
				if (tpDoc.getText().equals("MFTO")) 
				{
					nmTpRef.setText("(Aceptación)");
				}
				else 
				{
					nmTpRef.setText("(Referencia)");
				}
			}            
        }); 
        
        manifiesto = new Campo(shell); 
        manifiesto.setPropiedades(10, 70, 90, 255); 
        manifiesto.setEtiqueta("Número");
        manifiesto.getCaja().setTextLimit(35);
        
        nmTpRef = new Label(shell, SWT.NONE);
        nmTpRef.setBounds(205, 70, 100, 20);
        
        // Sets the initial hint from the list's default selection, so the label is right before
        // the user changes anything.
        if (tpDoc.getText().equals("MFTO")) 
		{
        	nmTpRef.setText("(Aceptación)");
		}
		else 
		{
			nmTpRef.setText("(Referencia)");
		}
        
        fcEmisionMFTO = new Campo(shell); 
        fcEmisionMFTO.setPropiedades(10, 95, 90, 232); 
        fcEmisionMFTO.setEtiqueta("Fc. Emisión");
        // Ten characters is exactly the length of a dd-MM-yyyy date.
        fcEmisionMFTO.getCaja().setTextLimit(10);
        
        Button c1 = new Button(shell, SWT.NONE);	    	
        c1.setSize(20, 20);	    	
        c1.setLocation(335, 93);	    	
        // The image path is relative to the working directory. The image is disposed together with
        // the shell, so each dialog frees its own copy.
        c1.setImage(new Image(shell.getDisplay(), "src/img/calendar3.jpg"));
        shell.addListener(SWT.Dispose, e -> c1.getImage().dispose());
        
        c1.addListener(SWT.Selection, new Listener() 
        {
            public void handleEvent(Event event) 
            {
            	getCalendario(2);
            }
        });
        
        valorId = new Campo(shell); 
        valorId.setPropiedades(10, 120, 90, 185); 
        valorId.setEtiqueta("Valor Id. Emisor");
        valorId.getCaja().setTextLimit(255);
        
        tpId = new Lista(shell, Util.getListado("tipo-id-bl.properties")); 
        // The id type list sits beside valorId with no label of its own.
        tpId.setPropiedades(285, 120, 0, 70);                
        
        nacion = new Campo(shell); 
        nacion.setPropiedades(10, 145, 90, 40); 
        nacion.setEtiqueta("Nación Emisor");
        nacion.getCaja().setTextLimit(2);
        
        Button buscar = new Button(shell, SWT.NONE);
        buscar.setSize(40, 20);
        buscar.setLocation(143, 142);
        buscar.setText("Buscar");	        
        buscar.setFont(fuenteForm);
        
        buscar.addListener(SWT.Selection, new Listener() 
        {
            public void handleEvent(Event event) 
            {	
            	// Turns the typed nation code into an index of paises.properties using the "-"
            	// separator, and opens the picker preselected on it.
            	getPais(shell.getDisplay(), locacion.util.Util.getSelected(nacion.getText(), "paises.properties", "-"));
            }
        });
        
        nmNacion = new Label(shell, SWT.NONE);
        nmNacion.setBounds(190, 145, 140, 20);
        nmNacion.setFont(fuenteForm);
        
        nombre = new Campo(shell);
        nombre.setPropiedades(10, 170, 90, 255);
        nombre.setEtiqueta("Nombre Emisor");
        nombre.getCaja().setTextLimit(255);
    }

    /**
     * Copies one row's eight columns back into the form. The three lists are selected by looking
     * up their text in the same properties files that filled them.
     */
    private void setForm(TableItem tbi)
    {
    	tpRef.setSeleccion(Util.getSelected(tbi.getText(0), "tipo-ref-bl.properties"));
    	tpDoc.setSeleccion(Util.getSelected(tbi.getText(1), "tipo-doc-bl.properties"));
    	
    	manifiesto.setText(tbi.getText(2));
    	fcEmisionMFTO.setText(tbi.getText(3));
    	    
    	valorId.setText(tbi.getText(4));
    	tpId.setSeleccion(Util.getSelected(tbi.getText(5), "tipo-id-bl.properties"));
    	
    	nacion.setText(tbi.getText(6));
    	
    	// Shows the nation's name in parentheses, or "(DESCONOCIDO)" when Pais returns a blank
    	// name for the code.
    	if (!Pais.getNMPais(tbi.getText(6)).trim().equals("")) 
    	{
    		nmNacion.setText("(" + Pais.getNMPais(tbi.getText(6)) + ")");
    	}
    	else 
    	{
    		nmNacion.setText("(DESCONOCIDO)");
    	}
    	
    	nombre.setText(tbi.getText(7));    	
    }
    
    /**
     * Opens a calendar over the group, preset with the current date text when there is one. On
     * return, only the first ten characters of the result are kept, matching the dd-MM-yyyy
     * length. A null result leaves the field unchanged.
     */
    private void getCalendario(int tpFecha)
	{
		SWTCalendarDialog cal = new SWTCalendarDialog(comp);
		
		if (!fcEmisionMFTO.getText().equals("")) cal.setFecha(fcEmisionMFTO.getText());
		
		cal.open();
		
		if (cal.getCalendar() !=null) 
		{
			// The field is made editable before it receives the chosen date.
			fcEmisionMFTO.setEditable(true);
			fcEmisionMFTO.setText(cal.getCalendar().substring(0,10));
		}
	}

    /**
     * Modal picker for a nation. Each call builds a new Pais, preselected on the given index, and
     * stores it in the pais field.
     */
    private void getPais(Display display, final int select)
	{
		final Shell shell = new Shell(display, SWT.CLOSE | SWT.APPLICATION_MODAL);
		
		shell.setSize(300, 150);
		shell.setText("Búsqueda de Nación");
		Util.centraVentana(shell);
		
		// The icon is loaded fresh for each window and disposed together with the shell.
		shell.setImage(new Image(display, "src/img/logo_ventana_smdt_16px.gif"));
		shell.addListener(SWT.Dispose, e -> shell.getImage().dispose());
	
		pais = new Pais (shell, "del Emisor");
		pais.setCDPais(select);
		
		Button seleccionar = new Button(shell, SWT.NONE);
	    seleccionar.setSize(80, 25);
	    seleccionar.setLocation(67, 90);
	    seleccionar.setText("Aceptar");
	    seleccionar.setFont(fuenteForm);
	    	
	    seleccionar.addListener(SWT.Selection, new Listener() 
	    {
			public void handleEvent(Event event) 
			{
				// Copies the picked code and name into the form of the dialog that opened this
				// window. Cerrar leaves the form unchanged.
				nacion.setText(pais.getCDPais());
				nmNacion.setText("(" + pais.getNMPais() + ")");
				        				                                
				shell.close();
			}
		});
	    	
	    Button cerrar = new Button(shell, SWT.NONE);
	    cerrar.setSize(80, 25);
	    cerrar.setLocation(153, 90);
	    cerrar.setText("Cerrar");
	    cerrar.setFont(fuenteForm);
	    	
	    cerrar.addListener(SWT.Selection, new Listener() 
	    {
			public void handleEvent(Event event) 
			{
				shell.close();
			}
		});

	    shell.open();
	}
	
    /**
     * Appends one row that describes docW itself under tipoRef. It returns 0, after an error
     * message, when existeTpReferencia reports tipoRef as a repeat, and 1 otherwise.
     */
    public int load(String tipoRef, documentWrapper docW, String tpDoc, String fcCreacion, String cambiaREF)
    {
    	int valid = 1;
    		
    	try  
        {
    		/* Verifica que el tipo de referencia sea unico */
    		if (!existeTpReferencia("I", tipoRef, tpDoc))
    		{
    			/* Si es un bl con tipo de referencia = MADRE */
    			if (tipoRef.equals("MADRE") && tpDoc.equals("BL") && cambiaREF.equals("S"))
        		{    			
    				/* Si existe la Referencia [Referencia] */
        			if (docW.existContainer("Referencias"))
        			{
        				AttrContainer atc = docW.getContainer("Referencias");
            			Enumeration enm = atc.getItems();
            			
            			while(enm.hasMoreElements())
                        {
            				ContainerItem ci = (ContainerItem)enm.nextElement();
                        	Properties prop  = ci.getAttributes();
                        	
                        	if (prop.get("tipo-referencia").equals("REF") && prop.get("tipo-documento").equals("MFTO"))
            				{
	                           	/* Si existe una referencia tipo "REF" */
	                           	for (int i = 0; i < grilla.getItemCount(); i++) 
	                        	{    
	                        		// Disposing shifts the remaining rows, so the loop breaks
	                        		// right after removing the first REF row, whatever its
	                        		// document type.
	                        		TableItem item = grilla.getItems()[i];
	                        		
	                        		if (item.getText(0).toUpperCase().equals("REF")) 
	                        		{
	                        			item.dispose();
	                        			break;
	                        		}
	                        	}
	                           	
	                           	/* La agrega al final de la grilla */
	                        	TableItem item = new TableItem(grilla, SWT.NONE);
	                        	
	                        	// The copied reference is appended at the end. Only its optional
	                        	// attributes that are present and non-empty fill their columns.
	                        	item.setText(0, "REF");
	                        	item.setText(1, "MFTO");
	                        	
	                        	if (prop.containsKey("numero") && !prop.get("numero").equals("")) 
	                        		item.setText(2, (String)prop.get("numero"));	                        	
	                        	
	                        	if (prop.containsKey("fecha") && !prop.get("fecha").equals("")) 
	                        		item.setText(3, (String)prop.get("fecha"));	                        	
	                        	
	                        	if (prop.containsKey("valor-id-emisor") && !prop.get("valor-id-emisor").equals("")) 
	                        		item.setText(4, (String)prop.get("valor-id-emisor"));	                        	
	                        	
	                        	if (prop.containsKey("tipo-id-emisor") && !prop.get("tipo-id-emisor").equals("")) 
	                        		item.setText(5, (String)prop.get("tipo-id-emisor"));	                        	
	                        	
	                        	if (prop.containsKey("nac-id-emisor") && !prop.get("nac-id-emisor").equals("")) 
	                        		item.setText(6, (String)prop.get("nac-id-emisor"));	                        	
	                        	
	                        	if (prop.containsKey("emisor") && !prop.get("emisor").equals("")) 
	                        		item.setText(7, (String)prop.get("emisor"));
	                        	
	        					// Only the first matching REF plus MFTO entry is copied.
	        					break;
            				}
                        }
        			}
        		}
    			
    			/* Agrega la referencia a la lista */
	    		TableItem item = new TableItem(grilla, SWT.NONE);
	     		
	     		/* obtiene atributos del bl */
				item.setText(0, tipoRef);
				// Column 1 takes docW's own type, not the tpDoc argument that was used for the
				// uniqueness check.
				item.setText(1, docW.getDocType());		
				
				if (docW.existAttribute("nro-aceptacion"))
				{
					item.setText(2, docW.getAttribute("nro-aceptacion"));
				}
				
				// Longer creation values are cut to their first 16 characters. For example, a
				// 19-character value keeps characters 0 to 15.
				if (fcCreacion.length() > 16) 
	     		{
	     			item.setText(3, fcCreacion.substring(0,16));	
	     		}
				else
				{
					item.setText(3, fcCreacion);	
				}
				
				/* Si existe el contenedor Participaciones */
				if (docW.existContainer("Participaciones"))
    			{
    				AttrContainer atc = docW.getContainer("Participaciones");
    				Enumeration enm = atc.getItems();
					
					while(enm.hasMoreElements())
                    {
						ContainerItem ci = (ContainerItem)enm.nextElement();
	           			Properties prop = ci.getAttributes();
	           			
	           			// The first participation named EMI supplies the issuer columns 4 to 7.
	           			// Later participations are ignored.
	           			if (prop.get("nombre").equals("EMI"))
	           			{
	           				if (prop.containsKey("valor-id") && !prop.get("valor-id").equals(""))
	           					item.setText(4, (String)prop.get("valor-id"));	                        	
                        	
	           				if (prop.containsKey("tipo-id") && !prop.get("tipo-id").equals("")) 
                        		item.setText(5, (String)prop.get("tipo-id"));
                        	
                        	if (prop.containsKey("nacion-id") && !prop.get("nacion-id").equals("")) 
                        		item.setText(6, (String)prop.get("nacion-id"));                        	
                        	                        	
                        	if (prop.containsKey("nombres") && !prop.get("nombres").equals("")) item.setText(7, (String)prop.get("nombres"));                                  			
	                			                        	
                        	break;
	           			}
                    }
    			}				
				
				grilla.setItemCount(grilla.getItemCount()); 
				
				// With two or more rows the name column narrows to 138.
				if (grilla.getItemCount() < 2)
				{
					tcNmEmisor.setWidth(156);
				}
				else
				{
					tcNmEmisor.setWidth(138);
				}
    		}
    		else 
    		{
    			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);  
				msnBox.setText("Referencias");   
				msnBox.setMessage("El Tipo de Referencia " + tipoRef + " debe ser único");
				msnBox.open();
				
				valid = 0;
    		}
        }
        catch ( Exception e )
        {
        	e.printStackTrace();
        }
    	
    	return valid;
    }
    
    /**
     * Fills the table from docW's Referencias container at start-up, one row per item, in
     * enumeration order.
     */
    private void load()
    {   	
    	try  
        {
    		/* Si existe la Referencia [Referencia] */
			if (docW.existContainer("Referencias"))
			{
				AttrContainer atc = docW.getContainer("Referencias");
    			Enumeration enm = atc.getItems();
    			
    			while(enm.hasMoreElements())
                {
    				ContainerItem ci = (ContainerItem)enm.nextElement();
                	Properties prop  = ci.getAttributes();
                	
                	/* Verifica que el tipo de referencia sea unico */
            		if (!existeTpReferencia("I", (String)prop.get("tipo-referencia"), (String)prop.get("tipo-documento")))
            		{
            			/* Agrega las referencias a la lista */
	                	TableItem item = new TableItem(grilla, SWT.NONE);
	                	
	                	// These four columns are set without a null check. A missing attribute
	                	// makes setText throw, and the catch below only prints the error, keeping
	                	// the rows added before it.
	                	item.setText(0, (String)prop.get("tipo-referencia"));
	                	item.setText(1, (String)prop.get("tipo-documento"));	                        	
	                	item.setText(2, (String)prop.get("numero"));
	                	item.setText(3, (String)prop.get("fecha"));	                        	
	                	
	                	// The optional issuer columns are filled only when the attribute exists
	                	// and is non-empty, so missing ones stay as empty strings.
	                	if (prop.get("valor-id-emisor") != null && !prop.get("valor-id-emisor").equals("")) 
	                		item.setText(4, (String)prop.get("valor-id-emisor"));	                        	
	                	
	                	if (prop.get("tipo-id-emisor") != null && !prop.get("tipo-id-emisor").equals("")) 
	                		item.setText(5, (String)prop.get("tipo-id-emisor"));	                        	
	                	
	                	if (prop.get("nac-id-emisor") != null && !prop.get("nac-id-emisor").equals("")) 
	                		item.setText(6, (String)prop.get("nac-id-emisor"));	                        	
	                	
	                	if (prop.get("emisor") != null && !prop.get("emisor").equals("")) 
	                		item.setText(7, (String)prop.get("emisor"));
	                	
	                	grilla.setItemCount(grilla.getItemCount()); 
						
	                	// Width rule as in the public load: with two or more rows the name column
	                	// narrows to 138.
	                	if (grilla.getItemCount() < 2)
	    				{
	    					tcNmEmisor.setWidth(156);
	    				}
	    				else
	    				{
	    					tcNmEmisor.setWidth(138);
	    				}
            		}
            		else
            		{
            			// Tipo de referencia repetido: se descartan todas las referencias cargadas
            			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);  
            			msnBox.setText("Referencias");   
            			msnBox.setMessage("BL Inválido. El valor del tag <tipo-referencia> debe ser único. Los datos de <Referencias> no serán cargados");
            			msnBox.open();
            			
            			Util.cleanGrilla(grilla);
            			
            			break;
            		}
                }
			}
        }
        catch ( Exception e )
        {
        	e.printStackTrace();
        }	
    }
    
    /**
     * Builds a new ReferenciasType from every row and stores it in documento only when all rows
     * pass. It returns 1 on success, 2 at the first row with a bad date or a bad RUT, and 0 for an
     * empty table or an exception.
     */
    public int create()
    {
    	ObjectFactory objFactory = new ObjectFactory();
    	int valid = 0;
    	
    	try  
        {
    		DocumentoType.ReferenciasType refsTp = objFactory.createDocumentoTypeReferenciasType();    			
    		// This first instance is replaced by a new object on every loop pass, so each row is
    		// added as its own object.
    		DocumentoType.ReferenciasType.ReferenciaType refTp = 
    						objFactory.createDocumentoTypeReferenciasTypeReferenciaType();
    	
        	if(grilla.getItemCount() > 0)
            {
                for(int i = 0; i < grilla.getItemCount(); i++)
                {
		    		TableItem item = grilla.getItem(i);
		            
		    		refTp = objFactory.createDocumentoTypeReferenciasTypeReferenciaType();   
		    		
		    		refTp.setTipoReferencia(item.getText(0).trim());
		    		refTp.setTipoDocumento(item.getText(1).trim());		    		
	    	    	refTp.setNumero(item.getText(2).trim());	
	    	    	
	    	    	// Dates are checked again here because rows that came from load were never
	    	    	// checked against dd-MM-yyyy.
	    	    	if (!Util.isFechaValida(item.getText(3).trim(),"dd-MM-yyyy")) 
	    	    	{
	    	    		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);  
	    				msnBox.setText("Referencias");   
	    				msnBox.setMessage("El formato de la Fecha en la Referencia " + item.getText(0).trim() 
	    						+ " es inválido. Debe ser [dd-MM-aaaa]");
	    				msnBox.open();
	    				
	    				valid = 2;
	    				// Breaking leaves valid at 2, which skips setReferencias. documento keeps
	    				// its earlier references.
	    				break;
	    			}     	    	
	    	    	
	    			refTp.setFecha(item.getText(3).trim());
	    			
	    			// A non-empty id value is written unless the type is RUT and the value fails
	    			// the RUT check; in that case the whole create stops with 2.
	    			if (!item.getText(4).trim().equals("")) 
	    			{
	    				if (Util.isRutValido(item.getText(4).trim()) && item.getText(5).trim().equals("RUT")) 
		    			{
	    					refTp.setValorIdEmisor(item.getText(4).trim());
		    			}
		    			else 
		    			{
		    				if (item.getText(5).trim().equals("RUT")) 
			    			{
		    					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);  
				    			msnBox.setText("Referencias");   
				    			msnBox.setMessage("El valor del RUT en la Referencia " + item.getText(0).trim() 
				    											+ " es inválido");
				    			msnBox.open();
				    			
				    			valid = 2;
				    			break;
			    			}
		    				
		    				refTp.setValorIdEmisor(item.getText(4).trim());
		    			}
	    			}
	    			
	    			// Optional fields are set only when non-blank, so empty columns leave the
	    			// matching elements unset.
	    			if (!item.getText(5).trim().equals("")) refTp.setTipoIdEmisor(item.getText(5).trim());
	    			if (!item.getText(6).trim().equals("")) refTp.setNacIdEmisor(item.getText(6).trim());
	    			if (!item.getText(7).trim().equals("")) refTp.setEmisor(item.getText(7).trim());
	    				    			
	    			refsTp.getReferencia().add(refTp);
                }
                
                // valid is still 0 only when no row broke out of the loop, so documento is updated
                // only in that case.
                if (valid == 0) 
                {
                	documento.setReferencias(refsTp);
                	valid = 1;
                }
            }
            else
            {
            	// An empty table is refused with a message and returns 0, leaving documento
            	// unchanged.
            	MessageBox msnBox = new MessageBox(comp.getShell(), SWT.ICON_ERROR | SWT.YES);  
    			msnBox.setText("Referencias");   
    			msnBox.setMessage("Debe ingresar Referencias");
    			msnBox.open();
            }
        }
        catch ( Exception e )
        {
        	// Any exception shows a generic error and returns 0, because valid becomes 1 only
        	// after setReferencias succeeds.
        	e.printStackTrace();
        	
        	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);  
			msnBox.setText("Referencias");   
			msnBox.setMessage("Error en el ingreso de datos");	    			
			msnBox.open();
        }
    	
    	return valid;
    }
    
    /**
     * Counts rows whose type is REF, ignoring case.
     */
    public int contREF()
    {
    	int contREF = 0;
    	
    	/* Cuenta las referencias tipo "REF" */
	   	for (int i = 0; i < grilla.getItemCount(); i++) 
		{    
			TableItem item = grilla.getItems()[i];
			
			// Rows are matched on column 0 alone, so REF rows with any document type count.
			if (item.getText(0).toUpperCase().equals("REF"))  
			{
				contREF++;
			} 
		}
	   	
	   	return contREF;
    }
}
