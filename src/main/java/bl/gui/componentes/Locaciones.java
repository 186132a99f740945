/*
 * Builds an SWT group that edits a grid of locations, where each row holds a type, a code and a
 * description, and writes those rows into a Documento. The constructor lays out the widgets and,
 * for some id values, fills the grid from the "Locaciones" container of the document wrapper. Add
 * and Modify open a modal form whose Accept button validates the input and then calls agregar or
 * modificar; both use existeTpLocacion to keep row types unique. The form widgets and the row
 * being edited live in shared fields, so each new form replaces them. The Buscar button chains a
 * country dialog and a location dialog that write a code and description back into the form.
 * create copies the rows into the document, and getPE and getPD read the codes of the "PE" and
 * "PD" rows.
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

import locacion.inicio.Locacion;
import locacion.inicio.Pais;

import maritimo.util.Campo;
import maritimo.util.Lista;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Locaciones
{
	/**
	 * Its display creates every font and dialog shell, and its shell owns the warnings shown
	 * outside the form.
	 */
	private Composite	parent;

	/**
	 * init uses these bounds, and they stay zero, so the group has no visible size until
	 * setPropiedades is called.
	 */
	private int					x	= 0;

	private int					y	= 0;

	private int					width				= 0;

	private int					height			= 0;

    /**
     * Type drop-down of the current form; each call to form replaces it along with nmTipo, codigo
     * and descripcion.
     */
    private Lista tipo;

	private Campo       codigo;
	
	private Campo       descripcion;

	/**
	 * Target that create fills with the grid rows.
	 */
	private Documento		documento;

	/**
	 * Only the values 2, 4, 5 and 7 make init preload rows from docW.
	 */
	private int					id;

	private Group				comp;

	private documentWrapper		docW;

	private Table				grilla;

	/**
	 * Row chosen for modification; actionForm sets it and setForm and modificar read and overwrite
	 * it.
	 */
	private TableItem			tbItem;
	
	/**
	 * Kept in a field so that the location dialog's Accept can close this country dialog as well.
	 */
	private Shell				shellP;

  /**
   * Read-only label showing the glossary name for the selected type.
   */
  private Campo       nmTipo;

	private Image       logo;
	
	private Font        fuente;
	
	/**
	 * Its width drops to 195 when the grid holds more than six rows and returns to 206 otherwise;
	 * the three columns then total 376 or 365 inside the 380-wide table.
	 */
	private TableColumn tcDescripcion;

	/**
	 * The fields must be assigned before init runs, because init reads parent, fuente, id and
	 * docW.
	 */
	public Locaciones(Composite parent, Documento documento, int id, documentWrapper docW, Image logo, Font fuente)
	{
		super();
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		init();
	}	
	
	/**
	 * Builds no widgets, so comp and grilla stay null and any method that uses them throws
	 * NullPointerException.
	 */
	public Locaciones(){} 

	/**
	 * Only moves and resizes the group; the x, y, width and height fields are not updated.
	 */
	public void setPropiedades(int x, int y, int width, int height)
	{
		comp.setBounds(new Rectangle(x, y, width, height));
	}
	
	private void init()
	{
		comp = new Group(parent, SWT.NONE);
		comp.setBounds(new Rectangle(x, y, width, height));
		comp.setText("Locaciones");
		comp.setFont(fuente);
		
		Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);
		agregar.setLocation(25,20);
		agregar.setText("Agregar");
		// Each button and the grid create their own font, and the dispose listener on the group
		// frees them, because SWT fonts hold system resources.
		agregar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE));
		agregar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				actionForm("agr");
			}
		});

		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);
		modificar.setLocation(150,20);		
		modificar.setText("Modificar");
		modificar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE));		
		modificar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				actionForm("mod");
			}
		});

		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);
		eliminar.setLocation(275,20);				
		eliminar.setText("Eliminar");
		eliminar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE));		
		eliminar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				eliminar();
			}
		});

		// SWT.CHECK gives each row a checkbox; the checks mark the rows that modify and delete act
		// on.
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 43, 380, 142);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE));		
		comp.addListener(SWT.Dispose, e -> { agregar.getFont().dispose(); modificar.getFont().dispose(); eliminar.getFont().dispose(); grilla.getFont().dispose(); });
		grilla.addSelectionListener(new SelectionListener()
		{
			TableItem	selected = null;

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			// Clears every check and then checks the clicked item, so clicking a row leaves it as
			// the only checked one.
			public void widgetSelected(SelectionEvent e)
			{
				selected = (TableItem) e.item;
				for(int i = 0; i < grilla.getItemCount(); i++)
					grilla.getItem(i).setChecked(false);
				selected.setChecked(true);
			}
		});

		// Column order fixes the getText indexes used everywhere: 0 is the type, 1 the code, 2 the
		// description.
		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Tipo");
		tc.setWidth(80);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Código (ONU)");
		tc.setWidth(90);
		tcDescripcion = new TableColumn(grilla, SWT.LEFT);
		tcDescripcion.setText("Descripción");
		tcDescripcion.setWidth(206);

		if(id == 2 || id == 4 || id == 5 || id == 7)
			load();
	}

	/**
	 * Any action other than "agr" is handled as a modify.
	 */
	private void actionForm(final String action)
	{
		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(300, 185);
		Util.centraVentana(shell);
    shell.setImage(logo);
		// The Aceptar and Cancelar buttons share this font, and it is freed when the form shell is
		// disposed.
		final Font fuenteB = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE);
		shell.addListener(SWT.Dispose, e -> fuenteB.dispose());
		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(67, 120);
		b.setText("Aceptar");
		b.setFont(fuenteB);		
		b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				insertAction(shell, action);
			}
		});
		b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(153, 120);
		b.setText("Cancelar");
		b.setFont(fuenteB);		
		b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.close();
			}
		});

		if(action.equals("agr"))
		{
			shell.setText("Agregar Locación");
			form(shell);
			shell.open();
		}
		else
		{
			shell.setText("Modificar Locación");
			// Modify needs exactly one checked row, so the checks are counted first; for example,
			// two checked rows give cont 2, which shows a warning and disposes the form without
			// opening it.
			if(grilla.getItemCount() > 0)
			{
				int cont = 0;
				for(int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem tbi = grilla.getItem(i);
					if(tbi.getChecked())
						cont++;
				}
				if(cont == 1)
				{
					// Stores the checked row in tbItem and builds and fills the form before the
					// shell opens.
					for(int i = 0; i < grilla.getItemCount(); i++)
					{
						tbItem = grilla.getItem(i);
						if(tbItem.getChecked())
						{
							form(shell);
							setForm();
							break;
						}
					}
					shell.open();
					return;
				}
				else if(cont < 1)
				{
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Locaciones");
					msnBox.setMessage("Debe seleccionar una Locación");
					msnBox.open();
					shell.dispose();
					return;
				}
				else if(cont > 1)
				{
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Locaciones");
					msnBox.setMessage("Debe seleccionar sólo una Locación");
					msnBox.open();
					shell.dispose();
				}
			}
			else
			{
				MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Locaciones");
				msnBox.setMessage("Debe seleccionar una Locación");
				msnBox.open();
				shell.dispose();
			}
		}
	}

	/**
	 * Builds the form widgets on the given shell and replaces the shared field references with
	 * them.
	 */
	private void form(Composite shell)
	{
		tipo = new Lista(shell, Util.getListado("tipo-loc-bl.properties"));
    tipo.setPropiedades(10, 20, 80, 60);
    tipo.setEtiqueta("Tipo");
    tipo.getLista().addListener(SWT.Selection,new Listener(){
      public void handleEvent(Event event)
      {
        // Refreshes the name label from the glossary file, using "#" as the separator, whenever
        // the selected type changes.
        nmTipo.setText("(" + Util.getGlosa(tipo.getText(), "tipo-loc-bl-nm.properties", "#") + ")");
      }
    });    
    nmTipo = new Campo(shell, SWT.NONE);
    nmTipo.setPropiedades(153, 23, 0, 150);
    nmTipo.setEditable(false);
    nmTipo.setText("("+Util.getGlosa(tipo.getText(), "tipo-loc-bl-nm.properties", "#")+")");
		codigo = new Campo(shell);
    codigo.setPropiedades(10, 45, 80, 60);
		codigo.setEtiqueta("Código (ONU)");
    // The code box accepts at most five characters.
    codigo.getCaja().setTextLimit(5);
    
    Button buscar = new Button(shell, SWT.NONE);
		buscar.setSize(40, 20);
		buscar.setLocation(153,42);				
		buscar.setText("Buscar");
		buscar.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE));		
		shell.addListener(SWT.Dispose, e -> buscar.getFont().dispose());
		buscar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
        // Looks up the code's first two characters in paises.properties with "-" as the separator
        // to get the country to preselect, for example "AB123" gives "AB" and "A" gives "A" thanks
        // to Math.min; a blank code preselects 0.
        if(!codigo.getText().trim().equals(""))
          getPais(locacion.util.Util.getSelected(codigo.getText().substring(0,Math.min(2, codigo.getText().length())), "paises.properties", "-"));
        else
          getPais(0);  
        }
		});
    
		descripcion = new Campo(shell);
    descripcion.setPropiedades(10, 70, 80, 195);
		descripcion.setEtiqueta("Descripción");
    // This placeholder is cleared when an editable box gains focus, and insertAction rejects it as
    // a description.
    descripcion.setText("<Descripción>");
    descripcion.getCaja().setTextLimit(255);	
		descripcion.getCaja().addFocusListener(new FocusListener()
		{
			
			public void focusGained(FocusEvent e){
				if(descripcion.getCaja().getEditable())
					if(descripcion.getText().equals("<Descripción>"))
						descripcion.setText("");
			}

			public void focusLost(FocusEvent e)
			{
			}
		});		
	}

	private void insertAction(Shell shell, String action)
	{
		// Checks run in order: every field non-blank, then the description not the placeholder,
		// then the add or modify step.
		if(!tipo.getText().trim().equals("") && !codigo.getText().trim().equals("") && !descripcion.getText().trim().equals(""))
		{
			if(!descripcion.getText().trim().equals("<Descripción>"))
			{
				int act = 0;
				if(action.equals("agr"))
					{
    					act = agregar();
                        // The column width is adjusted only when a row was actually added.
                        if(act != 0) 
                            if(grilla.getItemCount() > 6)
                                tcDescripcion.setWidth(195);
                            else
                                tcDescripcion.setWidth(206);
                    }
				else if(action.equals("mod"))
					act = modificar(shell);
				// A result of 1 resets the form and closes it, 0 warns about a duplicate type, and
				// -1 (the user answered No to modify) leaves the form open without a message.
				if(act > 0)
				{
					tipo.setSeleccion(0);
					codigo.setText("");
					descripcion.setText("");
					shell.close();
				}
				else if(act == 0)
				{
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Locaciones");
					msnBox.setMessage("El tipo de Locación debe ser único");
					msnBox.open();
				}
			}
			else
			{
				MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Locaciones");
				msnBox.setMessage("Debe ingresar la descripción de la Locación");
				msnBox.open();
			}
		}
		else
		{
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Locaciones");
			msnBox.setMessage("Debe ingresar todos los datos de la Locación");
			msnBox.open();
		}
	}

	private int agregar()
	{
		// The "I" mode compares against every row; the code is stored in upper case.
		if(!existeTpLocacion("I", tipo.getText()))
		{
			TableItem item = new TableItem(grilla, SWT.NONE);
			item.setText(0, tipo.getText());
			item.setText(1, codigo.getText().toUpperCase());
			item.setText(2, descripcion.getText());

			return 1;
		}
		return 0;
	}

	private int modificar(Shell shell)
	{
		// "M" skips checked rows, so the row being edited may keep its own type while any other
		// row with that type blocks the change. Returns 0 on a duplicate and -1 when the user
		// answers No.
		if(!existeTpLocacion("M", tipo.getText()))
		{
			MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			msnBox.setText("Modificar");
			msnBox.setMessage("¿Está seguro de Modificar la Locación?");
			if(msnBox.open() == SWT.YES)
			{
				// Overwrites the row that actionForm stored in tbItem.
				tbItem.setText(0, tipo.getText());
				tbItem.setText(1, codigo.getText().toUpperCase());
				tbItem.setText(2, descripcion.getText());
				return 1;
			}
			return -1;
		}
		return 0;
	}

	/**
	 * Walks the rows from last to first, so disposing a row does not shift the rows still to be
	 * visited. Each checked row gets its own confirmation. cont counts checked rows even when the
	 * user answers No, so the warning appears only when no row is checked.
	 */
	private void eliminar()
	{
		int cont = 0;
		if(grilla.getItemCount() > 0)
			for(int i = grilla.getItemCount()-1; i >= 0 ; i--)
			{
				TableItem tbi = grilla.getItem(i);
				if(tbi.getChecked())
				{
					cont++;
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					msnBox.setText("Eliminar");
					msnBox.setMessage("¿Está seguro de Eliminar la Locación [ " + tbi.getText(0) + " ]?");
					if(msnBox.open() == SWT.YES){
            tbi.dispose();
            if(grilla.getItemCount() > 6)
                tcDescripcion.setWidth(195);
                else
                tcDescripcion.setWidth(206);
          }
				}
			}
		if(cont == 0)
		{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Eliminar");
			msnBox.setMessage("Debe seleccionar una Locación");
			msnBox.open();
		}
	}

	/**
	 * Requires form to have built the widgets and tbItem to be set; the type is selected by the
	 * index that its text has in the properties file.
	 */
	private void setForm()
	{
		tipo.setSeleccion(Util.getSelected(tbItem.getText(0), "tipo-loc-bl.properties"));
    nmTipo.setText("("+Util.getGlosa(tbItem.getText(0), "tipo-loc-bl-nm.properties", "#")+")");
		codigo.setText(tbItem.getText(1));
		descripcion.setText(tbItem.getText(2));
	}

	/**
	 * Opens the country dialog with cdPais preselected; the window icon loaded here is freed by
	 * the dispose listener.
	 */
	private void getPais(final int cdPais)
	{
		shellP = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shellP.setSize(300, 155);
		shellP.setText("Búsqueda de Puerto");
		Util.centraVentana(shellP);
		shellP.setImage(new Image(comp.getDisplay(), "src/img/logo_ventana_smdt_16px.gif"));
		shellP.addListener(SWT.Dispose, e -> ((Shell) e.widget).getImage().dispose());
		
		final Pais pais = new Pais(shellP, "de la Locación");
		pais.setCDPais(cdPais);

		Button seleccionar = new Button(shellP, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(67,90);				
		seleccionar.setText("Aceptar");
		seleccionar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
        // The location code is looked up in a file named after its two-character prefix, for
        // example "AB123" searches "AB.properties" with "#"; a blank code passes 0.
        if(!codigo.getText().trim().equals(""))
				  getLocacion(pais.getCDPais(), locacion.util.Util.getSelected(codigo.getText(), codigo.getText().substring(0,Math.min(2, codigo.getText().length()))+".properties", "#"));
                else
                  getLocacion(pais.getCDPais(), 0);
			}
		});

		Button cerrar = new Button(shellP, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(153,90);				
		cerrar.setText("Cerrar");
		cerrar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shellP.close();
			}
		});

		shellP.open();
	}

	/**
	 * Nested modal dialog listing locations of the chosen country, preselecting cdLoc; Accept
	 * copies the code and description into the form and closes both dialogs.
	 */
	private void getLocacion(final String cdPais, int cdLoc)
	{
		final Shell shell = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(250, 155);
		shell.setText("Puerto Nacional");
		Util.centraVentana(shell);
    shell.setImage(logo);
		
		final Locacion loc = new Locacion(shell, cdPais, "el Puerto");
    loc.setCDLocacion(cdLoc);
		
		Button seleccionar = new Button(shell, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(42,90);				
		seleccionar.setText("Aceptar");
		seleccionar.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				codigo.setText(loc.getCDLocacion());
				descripcion.setText(loc.getLocDescripcion());
				shell.close();
				shellP.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(128,90);				
		cerrar.setText("Cerrar");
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
	 * "I" counts a match in any row; any other mode ignores checked rows. For example, with rows
	 * PE (checked) and PD, asking for "PD" in "M" mode returns true because the PD row is
	 * unchecked.
	 */
	private boolean existeTpLocacion(String tpAccion, String tpLocacion)
	{
		for(int i = 0; i < grilla.getItemCount(); i++)
		{
			TableItem item = grilla.getItem(i);
			if(tpAccion.equals("I"))
			{
				if(item.getText(0).equals(tpLocacion))
					return true;
			}	
			else
			{
				if(!item.getChecked())
					if(item.getText(0).equals(tpLocacion))	
						return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the nombre, codigo and descripcion attributes of each item. A repeated nombre clears
	 * the whole grid and stops the load. An exception is only printed, and the rows loaded so far
	 * remain.
	 */
	private void load()
	{
		try
		{
			if(docW.existContainer("Locaciones"))
			{
				AttrContainer atc = docW.getContainer("Locaciones");
				Enumeration enm = atc.getItems();
				ContainerItem ci;
				while(enm.hasMoreElements())
				{
					ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();
					if(existeTpLocacion("I", (String)prop.get("nombre")))
					{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Locaciones");
						msnBox.setMessage("BL Inválido. El valor del tag <nombre> debe ser único. Los datos de <Locaciones> no serán cargados");
						msnBox.open();
						Util.cleanGrilla(grilla);
						return;
					}	
					TableItem item = new TableItem(grilla, SWT.NONE);
					item.setText(0, (String)prop.get("nombre"));
					item.setText(1, (String)prop.get("codigo"));
					item.setText(2, (String)prop.get("descripcion"));
					if(grilla.getItemCount() > 6)
              tcDescripcion.setWidth(195);
          else
              tcDescripcion.setWidth(206);
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 after copying every row (trimmed, with the code in upper case) into documento;
	 * returns 0 when the grid is empty, in which case documento is left unchanged, or when an
	 * exception occurs.
	 */
	public int create()
	{
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0;
		try
		{
			DocumentoType.LocacionesType locsTp = objFactory.createDocumentoTypeLocacionesType();
			if(grilla.getItemCount() > 0)
			{
				for(int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem item = grilla.getItem(i);
					DocumentoType.LocacionesType.LocacionType locTp = objFactory.createDocumentoTypeLocacionesTypeLocacionType();
					locTp.setNombre(item.getText(0).trim());
					locTp.setCodigo(item.getText(1).trim().toUpperCase());
					locTp.setDescripcion(item.getText(2).trim());
					locsTp.getLocacion().add(locTp);
				}
				documento.setLocaciones(locsTp);
				valid = 1;
			}
			else{
        MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
				msnBox.setText("Locaciones");
				msnBox.setMessage("Debe ingresar Locaciones");
				msnBox.open();
      }
		}
		catch(Exception e)
		{
      e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Locaciones");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
	}
  
  /**
   * The last "PE" row wins; "XX" is returned when there is none.
   */
  public String getPE()
  {
	  String pe = "XX";
	  for(int i = 0; i < grilla.getItemCount(); i++)
	  {
	  	TableItem item = grilla.getItem(i);
	  	if(item.getText(0).equals("PE"))
	  		pe = item.getText(1);
	  }
	  return pe;
  }

	/**
	 * The last "PD" row wins; an empty string is returned when there is none.
	 */
	public String getPD()
	{
		String pd = "";
		for(int i = 0; i < grilla.getItemCount(); i++)
		{
			TableItem item = grilla.getItem(i);
			if(item.getText(0).equals("PD"))
				pd = item.getText(1);
		}
		return pd;
	}
}
