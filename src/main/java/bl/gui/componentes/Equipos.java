/*
 * Shows a group with a checkable table of equipment rows (item number, type, sigla,
 * identification), plus links that edit or delete checked rows and a modal dialog that adds or
 * edits one row. When id is 2, 4, 5 or 7, init fills the table from the "Items" containers of
 * docW, and create turns the rows of one item number back into an EquiposType. Each dialog
 * rebuilds the shared input fields through form. insertAction, agregar, modificar and setForm then
 * read and write those fields. tbItem carries the row being edited from actionForm to modificar,
 * and every accepted add or edit re-sorts the table through grillaSort.
 */
package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import maritimo.util.Campo;
import maritimo.util.Lista;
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

public class Equipos 
{
	private Composite parent;
	
	/**
	 * These stay 0 here, so init creates the group with empty bounds until setPropiedades is
	 * called.
	 */
	private int x 		 = 0;
	private int y 		 = 0;
	private int width  	 = 0;
	private int height 	 = 0;
	
	private int id;
	
	private documentWrapper docW;
	
	private Group composite;
	private Table grilla;
	
	private Campo nItem;
	private Lista tpEquipo;
	private Campo sigla;
	private Campo identificacion;
	
	/**
	 * Checked row picked in actionForm for editing; setForm reads it and modificar writes the
	 * dialog values back into it.
	 */
	private TableItem tbItem;
	private Campo glosa;
	
	private Image logo;
	private Font fuente;
	private Color colorI;
	private TableColumn tcIdent;
	/**
	 * Created in the constructor and owned by this object; the group's Dispose listener releases
	 * it.
	 */
	private Font fuenteForm;
	
	public Equipos(Composite parent, int id, documentWrapper docW, Image logo, Font fuente, Color colorI)
	{
		this.parent = parent;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		this.colorI = colorI;
		
		fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		
		// Runs last because init may call load, which uses docW, colorI and fuente set above.
		init();
	}
	
	public void setPropiedades(int x, int y, int width, int height)
	{
		composite.setBounds(new Rectangle(x, y, width, height));
	}
	
	public Table getEquipos()
	{
		return grilla;
	}

