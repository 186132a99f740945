package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;

import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import maritimo.util.Campo;
import maritimo.util.TPSello;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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

/**
 * Group with a checkbox table of seals per container: container number, seal number, code and
 * issuer, in columns 0 to 3.
 */
public class Sellos {

	private Composite parent;
	private int x = 0;
	private int y = 0;
	private int l = 0;
	private int a = 0;
	private Group composite;
	private Table grilla;
	private Campo nCont;
	private Campo numero;
	private Campo codigo;
	private Campo emisor;
	private TableItem tbItem;
	private Image logo;
	private Font fuente;
	private Color colorI;
	private Color colorC;
	private TableColumn tcEmisor;
	private Font fuenteForm;

	/***
	 * Constructor de la clase Sellos
	 * @param parent, elemento padre
	 * @param logo, imagen
	 * @param fuente, fuente
	 * @param colorI, color del item fijo en grillas
	 */
	public Sellos(Composite parent, Image logo, Font fuente,
			Color colorI, Color colorC){
		this.parent = parent;
		this.logo = logo;
		this.fuente = fuente;
		this.colorI = colorI;
		this.colorC = colorC;
		// This font is created here, unlike fuente, which the caller passes in.
		fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		init();
	}

	/***
	 * Setea las propiedades del composite
	 * @param x, coordenada x
	 * @param y, coordenada y
	 * @param l, largo
	 * @param a, altura
	 */
	public void setPropiedades(int x, int y, int l, int a){
		composite.setBounds(new Rectangle(x, y, l, a));
	}

	/***
	 * Devuelve la grilla con los sellos agregados
	 * @return grilla, objeto table de la grilla de sellos
	 */
	public Table getSellos(){
		return grilla;
	}

