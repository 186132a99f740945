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

/**
 * 
 * Esta clase instancia la grilla de Vehiculos y sus componentes
 *
 */

public class Vehiculos {

	private Composite parent;
	private int x = 0;									// Posición en X del componente (instanciación)
	private int y = 0;									// Posición en Y del componente (instanciación)
	private int width = 0;							// Ancho del componente (instanciación)
	private int height = 0;							// Alto del componente (instanciación)
	private int id;											// Código de Embarcación
	private documentWrapper docW;				// Documento de Parser que entrega los campos (en caso de recuperación de datos)
	//---------------------------------------------------------------------
	private Group composite;						// Composite Grupo que contiene a la Parte
	private Table grilla;								// Grilla principal
	//-----------------------------------------
	private Campo nItem;								// Item
	private Campo modelo;								// Modelo
	private Campo idCajon;							// Código Cajón
	private Campo chassis;							// Chassis
	private Campo marca;								// Marca
	private Campo obs;									// Observación
	//-----------------------------------------
	private TableItem tbItem;						// Item de Grilla de trabajo actual
	private Image logo;									// Logo de la aplicación
	private Font fuente;								// Fuente del programa
	private Color colorI;								// Color fondo secundario
	private TableColumn tcObservacion;	// Columna Observación
	private Font fuenteForm;						// Fuente utilizada para los Click-link, botones y grilla
	
	/**
	 * Constructor: Setea distintas variables, crea componentes 
	 * e incializa fuentes, etc, entre otras.
	 * 
	 * @param Composite parent
	 * @param int id
	 * @param documentWrapper docW
	 * @param Image logo
	 * @param Font fuente
	 * @param Color colorI
	 */
	
	public Vehiculos(Composite parent, int id, documentWrapper docW, Image logo, Font fuente, Color colorI){
	
		//-----------------------------------------
		
		this.parent = parent;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		this.colorI = colorI;
		// This font is created per instance on the parent's display and used for links, buttons
		// and the grid.
		fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		init();
		
	}
	
	/**
	 * Método para setear propiedades del Composite Grupo principal que
	 * contiene a esta clase.
	 * 
	 * @param x
	 * @param y 
	 * @param width
	 * @param height
	 */
	
	public void setPropiedades(int x, int y, int width, int height){
		
		// Only the group bounds change. The x, y, width and height fields are never updated, so
		// they keep their initial 0.
		composite.setBounds(new Rectangle(x, y, width, height));
			
	}
	
	/**
	 * Método para recuperar instancia de grilla
	 * (utilizado para validación externa)
	 * 
	 * @return
	 */
	
	public Table getVehiculos(){
		return grilla;
	}

	/**
	 * Método que instancia componente Composite Group, Link (Click-link)
	 * y grilla principal (manual)
	 */
	
