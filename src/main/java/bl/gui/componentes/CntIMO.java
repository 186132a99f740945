/*
 * Maintains an SWT group holding a checkable table of CntIMO rows (container number, class,
 * number) and builds the matching schema object from it. actionForm opens a modal form shell,
 * built by form and filled by setForm in modify mode. Its Aceptar button calls insertAction, which
 * validates the fields and dispatches to agregar or modificar, then re-sorts the table with
 * grillaSort. eliminar removes checked rows after confirmation. load fills rows from a parsed
 * container, and create turns the rows of one container back into a CntIMOType. The form fields
 * and the selected row tbItem are shared between these methods.
 */
package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;

import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import maritimo.util.Campo;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CntIMO
{
	// variables globales
	private Composite parent;							//	Parent del composite
			
	/**
	 * x, y, width and height stay 0, so init gives the group empty bounds until setPropiedades is
	 * called.
	 */
	private int x	  	   = 0;							//  X del composite
	private int y   	   = 0;							//  Y del composite
	private int width      = 0;							//  Width del composite
	private int height     = 0;							//  Height del composite
    
    /**
     * Starts hidden and is shown by load or by the form's Aceptar button.
     */
    private Group composite;								//	Objeto Composite
    private Table grilla;
    /**
     * nCont, clase and numero are replaced on every form call and refer to the widgets of the most
     * recent form shell.
     */
    private Campo nCont;
    private Campo clase;
    private Campo numero;
    /**
     * Row chosen in the modify path of actionForm; setForm reads it and modificar writes the
     * edited values back into it.
     */
    private TableItem tbItem;
    private Image logo;
    private Font fuente;
    private Color colorI;
    private Color colorC;
    /**
     * Its width is toggled between 166 (fewer than 3 rows) and 148 (3 or more); 45 + 145 + 166 =
     * 356 fits inside the 360-pixel table.
     */
    private TableColumn tcNumero;
    private Font fuenteForm;
    
    public CntIMO( Composite parent, Image logo, Font fuente, Color colorI, Color colorC )
    {   
    	this.parent = parent;
    	this.logo = logo;
    	this.fuente = fuente;
    	this.colorI = colorI;
    	this.colorC = colorC;
    	
    	// Created before init because init registers its disposal and assigns it to the links and
    	// the table.
    	fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
    	
        init();
    }
    
    /**
     * Must be called after the constructor, since the group is created in init.
     */
    public void setPropiedades( int x, int y, int width, int height )
    {
        composite.setBounds(new Rectangle( x, y, width, height ));
    }  
    
    /**
     * Returns the live table itself, so callers see and change the same rows.
     */
    public Table getCntIMO() {
		return grilla;
	}

    /** Crea el grupo con los enlaces de acción y la grilla de CntIMO. */
    private void init()
    {
    	composite = new Group( parent, SWT.NONE );
    	// fuenteForm belongs to this class and is released together with the group.
    	composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
        composite.setBounds(new Rectangle( x, y, width, height ));
        composite.setText("CntIMO");
        composite.setFont(fuente);
        composite.setVisible( false );
        
        Link link = new Link(composite, SWT.NONE);
		link.setSize(50,20);
		link.setLocation(10, 20);
        link.setText("<a>Modificar</a>");
        link.setFont(fuenteForm);
        link.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// An empty container number is passed, but setForm later overwrites nCont with the
				// selected row's value.
				actionForm("", "mod");
			}
		});  
        
        link = new Link(composite, SWT.NONE);
		link.setSize(50,20);
		link.setLocation(60, 20);
        link.setText("<a>Eliminar</a>");
        link.setFont(fuenteForm);
        link.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				eliminar();
			}
		});  
        
        // SWT.CHECK makes the checkboxes, not the highlight, the selection used by modify and
        // delete.
        grilla = new Table(composite, SWT.CHECK | SWT.BORDER);		    
        grilla.setBounds(10, 40, 360, 68);
        grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);
        
        TableColumn tc = new TableColumn(grilla, SWT.LEFT);
        tc.setText("C");
        tc.setWidth(45);
		
        tc = new TableColumn(grilla, SWT.LEFT);
        tc.setText("Clase");
        tc.setWidth(145);
		
        tcNumero = new TableColumn(grilla, SWT.LEFT);
        tcNumero.setText("Número");
        tcNumero.setWidth(166);
    }
    
    /**
     * "agr" opens a form prefilled with nroCont; any other action is handled as modify, which
     * needs exactly one checked row. In the error paths the shell is disposed without being
     * opened.
     */
    public void actionForm(final String nroCont, final String action)
    {   
		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
        shell.setSize(320, 180);
        Util.centraVentana( shell );
        shell.setImage(logo);
        shell.setText("Ingrese datos del CntIMO");
         
        Button b = new Button(shell, SWT.NONE);
    	b.setSize(80, 25);
    	b.setLocation(77, 115);
    	b.setText("Aceptar");
        b.setFont(fuenteForm);
    	b.addListener(SWT.Selection, new Listener()
    	{   public void handleEvent(Event event)
    		{
    			// The group becomes visible before validation, even if insertAction then rejects
    			// the input.
    			composite.setVisible(true);
    			insertAction(shell, action);
    		}
    	});
        
        b = new Button(shell, SWT.NONE);
    	b.setSize(80, 25);
    	b.setLocation(163, 115);
    	b.setText("Cancelar");
        b.setFont(fuenteForm);
    	b.addListener(SWT.Selection, new Listener()
    	{   public void handleEvent(Event event)
    		{   shell.close(); }
    	});
    	
		if (action.equals("agr"))
		{	shell.setText("Agregar CntIMO");
			form(shell, nroCont);
			shell.open();
		}
		else
		{	shell.setText("Modificar CntIMO");
			// Checked rows are counted first: exactly one opens the form, none or several show a
			// warning. For example, two checked rows give "Debe seleccionar sólo un CntIMO".
			if (grilla.getItemCount() > 0)
			{   int cont = 0;
				for (int i = 0; i < grilla.getItemCount(); i++) 
				{	TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked()) cont++;
				}
				if (cont == 1)
				{	for (int i = 0; i < grilla.getItemCount(); i++) 
					{	tbItem = grilla.getItem(i);
    					if (tbItem.getChecked()) 
    					{   
    						form(shell, nroCont);
    						setForm();
    						break;
    					} 
					}
					shell.open();
					return;
				}
				else if (cont < 1)
				{	MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("CntIMO");
					msnBox.setMessage("Debe seleccionar un CntIMO");
					msnBox.open();
					shell.dispose();
					return;
				}
				else if (cont > 1)
				{	MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("CntIMO");
					msnBox.setMessage("Debe seleccionar sólo un CntIMO");
					msnBox.open();
					shell.dispose();
				}
				return;
			}
			// An empty table gives the same warning as having no row checked.
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("CntIMO");
			msnBox.setMessage("Debe seleccionar un CntIMO");
			msnBox.open();
			shell.dispose();
		}   	
    }
    
    /**
     * Lays the three labelled fields 25 pixels apart on the form shell. The container number is
     * read-only, and the text limits are 15, 4 and 8 characters.
     */
    private void form(Composite comp, String nroCont)
    {
    	nCont = new Campo(comp);
    	nCont.setPropiedades(10, 20, 80, 210);
    	nCont.setEtiqueta("N\u00b0 Cont.");
        nCont.setText(nroCont);
        nCont.setEditable(false);
        nCont.getCaja().setTextLimit(15);
        
        clase = new Campo(comp);
        clase.setPropiedades(10, 45, 80, 210);
        clase.setEtiqueta("Clase");
        clase.getCaja().setTextLimit(4);
        
        numero = new Campo(comp);
        numero.setPropiedades(10, 70, 80, 210);
        numero.setEtiqueta("Número");
        numero.getCaja().setTextLimit(8);
    }
    
    private void insertAction(Shell shell, String action)
    {
    	// Only class and number are required after trimming; the read-only container number is not
    	// checked.
    	if (!clase.getText().trim().equals("") &&
    		!numero.getText().trim().equals("")) 
		{	int act = 0;
			if (action.equals("agr"))
			{	act = agregar(shell);
				// The width is adjusted after an add, e.g. adding the third row gives 3 items, so
				// the column narrows to 148.
				if (act != 0)
				{   if (grilla.getItemCount() > 2) tcNumero.setWidth(148);
					else tcNumero.setWidth(166);
				}
			}
			else if (action.equals("mod")) act = modificar(shell);
			
			// act is 0 on a duplicate or a declined confirmation, so the form stays open for
			// correction.
			if (act != 0)
			{
				nCont.setText("");		    
				clase.setText("");
		        numero.setText("");
		        
				shell.close();
				
				// Sorting is run after every accepted add or modify.
				grillaSort();
			}
		}
		else
		{
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("CntIMO");
			msnBox.setMessage("Debe ingresar todos los datos del CntIMO");
			msnBox.open();
		}
    }
    /**
     * The duplicate test compares the untrimmed text of all three columns exactly, so "A1 " and
     * "A1" count as different. Returns 1 when a row is added and 0 on a duplicate.
     */
    private int agregar(Shell shell)
    {
    	int cont = 0;
	    for (int i = 0; i < grilla.getItemCount(); i++) 
		{	TableItem tbi = grilla.getItem(i);
			if (tbi.getText(0).equals(nCont.getText()) 
				&& tbi.getText(1).equals(clase.getText())
				&& tbi.getText(2).equals(numero.getText())) 
			{	cont++; break; }
		}
		if (cont == 0)
		{   TableItem item = new TableItem(grilla, SWT.NONE);
			item.setText(0, nCont.getText());
			item.setText(1, clase.getText());
			item.setText(2, numero.getText());
			item.setBackground(0, colorC);
			item.setFont(0, fuente);
			return 1;
		}
		else
		{	MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("CntIMO");
			msnBox.setMessage("Asignación duplicada. El Contenedor " 
							  + nCont.getText() 
							  + " ya contiene el CntIMO "
							  + numero.getText());
			msnBox.open();
			return 0;
		}
    }
    
    /**
     * Checked rows are skipped in the duplicate test, so saving the selected row with its own
     * unchanged values is not reported as a duplicate. Returns 1 only when the user confirms.
     */
    private int modificar(Shell shell)
    {
    	int cont = 0;
	    for (int i = 0; i < grilla.getItemCount(); i++) 
		{	TableItem tbi = grilla.getItem(i);
			if (!tbi.getChecked() && tbi.getText(0).equals(nCont.getText()) 
				&& tbi.getText(1).equals(clase.getText())
				&& tbi.getText(2).equals(numero.getText())) 
			{	cont++;	break; }
		}
		if (cont == 0)
		{   MessageBox msnBox = new MessageBox(shell, 
		    SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		    msnBox.setText("Modificar");
		    msnBox.setMessage("¿Está seguro de Modificar el CntIMO?");
		    if (msnBox.open() == SWT.YES) 
		    {	tbItem.setText(0, nCont.getText());
				tbItem.setText(1, clase.getText());
				tbItem.setText(2, numero.getText());
				return 1;
			}
		}
		else
		{	MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("CntIMO");
			msnBox.setMessage("Asignación duplicada. El Contenedor " 
							  + nCont.getText() 
							  + " ya contiene el CntIMO "
							  + numero.getText());
			msnBox.open();
		}
		return 0;
    }
    
    /**
     * Walks the rows backwards so that disposing a row does not shift the indexes still to be
     * visited. cont counts checked rows whatever the answers, so the warning appears only when
     * nothing is checked.
     */
    private void eliminar()
    {   int cont = 0;
    	if (grilla.getItemCount() > 0)
		{	for (int i = grilla.getItemCount() - 1; i >= 0; i--) 
			{	TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()) 
				{   cont++;
		            MessageBox msnBox = new MessageBox(parent.getShell(), 
		            SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		            msnBox.setText("CntIMO");
		            msnBox.setMessage("¿Está seguro de Eliminar el CntIMO (Número: " + tbi.getText(2) + ")?");
			    	if (msnBox.open() == SWT.YES)
			    	{	tbi.dispose();
			    		// The width rule is reapplied after each removal, e.g. 3 rows minus 1
			    		// leaves 2, so the width goes back to 166.
			    		if (grilla.getItemCount() < 3) tcNumero.setWidth(166);
			    		else tcNumero.setWidth(148);
			    	}
				} 
				
			}
		}
		
		if (cont == 0)
		{	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("CntIMO");
			msnBox.setMessage("Debe seleccionar un CntIMO");
			msnBox.open();
		}
    }
    
    /**
     * Requires form to have been called on the current shell and tbItem to be set.
     */
    private void setForm()
    {
    	nCont.setText(tbItem.getText(0));
	    clase.setText(tbItem.getText(1));
	    numero.setText(tbItem.getText(2));
    }
    
    /**
     * Rebuilds the table only when the sorted vector holds more than one row. The new rows are
     * unchecked, and the column-0 colour and font are reapplied to them.
     */
    private void grillaSort()
    {
    	// Vector con los items actualizados con sus ordenes restpectivos.
    	Vector items = Util.grillaBubbleSort(grilla.getItems(), 11, 0, -1);
    	// Si el tamaño del vector es mayor que 1 se borrarán todos los 
    	// items de la grilla y se volverán a ingresar en el orden correcto.
    	if (items.size() > 1)
    	{	grilla.removeAll();
			for (int i = 0; i < items.size(); i++) 
			{	TableItem it = new TableItem(grilla, SWT.NONE);
				it.setBackground(0, colorC);
				it.setFont(0, fuente);
				
				Vector ti = (Vector) items.get(i);
				for (int j = 0; j < ti.size(); j++) 
				{   it.setText( j, (String) ti.get(j)); }
			}
    	}
    }
    
    /**
     * Appends one row per CntIMO child without clearing existing rows, taking class and number
     * from the "clase-imo" and "numero-imo" attributes. The container number goes in column 0. Any
     * exception stops the loop and is only printed, so rows added before it remain.
     */
    public void load(ContainerItem ci, String nrCont)
    {
		composite.setVisible(true);
    	try {
    		if (ci.existContainer("CntIMO"))
			{  	AttrContainer atc2 = ci.getContainer("CntIMO");
				Enumeration enm2 = atc2.getItems();
				while (enm2.hasMoreElements()) 
				{	ContainerItem ci2 = (ContainerItem) enm2.nextElement();
					Properties prop2 = ci2.getAttributes();
					
					TableItem item = new TableItem(grilla, SWT.NONE);
					item.setText(0, nrCont);
					item.setText(1, (String) prop2.get("clase-imo"));
					item.setText(2, (String) prop2.get("numero-imo"));
					item.setBackground(0, colorC);
					item.setFont(0, fuente);
					if (grilla.getItemCount() < 3) tcNumero.setWidth(166);
					else tcNumero.setWidth(148);
				}
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Collects only the rows whose column 0 equals nrCont, trimming class and number. For example,
	 * rows for containers A, A and B with nrCont "A" give two entries. Returns null when the table
	 * is empty, when no row matches, or after an error message.
	 */
	public DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.CntIMOType create(String nrCont) 
	{ObjectFactory objFactory = new ObjectFactory();
	try 
	{	if (grilla.getItemCount() > 0) 
		{   DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.CntIMOType cntsIMO = objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeCntIMOType();
	        for (int i = 0; i < grilla.getItemCount(); i++) 
        	{	TableItem item = grilla.getItem(i);
        		if (nrCont.equals(item.getText(0)))
        		{	DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.CntIMOType.CntimoType cntIMO =  objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeCntIMOTypeCntimoType();
	        		cntIMO.setClaseImo(item.getText(1).trim());
	        		cntIMO.setNumeroImo(item.getText(2).trim());
	        		cntsIMO.getCntimo().add(cntIMO);
        		} 
        	}
	        // A container with no matching rows yields null rather than an empty object.
	        if (cntsIMO.getCntimo().size() > 0) return cntsIMO;
	    }
		return null;
	} 
	catch (Exception e) 
	{	e.printStackTrace();
		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
		msnBox.setText("CntIMO");
		msnBox.setMessage("Error en el ingreso de datos");
		msnBox.open();
		return null;}}
}