	private void init()
	{
		composite = new Group(parent, SWT.NONE);
		// Releases the font made in the constructor when the group is disposed, so its native
		// handle is not left behind.
		composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		composite.setBounds(new Rectangle(x, y, width, height));
		composite.setText("Equipos");
		composite.setFont(fuente);		
		// Hidden by default; it becomes visible only after load for the listed ids or when Aceptar
		// is pressed in the dialog.
		composite.setVisible(false);
		
		// Links del formulario
		Link link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) 
			{
				// Opens the dialog in edit mode with an empty item number; setForm then fills the
				// field from the checked row.
				actionForm("", "mod");
			}
		});
		
		// Links del formulario
		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(60, 20);
		link.setText("<a>Eliminar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) 
			{
				eliminar();
			}
		});
		
		// Tabla
		grilla = new Table(composite, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(10, 40, 370, 68);
	    grilla.setHeaderVisible(true);
	    grilla.setLinesVisible(true);  
	    grilla.setFont(fuenteForm);
	    
		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("I");
		tc.setWidth(45);
		
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Tipo");
		tc.setWidth(102);
		
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Sigla");
		tc.setWidth(102);
		
		// Kept in a field so its width can switch between 117 and 99. With 117 the four columns
		// add up to 366 of the table's 370 pixels; with 99 they add up to 348.
		tcIdent = new TableColumn(grilla, SWT.LEFT);
		tcIdent.setText("Identificación");
		tcIdent.setWidth(117);		
		
		// Only these ids load saved equipment and show the group at once; for any other id the
		// table starts empty and hidden.
		if(id == 2 || id == 4 || id == 5 || id == 7)
		{
			load();
			composite.setVisible(true);
		}
	}
	
	/**
	 * Action "agr" opens an empty form that carries nroItem. Any other value opens the edit path,
	 * which needs exactly one checked row: with zero or several checked rows it shows a warning
	 * and disposes the shell without opening it.
	 */
	public void actionForm(String nroItem, String action)
	{
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
	    shell.setSize(320, 205);
		Util.centraVentana(shell);
		shell.setImage(logo);
		shell.setText("Ingrese datos del Equipo");
	    
		// Botones
		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(77, 140);
		b.setText("Aceptar");
		b.setFont(fuenteForm);
	    b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				// The group is made visible before validation, so it appears even if insertAction
				// then rejects the input.
				composite.setVisible(true);
				insertAction(shell, action);
			}
		});
		
	    b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(163, 140);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
	    b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event) 
			{
				shell.close();
			}
		});
	    
	    if(action.equals("agr"))
	    {
	    	shell.setText("Agregar Equipo");
	    	form(shell, nroItem);
	    	shell.open();
	    }
	    else
	    {
	    	shell.setText("Modificar Equipo");
	    	
	    	if(grilla.getItemCount() > 0)
			{
		    	// Checked rows are counted first; for example, two checked rows give cont 2 and
		    	// the "only one" warning.
		    	int cont = 0;
				for(int i=0; i<grilla.getItemCount(); i++)
				{
					TableItem tbi = grilla.getItem(i);
					if(tbi.getChecked())
						cont++;
				}
				
				if(cont == 1)
				{
					for(int i=0; i<grilla.getItemCount(); i++)
					{
						// The loop stops at the first checked row, which is the only one, and
						// leaves tbItem pointing at it for modificar.
						tbItem = grilla.getItem(i);
						if(tbItem.getChecked())
						{
							// form must run before setForm, because setForm writes into the fields
							// that form creates.
							form(shell, nroItem);
							setForm();
							break;
						}
					}		
					shell.open();
				}
				else
				{
					if(cont < 1)
					{
						MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
						msnBox.setText("Equipos");
						msnBox.setMessage("Debe seleccionar un Equipo");
						msnBox.open();	
						shell.dispose();
					}
					else
						if(cont > 1)
						{
							MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
							msnBox.setText("Equipos");
							msnBox.setMessage("Debe seleccionar sólo un Equipo");
							msnBox.open();
							shell.dispose();
						}	
				}
			}
			else
			{
	    		MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
				msnBox.setText("Equipos");
				msnBox.setMessage("Debe seleccionar un Equipo");
				msnBox.open();
				shell.dispose();
			}
		}
	}

	/**
	 * Each call creates new fields on comp and replaces the field references, so later reads
	 * always use the latest dialog. The item number field is read-only, so its value comes only
	 * from the caller or from the edited row.
	 */
	private void form(Composite comp, String nroItem)
	{
		/****************** Item ****************/
		nItem = new Campo(comp);
		nItem.setPropiedades(10, 20, 80, 210);
		nItem.setEtiqueta("N° Item");
		nItem.setText(nroItem);
		nItem.setEditable(false);
		nItem.getCaja().setTextLimit(15);
		
		/************** Tipo de equipo ************/
		tpEquipo = new Lista(comp, Util.getListado("tipo-equipo.properties"));
		tpEquipo.setPropiedades(10, 45, 80, 40);
		tpEquipo.setEtiqueta("Tipo Equipo");
		// When the type changes, the text for that type is looked up in
		// tipo-equipo-glosa.properties and shown in parentheses.
		tpEquipo.getLista().addListener(SWT.Selection, new Listener() 
		{
		    public void handleEvent(Event e) 
		    {
		    	glosa.setText("(" + Util.getGlosa(tpEquipo.getText(), "tipo-equipo-glosa.properties", "#") + ")");	    
		    }                   	    	
		});
		
		// The listener above runs only on later user selections, by which time glosa already
		// exists.
		glosa = new Campo(comp, SWT.NONE);
		glosa.setPropiedades(135, 48, 0, 165);
		glosa.setEditable(false);
		glosa.setText("(" + Util.getGlosa(tpEquipo.getText(), "tipo-equipo-glosa.properties", "#") + ")");
		
		/*********** Sigla *************/
		sigla = new Campo(comp);
		sigla.setPropiedades(10, 70, 80, 210);
		sigla.setEtiqueta("Sigla");
		sigla.getCaja().setTextLimit(10);
		
		/*********** Identificación *************/
		identificacion = new Campo(comp);
		identificacion.setPropiedades(10, 95, 80, 210);
		identificacion.setEtiqueta("Identificación");
		identificacion.getCaja().setTextLimit(10);
	}
	
	private void insertAction(Shell shell, String action)
	{
		// Type, sigla and identification must be non-blank after trimming; the item number is not
		// checked.
		if(!tpEquipo.getText().trim().equals("") && !sigla.getText().trim().equals("") && !identificacion.getText().trim().equals(""))
		{
			int act = 0;
			if(action.equals("agr"))
			{
				act = agregar();
				// After a row is added, the identification column narrows once the table holds
				// more than two rows.
				if(act != 0)
				{
					if(grilla.getItemCount() > 2)
						tcIdent.setWidth(99);
					else
						tcIdent.setWidth(117);
				}
			}
			else
			{
				if(action.equals("mod"))
					act = modificar(shell);
			}
			
			// act stays 0 when the edit confirmation is declined, or when action is neither "agr"
			// nor "mod"; the dialog then stays open with its input.
			if(act != 0)
			{
				nItem.setText("");
				tpEquipo.setSeleccion(0);
				sigla.setText("");
				identificacion.setText("");
				
				shell.close();		
				// Sorting runs after the dialog closes, and only when a row was added or changed.
				grillaSort();
			}
		}
		else
		{
			MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Equipos");
			msnBox.setMessage("Debe ingresar todos los datos del Equipo");
			msnBox.open();
		}
	}	
	
	/**
	 * Always reports success; the first cell gets the highlight colour and font that load and
	 * grillaSort also use.
	 */
	private int agregar()
	{
		TableItem item = new TableItem(grilla, SWT.NONE);
		item.setText(0, nItem.getText());
		item.setText(1, tpEquipo.getText());
		item.setText(2, sigla.getText());
		item.setText(3, identificacion.getText());
		
		item.setBackground(0, colorI);
		item.setFont(0, fuente);
		
		return 1;
	}
	
	private int modificar(Shell shell)
	{
		MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		msnBox.setText("Modificar");
		msnBox.setMessage("¿Está seguro de Modificar el Equipo?");
		// Answering No returns 0, so insertAction neither clears the fields nor closes the dialog.
		if(msnBox.open() == SWT.YES)
		{
			tbItem.setText(0, nItem.getText());
			tbItem.setText(1, tpEquipo.getText());
			tbItem.setText(2, sigla.getText());
			tbItem.setText(3, identificacion.getText());
			
			return 1;
		}
		return 0;
	}

	/**
	 * Each checked row gets its own confirmation. cont counts checked rows whatever the answer, so
	 * the warning appears only when no row is checked.
	 */
	private void eliminar()
	{
		int cont = 0;
		if(grilla.getItemCount() > 0)
		{
			// The loop walks backwards, so disposing a row does not shift the indexes of rows
			// still to be visited.
			for(int i=grilla.getItemCount()-1; i>=0; i--)
			{
				TableItem tbi = grilla.getItem(i);
				if(tbi.getChecked())
				{
					cont ++;
					
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					msnBox.setText("Eliminar");
					msnBox.setMessage("¿Está seguro de Eliminar el Equipo (Identificación: " + tbi.getText(3) +  ")?");
					if(msnBox.open() == SWT.YES)
					{
						tbi.dispose();
						
						if(grilla.getItemCount() > 2)
							tcIdent.setWidth(99);
						else
							tcIdent.setWidth(117);
					}
				}
			}
		}
		
		if(cont == 0)
		{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Eliminar");
			msnBox.setMessage("Debe seleccionar un Equipo");
			msnBox.open();
		}
	}
	
	private void setForm()
	{
		nItem.setText(tbItem.getText(0));
		// The row's type text is turned back into a list index before the glosa is refreshed from
		// the new selection.
		tpEquipo.setSeleccion(Util.getSelected(tbItem.getText(1), "tipo-equipo.properties"));
		glosa.setText("(" + Util.getGlosa(tpEquipo.getText(), "tipo-equipo-glosa.properties", "#") + ")");	
		sigla.setText(tbItem.getText(2));
		identificacion.setText(tbItem.getText(3));
	}
	
	private void grillaSort()
	{
		// The result is a Vector with one Vector of cell strings per row; the table is rebuilt
		// only when it holds more than one row.
		Vector items = Util.grillaBubbleSort(grilla.getItems(), 11, 0, -1);
				
		if(items.size() > 1)
		{
			grilla.removeAll();
	
			for(int i=0; i<items.size(); i++)
			{
				// Rows are recreated as new items, so any check marks are cleared after a sort.
				TableItem it = new TableItem(grilla, SWT.NONE);
				Vector ti = (Vector)items.get(i);
								
				for(int j=0; j<ti.size(); j++)
				{		
					it.setText(j, (String)ti.get(j));
					it.setBackground(0, colorI);
					it.setFont(0, fuente);
				}
			}
		}
	}	
	
	/**
	 * For every entry under "Items" that has an "Equipos" container, one row is added per
	 * equipment, and column 0 takes the parent's "numero-item". An exception is printed and stops
	 * the load, keeping the rows already added.
	 */
	private void load() 
	{
		try
		{		
			if(docW.existContainer("Items") == true)
			{
				AttrContainer atc = docW.getContainer("Items");
				
				Enumeration enm = atc.getItems();
				while(enm.hasMoreElements())
				{
					ContainerItem ci = (ContainerItem)enm.nextElement();
	
					if(ci.existContainer("Equipos") == true)
					{
						Properties prop = ci.getAttributes();
						AttrContainer atc2 = ci.getContainer("Equipos");

						Enumeration enm2 = atc2.getItems();
						while(enm2.hasMoreElements()) 
						{
							ContainerItem ci2 = (ContainerItem) enm2.nextElement();
							Properties prop2 = ci2.getAttributes();

							TableItem item = new TableItem(grilla, SWT.NONE);							
							item.setText(0, (String) prop.get("numero-item"));
							item.setText(1, (String) prop2.get("tipo-equipo"));
							item.setText(2, (String) prop2.get("sigla"));
							item.setText(3, (String) prop2.get("identificacion"));
							
							item.setBackground(0, colorI);
							item.setFont(0, fuente);
						}
						
						// The width is reset after each item's equipment is added, so it reflects
						// the running row count.
						if(grilla.getItemCount() > 2)
							tcIdent.setWidth(99);
						else
							tcIdent.setWidth(117);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Collects the rows whose first cell equals nrItem exactly and trims the other cells into each
	 * EquipoType. It returns null when the table is empty, when no row matches, or when an
	 * exception occurs, which also shows an error box.
	 */
	public DocumentoType.ItemsType.ItemType.EquiposType create(String nrItem)
	{			
		ObjectFactory objFactory = new ObjectFactory();
		
		try 
		{
			if(grilla.getItemCount() > 0)
			{
				DocumentoType.ItemsType.ItemType.EquiposType equipos = objFactory.createDocumentoTypeItemsTypeItemTypeEquiposType();
				
				for(int i=0; i<grilla.getItemCount(); i++)
				{
					TableItem it = grilla.getItem(i);
					if(nrItem.equals(it.getText(0)))
					{
						DocumentoType.ItemsType.ItemType.EquiposType.EquipoType equipo = objFactory.createDocumentoTypeItemsTypeItemTypeEquiposTypeEquipoType();
						
						equipo.setTipoEquipo(it.getText(1).trim());
						equipo.setSigla(it.getText(2).trim());
						equipo.setIdentificacion(it.getText(3).trim());
						
						equipos.getEquipo().add(equipo);
					}
				}

				// An empty container is never returned; a caller gets null instead.
				if(equipos.getEquipo().size() > 0)
					return equipos;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Equipos");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		
		return null;
	}
}