	/***
	 * Inicializa los componentes de la clase. Contenedores, etiquetas, grillas,
	 * botones, etc.
	 */
	private void init(){
		composite = new Group(parent, SWT.NONE);
		composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		// x, y, l and a are still 0 here, so the group has no size until setPropiedades is called.
		composite.setBounds(new Rectangle(x, y, l, a));
		composite.setText("Sellos");
		composite.setFont(fuente);
		// Stays hidden until load runs or a form is accepted.
		composite.setVisible(false);
		
		Link link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// The empty container number is replaced by setForm with the value from the
				// checked row.
				actionForm("", "mod");
			}
		});
		
		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(60, 20);
		link.setText("<a>Eliminar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				eliminar();
			}
		});
		
		// With SWT.CHECK, the check marks, not the highlighted row, select rows for modify and
		// delete.
		grilla = new Table(composite, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 40, 360, 68);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);
		
		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("C");
		tc.setWidth(45);
		
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Número");
		tc.setWidth(122);
		
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Código");
		tc.setWidth(82);
		
		// Kept as a field because its width changes with the row count. Widths 45+122+82+107 add
		// to 356 within the 360 wide table; with more than two rows Emisor drops to 89, giving
		// 338.
		tcEmisor = new TableColumn(grilla, SWT.LEFT);
		tcEmisor.setText("Emisor");
		tcEmisor.setWidth(107);		
	}
	
	/***
	 * Despliega un formulario emergente para el ingreso de datos por parte
	 * del usuario.
	 * @param nroCont, nro de contenedor, se presenta para que quede el vínculo
	 * @param action, acción a realizar en la grilla. Puede ser agregar o modificar
	 */
	public void actionForm(String nroCont, final String action){
		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(320, 205);
		Util.centraVentana(shell);
		shell.setImage(logo);
		shell.setText("Ingrese datos del Sello");
		
		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(77, 140);
		b.setText("Aceptar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// The group is shown before validation, so it becomes visible even if the entry is
				// rejected.
				composite.setVisible(true);
				insertAction(shell, action);
			}
		});
		
		b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(163, 140);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				shell.close();
			}
		});
		
		// Any action other than "agr" is handled as a modification.
		if(action.equals("agr")){
			shell.setText("Agregar Sello");
			form(shell, nroCont);
			shell.open();
		}
		else{
			shell.setText("Modificar Sello");
			// Only exactly one checked row opens the form, with tbItem pointing at it. Zero or
			// several checked rows only show a warning and the shell is never opened.
			if(grilla.getItemCount() > 0){
				int cont = 0;
				for(int i=0; i<grilla.getItemCount(); i++)
					if(grilla.getItem(i).getChecked())
						cont++;

				if(cont == 1){
					for(int i=0; i<grilla.getItemCount();i++){
						// Kept in a field so setForm and modificar read and write this same row.
						tbItem = grilla.getItem(i);
						if(tbItem.getChecked()){
							form(shell, nroCont);
							setForm();
							break;
						}
					}// for
					shell.open();
					return;
				}
				if(cont < 1){
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Sellos");
					msnBox.setMessage("Debe seleccionar un Sello");
					msnBox.open();
					shell.dispose();
					return;
				}
				if(cont > 1){
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Sellos");
					msnBox.setMessage("Debe seleccionar sólo un Sello");
					msnBox.open();
					shell.dispose();
					return;
				}
				return;
			}// if, count>0
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Sellos");
			msnBox.setMessage("Debe seleccionar un Sello");
			msnBox.open();
			shell.dispose();
		}// else
	}
	
	/***
	 * Se despliega un formulario que contiene los datos a ingresar
	 * @param comp, contenedor que contendrá el formulario
	 * @param nroCont, número de contenedor, se presenta sólo para que quede el vínculo
	 */
	private void form(final Composite comp, String nroCont){
		/* Número Contenedor */
		nCont = new Campo(comp);
		nCont.setPropiedades(10,20,80,210);
		nCont.setEtiqueta("N° Cont.");
		nCont.setText(nroCont);
		nCont.setEditable(false);
		nCont.getCaja().setTextLimit(15);
		
		/* Número del Sello */
		numero = new Campo(comp);
		numero.setPropiedades(10,45,80,210);
		numero.setEtiqueta("Número");
		numero.getCaja().setTextLimit(20);
		
		/* Código del Sello */
		codigo = new Campo(comp);
		codigo.setPropiedades(10,70,80,165);
		codigo.setEtiqueta("Código");
		codigo.getCaja().setTextLimit(10);
		
		Button buscar = new Button(comp, SWT.NONE);
		buscar.setSize(40, 20);
		buscar.setLocation(258, 67);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);		
		buscar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// An empty code passes 0 to the type selector instead of a looked-up value.
				if(!codigo.getText().trim().equals(""))
					getTPSello(comp, Util.getSelected(codigo.getText(), "tipo-sello.properties", "#"));
				else
					getTPSello(comp, 0);
			}
		});
		
		/* Emisor del Sello */
		emisor = new Campo(comp);
		emisor.setPropiedades(10,95,80,210);
		emisor.setEtiqueta("Emisor");
		emisor.getCaja().setTextLimit(255);
		// Placeholder text. Focus clears it only while the box is editable, and agregar and
		// modificar leave column 3 untouched while it remains.
		emisor.setText("<Descripción>");
		emisor.getCaja().addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
				if(emisor.getCaja().getEditable())
					if(emisor.getText().equals("<Descripción>"))
						emisor.setText("");				
			}
			public void focusLost(FocusEvent e) {}
		});
	}
	
	/***
	 * Recibe el tipo de acción (agregar o modificar) y procesa la información en
	 * la grilla.
	 * @param shell, contenedor emergente
	 * @param action, tipo de acción
	 */
	private void insertAction(Shell shell, String action){
		// The seal number is the only required field.
		if(!numero.getText().trim().equals("")){
			int act = 0;
			if(action.equals("agr")){
				act = agregar(shell);
				if(act != 0)
					if(grilla.getItemCount() > 2)
						tcEmisor.setWidth(89);
					else
						tcEmisor.setWidth(107);
			}
			else
				if(action.equals("mod"))
					act = modificar(shell);
			
			// Fields are cleared and the shell closed only on success. On a duplicate or a
			// declined confirmation the form stays open for correction.
			if(act != 0){
				nCont.setText("");
				numero.setText("");
				codigo.setText("");
				emisor.setText("");
				shell.close();
				grillaSort();
			}
		}
		else{
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Sellos");
			msnBox.setMessage("Debe ingresar, al menos, el Número del Sello");
			msnBox.open();
		}
	}

	/***
	 * Agrega un ítem a la grilla, siempre y cuando no se encuentre repetido,
	 * es decir, un Número de Contenedor que no contiene el Número de Sello
	 * @param shell, contenedor emergente
	 */
	private int agregar(Shell shell){
		int cont = 0;
		// A duplicate is the same container number and seal number, compared exactly without
		// trimming; code and issuer are ignored.
		for(int i=0; i<grilla.getItemCount(); i++){
			TableItem tbi = grilla.getItem(i);
			if(tbi.getText(0).equals(nCont.getText()))
				if(tbi.getText(1).equals(numero.getText())){
					cont++;
					break;
				}
		}
			
		if(cont == 0){
			TableItem item = new TableItem(grilla, SWT.NONE);
			item.setText(0, nCont.getText());
			item.setText(1, numero.getText());
			item.setText(2, codigo.getText());
			if(!emisor.getText().trim().equals("<Descripción>"))
				item.setText(3, emisor.getText());
			item.setBackground(0, colorC);
			item.setFont(0, fuente);
			return 1;
		}else{
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Sellos");
			msnBox.setMessage("Asignación duplicada. El Contenedor "+nCont.getText()+
					" ya contiene el Sello "+numero.getText());
			msnBox.open();
		}
		return 0;
	}
	
	/***
	 * Modifica un ítem de la grilla, siempre y cuando no se encuentre repetido,
	 * es decir, un Número de Contenedor que no contiene el Número de Sello
	 * @param shell, contenedor emergente
	 */
	private int modificar(Shell shell){
		int cont = 0;
		for(int i=0; i<grilla.getItemCount(); i++){
			TableItem tbi = grilla.getItem(i);
			// Checked rows are skipped so the row being edited, the only checked one when the form
			// opened, is not reported as a duplicate of itself.
			if(!tbi.getChecked())
				if(tbi.getText(0).equals(nCont.getText()))
					if(tbi.getText(1).equals(numero.getText())){
						cont++;
						break;
					}
		}
			
		if(cont == 0){
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msnBox.setText("Modificar");
			msnBox.setMessage("¿Está seguro de Modificar el Sello?");
			if(msnBox.open() == SWT.YES){
				tbItem.setText(0, nCont.getText());
				tbItem.setText(1, numero.getText());
				tbItem.setText(2, codigo.getText());
				// If the placeholder remains, column 3 keeps its previous value.
				if(!emisor.getText().trim().equals("<Descripción>"))
					tbItem.setText(3, emisor.getText());
				return 1;
			}
		}else{
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Sellos");
			msnBox.setMessage("Asignación duplicada. El Contenedor "+nCont.getText()+
					" ya contiene el Sello "+numero.getText());
			msnBox.open();
		}
		return 0;
	}

	/***
	 * Elimina un Sello de la grilla, siempre y cuando el usuario lo confirme
	 * mediante un mensaje emergente
	 */
	private void eliminar(){
		int cont = 0;
		if(grilla.getItemCount() > 0){
			// Iterates from the last row down because dispose removes the row and shifts later
			// indices; going backwards keeps the remaining lower indices valid. Each checked row
			// gets its own confirmation, and cont counts checked rows, not deleted ones, so
			// declining every dialog does not show the selection warning.
			for(int i = grilla.getItemCount()-1; i >= 0;i--){
				TableItem tbi = grilla.getItem(i);
				if(tbi.getChecked()){
					cont ++;
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msnBox.setText("Sellos");
					msnBox.setMessage("¿Está seguro de Eliminar el Sello (Número: "+tbi.getText(1)+")?");
					if(msnBox.open() == SWT.YES){
						tbi.dispose();
						if(grilla.getItemCount() < 3)
							tcEmisor.setWidth(107);
						else
							tcEmisor.setWidth(89);
					}
				}
			}
		}
		if(cont == 0){
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Sellos");
			msnBox.setMessage("Debe seleccionar un Sello");
			msnBox.open();
		}
	}

	/***
	 * Transfiere los datos de un ítem de la grilla al contenedor emergente
	 */
	private void setForm(){
		nCont.setText(tbItem.getText(0));
		numero.setText(tbItem.getText(1));
		codigo.setText(tbItem.getText(2));
		emisor.setText(tbItem.getText(3));
	}
	
	/***
	 * Ordena la grilla a través del método BubbleSort (Burbuja)
	 * de la clase Util
	 */
	private void grillaSort(){
		Vector items = Util.grillaBubbleSort(grilla.getItems(), 11, 0, -1);
		
		// With zero or one row the table is left as is. Otherwise every row is recreated, so check
		// marks are lost and the column 0 background and font must be set again.
		if(items.size() > 1){
			grilla.removeAll();
			for(int i=0; i<items.size(); i++){
				TableItem it = new TableItem(grilla, SWT.NONE);
				it.setBackground(0, colorC);
				it.setFont(0, fuente);
				Vector ti = (Vector)items.get(i);
				for(int j=0; j<ti.size(); j++)
					it.setText(j, (String)ti.get(j));
			}
		}
	}
	
	/***
	 * Despliega la ventana de selección de tipo de sello
	 * (maritimo.util.TPSello) y transfiere los datos elegidos al formulario
	 * @param cdSello, código del sello
	 */
	private void getTPSello(Composite comp, int cdSello){
		final Shell shell = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(250, 155);
		shell.setText("Tipo de Sello");
		Util.centraVentana(shell);
		shell.setImage(logo);
		final TPSello tpb = new TPSello(shell);
		tpb.setCDSello(cdSello);
		Button seleccionar = new Button(shell, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(40, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(fuenteForm);
		seleccionar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// Overwrites the issuer, replacing the placeholder if it is still there.
				codigo.setText(tpb.getCDSello());
				emisor.setText(tpb.getNMSello());
				shell.close();
			}
		});
		
		Button cerrar = new Button(shell, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(125, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(fuenteForm);
		cerrar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				shell.close();
			}
		});		
		
		shell.open();
	}
	
	/**
	 * Carga las propiedades del objeto ci. <br>
	 * Setea cada elemento del objeto Sellos.
	 * @param ci el objeto ContainerItem.
	 * @param nrCont es el número del contenedor.
	 */
	public void load(ContainerItem ci, String nrCont){
		// Shown even when the item has no Sellos container.
		composite.setVisible(true);
		try{
				if(ci.existContainer("Sellos")){
					AttrContainer atc2 = ci.getContainer("Sellos");
					Enumeration enm2 = atc2.getItems();
					while(enm2.hasMoreElements()){
						ContainerItem ci2 = ((ContainerItem)enm2.nextElement());
						Properties prop2 = ci2.getAttributes();
						
						// Rows are appended to whatever the table already holds, with no duplicate
						// check. An exception on any row ends the loop and is only printed; rows
						// already added remain.
						TableItem item = new TableItem(grilla, SWT.NONE);
						item.setText(0, nrCont);
						item.setText(1, (String)prop2.get("numero"));
						if(prop2.containsKey("codigo"))
							item.setText(2, (String)prop2.get("codigo"));
						if(prop2.containsKey("emisor"))
							item.setText(3, (String)prop2.get("emisor"));
						item.setBackground(0, colorC);
						item.setFont(0, fuente);
						if(grilla.getItemCount() > 2)
							tcEmisor.setWidth(89);
						else
							tcEmisor.setWidth(107);
					}// while	
				}// if
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Crea el objeto XML de sellos con los ítems de la grilla
	 * que corresponden al contenedor indicado
	 * @param nrCont es el número del contenedor.
	 * @return el objeto sellos, o null si no hay sellos para el contenedor
	 */
	public DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.SellosType create(String nrCont){
		
		
	ObjectFactory objFactory = new ObjectFactory();
	try{
		if(grilla.getItemCount() > 0){
			
			DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.SellosType sellos = objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeSellosType();

			for(int i=0; i<grilla.getItemCount(); i++){
				TableItem item = grilla.getItem(i);

				
				// The table can hold seals of several containers; only exact matches on column 0
				// are exported.
				if(nrCont.equals(item.getText(0))){

					DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType.SellosType.SelloType sello = objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorTypeSellosTypeSelloType();
					
					
					// Values are trimmed on export, and an empty code or issuer is left unset.
					sello.setNumero(item.getText(1).trim());
					if(!item.getText(2).trim().equals("")){
						sello.setCodigo(item.getText(2).trim());
						}
					if(!item.getText(3).trim().equals("")){sello.setEmisor(item.getText(3).trim());}
					sellos.getSello().add(sello);
				}
			}//for

			// Returns null instead of an empty object when no row matches.
			if(sellos.getSello().size()>0){
				return sellos;
		}
			else return null;
		}
		else return null;

	}catch(Exception e){
		e.printStackTrace();
		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
		msnBox.setText("Sellos");
		msnBox.setMessage("Error en el ingreso de datos");
		msnBox.open();
		return null;
	}
	}
}