	private void init(){
		composite = new Group(parent, SWT.NONE);
		composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		// The fields still hold 0 here, so the group starts with empty bounds until setPropiedades
		// is called.
		composite.setBounds(new Rectangle(x, y, width, height));
		composite.setText("Vehiculos");
		composite.setFont(fuente);
		// The group stays hidden until data is loaded for one of the listed id codes or the
		// Aceptar button of a form is pressed.
		composite.setVisible(false);
		Link link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// The item number passed is empty. For a modify, setForm fills it from the
				// selected row.
				actionForm("", "mod"); 
			}
		});
		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(60, 20);
		link.setText("<a>Eliminar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				eliminar();	
			} 
		});
		//-------------------------------------------
		grilla = new Table(composite, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 40, 770, 68);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);
		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("I");
		tc.setWidth(45);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Modelo");
		tc.setWidth(141);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Id. Cajón");
		tc.setWidth(141);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Chassis");
		tc.setWidth(141);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Marca");
		tc.setWidth(141);
		tcObservacion = new TableColumn(grilla, SWT.LEFT);
		tcObservacion.setText("Observación");
		tcObservacion.setWidth(157);
		//---------------------------------------------
		if(id == 2 || id == 4 || id == 5 || id == 7){
			
			// Rows are loaded and the group shown only for these id codes. Other codes start empty
			// and hidden.
			load();
			composite.setVisible(true);
			
		}
				
	}
	
	/**
	 * Este método llama a la ventana Shell (emergente) para el ingreso y modificación de datos
	 * 
	 * @param String nroItem
	 * @param String action (Agregar o modificar)
	 */
	
	public void actionForm(String nroItem, String action){
		
		// The modal shell blocks the rest of the application until it is closed.
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(320, 255);
		Util.centraVentana(shell);
		shell.setImage(logo);
		shell.setText("Ingrese datos del Vehículo");
		//botón Aceptar
		Button b = new Button(shell, SWT.NONE);
		b.setSize(80,25);
		b.setLocation(77, 190);
		b.setText("Aceptar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The group is made visible before insertAction validates, so it shows even when
				// the input is rejected.
				composite.setVisible(true);
				insertAction(shell, action);
			}
		});
		//botón Cancelar
		b = new Button(shell, SWT.NONE);
		b.setSize(80,25);
		b.setLocation(163, 190);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();		
			}
		});
				
		// Any action other than "agr" takes the modify path, including the "mod" sent by the
		// Modificar link.
		if(action.equals("agr")){
			
			shell.setText("Agregar Vehículo");
			form(shell, nroItem);
			shell.open();
			
		}else{
			
			shell.setText("Modificar Vehículo");
			if(grilla.getItemCount() > 0){
				
				int cont = 0;
				for(int i=0; i<grilla.getItemCount(); i++){
					
					TableItem tbi = grilla.getItem(i);
					if(tbi.getChecked()){
						
						cont++;
						
					}
					
				}
				if(cont == 1){
					// tbItem is left pointing at the single checked row. modificar writes back to
					// that same row later.
					for(int i=0; i<grilla.getItemCount(); i++){
						
						tbItem = grilla.getItem(i);
						if(tbItem.getChecked()){
						
							form(shell, nroItem);
							setForm();
							break;
							
						}
						
					}
					shell.open();
				}else if(cont < 1){
					
					// In the warning branches the dialog shell is built but never opened.
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Vehículos");
					msnBox.setMessage("Debe seleccionar un Vehículo");
					msnBox.open();
					shell.dispose();
					
				}else if(cont > 1){
					
					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Vehículos");
					msnBox.setMessage("Debe seleccionar sólo un Vehículo");
					msnBox.open();
					shell.dispose();
					
				}
				
			}else{
				
				MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Vehículos");
				msnBox.setMessage("Debe seleccionar un Vehículo");
				msnBox.open();
				shell.dispose();
				
			}
			
		}
		
	}
	
	/**
	 * Método que crea campos para ingreso de datos asociados a grilla
	 * 
	 * @param Composite comp
	 * @param String nroItem
	 */
	
	private void form(Composite comp, String nroItem){
		
		// Each call creates new fields on the given shell and replaces the references to the
		// previous form.
		nItem = new Campo(comp); 						// N° Item
		nItem.setPropiedades(10, 20, 80, 210);
		nItem.setEtiqueta("N° Item");
		nItem.setText(nroItem);
		nItem.setEditable(false);
		// These limits cap typed input only. Values loaded from the document or the grid are not
		// cut.
		nItem.getCaja().setTextLimit(15);
		modelo = new Campo(comp);						// Modelo
		modelo.setPropiedades(10, 45, 80, 210);
		modelo.setEtiqueta("Modelo");
		modelo.getCaja().setTextLimit(255);
		idCajon = new Campo(comp); 					// Código Cajón
		idCajon.setPropiedades(10, 70, 80, 210);
		idCajon.setEtiqueta("Id. Cajón");
		idCajon.getCaja().setTextLimit(10);
		chassis = new Campo(comp); 					// Chassis
		chassis.setPropiedades(10, 95, 80, 210);
		chassis.setEtiqueta("Chassis");
		chassis.getCaja().setTextLimit(30);
		marca = new Campo(comp); 							// Marca
		marca.setPropiedades(10, 120, 80, 210);
		marca.setEtiqueta("Marca");
		marca.getCaja().setTextLimit(30);
		obs = new Campo(comp);  							// Observación
		obs.setPropiedades(10, 145, 80, 210);
		obs.setEtiqueta("Observación");
		obs.getCaja().setTextLimit(255);
		
	}
	
	/**
	 * Método principal de acción cuando se trabaja con la grilla de vehículos
	 * 
	 * @param Shell
	 * @param String action (Agregar o Modificar)
	 */
	
	private void insertAction(Shell shell, String action){
	
		// Only Chassis and Marca are required. Text made only of spaces counts as empty.
		if(!chassis.getText().trim().equals("") && !marca.getText().trim().equals("")){ // Se ingresa al menos Chassis y Marca
			
			int act = 0;
			if(action.equals("agr")){					// Agregar
				
				act = agregar();
				if(act != 0){
				
					// The columns sum to 45 + 4*141 + 157 = 766 of the 770-pixel table. With more
					// than two rows Observación drops to 139, giving 748 and leaving 22 pixels
					// free. eliminar and load apply the same rule.
					if(grilla.getItemCount() > 2){
						
						tcObservacion.setWidth(139);
						
					}else{
						
						tcObservacion.setWidth(157);
						
					}
					
				}
				
			}else if(action.equals("mod")){		// Modificar
				
				act = modificar(shell);
				
			}
			// act stays 0 when modificar is answered No, so the form stays open with its values.
			if(act != 0){															// Si se ejecutaron las acciones
				
				nItem.setText("");
				modelo.setText("");
				idCajon.setText("");
				chassis.setText("");
				marca.setText("");
				obs.setText("");
				shell.close();
				grillaSort();
				
			}
			
		}else{
			
			MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Vehículos");
			msnBox.setMessage("Debe ingresar, al menos, Chassis y Marca");
			msnBox.open();
			
		}
		
	}
	
	/**
	 * Método que agrega línea de datos a grilla principal
	 * 
	 * @return int
	 */
	
	private int agregar(){
		
		// New rows are appended at the end. grillaSort reorders them after the form closes.
		TableItem item = new TableItem(grilla, SWT.NONE);
		item.setText(0, nItem.getText());
		item.setText(1, modelo.getText());
		item.setText(2, idCajon.getText());
		item.setText(3, chassis.getText());
		item.setText(4, marca.getText());
		item.setText(5, obs.getText());
		// Only the item-number column gets the secondary color and the program font.
		item.setBackground(0, colorI);
		item.setFont(0, fuente);
		//----------------------------------------
		return 1;
		
	}
	
	/**
	 * Método de modificación de línea de datos de grilla principal
	 * 
	 * @param Shell
	 * @return int
	 */
	
	private int modificar(Shell shell){
		
		// Answering No returns 0 and leaves the row and the form unchanged.
		MessageBox msnBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		msnBox.setText("Modificar");
		msnBox.setMessage("¿Está seguro de Modificar el Vehículo?");
		if(msnBox.open() == SWT.YES){
		
			tbItem.setText(0, nItem.getText());
			tbItem.setText(1, modelo.getText());
			tbItem.setText(2, idCajon.getText());
			tbItem.setText(3, chassis.getText());
			tbItem.setText(4, marca.getText());
			tbItem.setText(5, obs.getText());
			//--------------------------------------------
			return 1;
			
		}else return 0;
		
	}
	
	/**
	 * Método elimina línea de grilla principal de Vehículos
	 */
	
	private void eliminar(){
		
		int cont = 0;
		if(grilla.getItemCount() > 0){
			
			// Rows are walked from last to first so that disposing one does not shift the index of
			// rows not yet visited.
			for(int i=grilla.getItemCount()-1; i>=0; i--){
				
				TableItem tbi = grilla.getItem(i);
				if(tbi.getChecked()){
				
					cont++;
				 	// Each checked row gets its own confirmation. cont counts checked rows even
				 	// when the user answers No, so the warning below appears only when nothing was
				 	// checked.
				 	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msnBox.setText("Eliminar");
					msnBox.setMessage("¿Está seguro de Eliminar el Vehículo (Chassis: "+tbi.getText(3)+")?");
					if(msnBox.open() == SWT.YES){
					
						tbi.dispose();
						//--------------------------------------------
						if(grilla.getItemCount() < 3){
							
							tcObservacion.setWidth(157);
							
						}else{
							
							tcObservacion.setWidth(139);
							
						}
						
					}
					
				}
				
			}
			
		}
		if(cont == 0){
			
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Eliminar");
			msnBox.setMessage("Debe seleccionar un Vehículo");
			msnBox.open();
			
		}
		
	}
	
	/**
	 * Método para setear el formulario de ingreso de Vehículos durante su modificación 
	 */
	
	private void setForm(){
		
		nItem.setText(tbItem.getText(0));
		modelo.setText(tbItem.getText(1));
		idCajon.setText(tbItem.getText(2));
		chassis.setText(tbItem.getText(3));
		marca.setText(tbItem.getText(4));
		obs.setText(tbItem.getText(5));
		
	}
	
	/**
	 * Este método ordena la grilla de Vehículos y la vuelve a cargar
	 */
	
	private void grillaSort(){
		
		// The helper returns one Vector of column strings per row. The grid is rebuilt only when
		// there are two or more rows.
		Vector vec = Util.grillaBubbleSort(grilla.getItems(), 11, 0, -1);
		if(vec.size() > 1){
			
			// Rows are recreated from their text, so check marks are cleared after every accepted
			// add or modify.
			grilla.removeAll();
			for(int i=0; i<vec.size(); i++){
				
				TableItem it = new TableItem(grilla, SWT.NONE);
				Vector ti = (Vector)vec.get(i);
				for(int j=0; j<ti.size(); j++){
					
					// Strings map to columns by position. Column 0 gets the same background and
					// font as rows made by agregar.
					it.setText(j, (String)ti.get(j));
					it.setBackground(0, colorI);
					it.setFont(0,fuente);
							
				}
					
			}
	
		}
		
	}
	
	/**
	 * Método para cargar datos desde el documento recuperado
	 */	
	
	private void load(){
		
		try{
			
			// One row is added per Vehiculos entry of each Item. The item number comes from the
			// parent Item's "numero-item" attribute.
			if(docW.existContainer("Items")){															// Si existe el grupo de Items
				
				AttrContainer atc = docW.getContainer("Items");
				for(Enumeration enm = atc.getItems(); enm.hasMoreElements();){			// Recupera grupo de items
					
					ContainerItem ci = (ContainerItem)enm.nextElement();
					if(ci.existContainer("Vehiculos")){														// Si existe grupo de Vehículos
						
						Properties prop = ci.getAttributes();												// Setea atributos (Item)
						AttrContainer atc2 = ci.getContainer("Vehiculos");					// y grupo de Vehículos
						for(Enumeration enm2 = atc2.getItems(); enm2.hasMoreElements();){
							
							ContainerItem ci2 = (ContainerItem)enm2.nextElement();
							Properties prop2 = ci2.getAttributes();
							TableItem item = new TableItem(grilla, SWT.NONE);
							item.setText(0, (String)prop.get("numero-item"));						// Setea los datos en grilla de vehículos
							// modelo, id-cajon and observacion are optional. chassis and marca are
							// read without a presence check.
							if(prop2.containsKey("modelo")){
								
								item.setText(1, (String)prop2.get("modelo"));				// Modelo, si existe
								
							}
							if(prop2.containsKey("id-cajon")){
								
								item.setText(2, (String)prop2.get("id-cajon"));			// ID Cajón, si existe
								
							}
							item.setText(3, (String)prop2.get("chassis"));					// Chassis
							item.setText(4, (String)prop2.get("marca"));							// Marca
							if(prop2.containsKey("observacion")){
								
								item.setText(5, (String)prop2.get("observacion"));	// Observación, si existe
								
							}
							
							//------------------------------------
							
							item.setBackground(0, colorI);
							item.setFont(0,fuente);
							
						}
						// The width rule runs again after each Item's vehicles are added, so the
						// final width reflects the total row count.
						if(grilla.getItemCount() > 2){
							
							tcObservacion.setWidth(139);
							
						}else{
							
							tcObservacion.setWidth(157);
							
						}					
	
					}
					
				}
				
			}
			
		}catch(Exception e){
			
			// Any failure is only printed, and rows added before it stay in the grid.
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Este método crea una instancia de ItemType.VehiculosType con los vehículos
	 * del item indicado.
	 * 
	 * @param String
	 * @return ItemType.VehiculosType
	 */
	
	public DocumentoType.ItemsType.ItemType.VehiculosType create(String nrItem){
		
		// Returns null when the grid is empty or no row matches nrItem, so callers must handle
		// null.
		ObjectFactory objFactory = new ObjectFactory();
		try{
			
			if(grilla.getItemCount()>0){
				
				DocumentoType.ItemsType.ItemType.VehiculosType vehiculos = objFactory.createDocumentoTypeItemsTypeItemTypeVehiculosType();
				for(int i=0; i<grilla.getItemCount(); i++){
					
					TableItem item = grilla.getItem(i);
					// The match is exact against the untrimmed text of column 0.
					if(nrItem.equals(item.getText(0))){
						
						DocumentoType.ItemsType.ItemType.VehiculosType.VehiculoType vehiculo = objFactory.createDocumentoTypeItemsTypeItemTypeVehiculosTypeVehiculoType();
						// Blank optional columns are left unset rather than stored as empty
						// strings.
						if(!item.getText(1).trim().equals("")){
							
							vehiculo.setModelo(item.getText(1).trim());
							
						}
						if(!item.getText(2).trim().equals("")){
							
							vehiculo.setIdCajon(item.getText(2).trim());
							
						}
						// Chassis and marca are always set, trimmed, because insertAction requires
						// them.
						vehiculo.setChassis(item.getText(3).trim());
						vehiculo.setMarca(item.getText(4).trim());
						if(!item.getText(5).trim().equals("")){
							
							vehiculo.setObservacion(item.getText(5).trim());
							
						}
						vehiculos.getVehiculo().add(vehiculo);
						
					}
					
				}
				if(vehiculos.getVehiculo().size()>0){
					
					return vehiculos;
					
				}else return null;
				
			}else return null;
			
		}catch(Exception e){
			
			e.printStackTrace();
			//---------------------------------
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Vehiculos");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
			//---------------------------------
			return null;
			
		}
		
	}
	
}
