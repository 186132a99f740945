/*
 * Builds an SWT group box that keeps a table of observation rows, each a type code and a content
 * text, with buttons to add, modify and delete rows through small modal popups. The same popup
 * form serves adding and modifying; it rebuilds the tpObs, glosa and obs fields each time it
 * opens, and the button handlers read those fields. For ids 2, 4, 5 and 7 the table is first
 * filled from the "Observaciones" container of the document wrapper. create later checks the rows
 * against rules that depend on id, the operation and the locations, and stores them in the
 * Documento only when they pass.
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/*************************************************
 * Componente que contiene todos las observaciones
 * posibles.
 * 
 *************************************************/
public class Observaciones {

	/**
	 * Parent that receives the group box; also supplies the display for fonts and popups and the
	 * shell for warning boxes.
	 */
	private Composite parent;
	/**
	 * x, y, l and a stay 0, so the group starts with empty bounds until setPropiedades sets the
	 * real ones.
	 */
	private int x = 0;
	private int y = 0;
	private int l = 0;
	private int a = 0;
	/**
	 * tpObs, obs and glosa belong to the popup form that is open and are replaced each time
	 * getForm runs.
	 */
	private Lista tpObs;
	private Campo obs;
	private Label glosa;
	private Table grilla;
	private Documento documento;
	/**
	 * id selects which type list is offered, whether saved rows are loaded and which validation
	 * rules create applies.
	 */
	private int id;
	private documentWrapper docW;
	private Group comp;
	private Image logo;
	private Font fuente;
	/**
	 * Kept as a field so adding and deleting rows can change its width.
	 */
	private TableColumn tcContenido;
	private OpTransporte opt;
	private Locaciones loc;
	/**
	 * Smaller font for the buttons, table and popup widgets; created here and disposed together
	 * with the group.
	 */
	private Font fuenteForm;
	
	public Observaciones(Composite parent, Documento documento, 
			 int id, documentWrapper docW, Image logo, Font fuente, OpTransporte opt, 
			 Locaciones loc){
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		this.opt = opt;
		this.loc = loc;
		// Created before init so the widgets built there can use it at once.
		this.fuenteForm = new Font(parent.getDisplay(),"Tahoma",8,SWT.NORMAL);
		init();
	}
	
	public void setPropiedades(int x, int y, int l, int a){
		// Bounds go straight to the group and are not stored in x, y, l and a.
		comp.setBounds(new Rectangle(x,y,l,a));
	}
	
	private void init(){
		comp = new Group(parent,SWT.NONE);
		// Ties the font's lifetime to the group, so it is freed once the component is disposed.
		comp.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		comp.setBounds(new Rectangle(x,y,l,a));
		comp.setText("Observaciones");
		comp.setFont(fuente);
		
		Button agregar = new Button(comp,SWT.NONE);
		agregar.setSize(100,20);
		agregar.setLocation(25,20);
		agregar.setText("Agregar");
		agregar.setFont(fuenteForm);
		agregar.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				agregar();
			}
		});

	    Button modificar = new Button(comp,SWT.NONE);
		modificar.setSize(100,20);
		modificar.setLocation(150,20);
		modificar.setText("Modificar");
		modificar.setFont(fuenteForm);
		modificar.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				modificar();
			}
		});

	    Button eliminar = new Button(comp,SWT.NONE);
		eliminar.setSize(100,20);
		eliminar.setLocation(275,20);
		eliminar.setText("Eliminar");
		eliminar.setFont(fuenteForm);
		eliminar.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				eliminar();
			}
		});
		
		grilla = new Table(comp, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(10,43,380,85);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);
		// Solo puede quedar marcada la fila seleccionada
		grilla.addSelectionListener(new SelectionListener(){
			TableItem selected = null;
			public void widgetDefaultSelected(SelectionEvent e){
			}
			public void widgetSelected(SelectionEvent e){
				selected = (TableItem) e.item;
				for (int i=0; i < grilla.getItemCount(); i++)
					grilla.getItem(i).setChecked(false);
				selected.setChecked(true);
			}
		});
		
		TableColumn nombre = new TableColumn(grilla, SWT.LEFT);
		nombre.setText("Nombre");
		nombre.setWidth(60);
		
		tcContenido = new TableColumn(grilla, SWT.LEFT);
		tcContenido.setText("Contenido");
		tcContenido.setWidth(316);
		
		// Only these ids load saved rows; for any other id the table starts empty.
		if (id == 2 || id == 4 || id == 5 || id == 7)
			load();
	}
	
	/**
	 * Opens a modal popup; the new row is added only when its content is not blank, and the popup
	 * then closes.
	 */
	private void agregar(){
		final Shell shell = new Shell(parent.getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(400,150);
		shell.setText("Agregar Observación");
		Util.centraVentana(shell);
		shell.setImage(logo);
		getForm(shell);
		
		Button action = new Button(shell,SWT.NONE);
		action.setSize(80,25);
		action.setLocation(117,85);
		action.setText("Agregar");
		action.setFont(fuenteForm);
		action.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				// A blank or whitespace-only content keeps the popup open and shows a warning
				// instead.
				if (!obs.getText().trim().equals("")){
					TableItem item = new TableItem(grilla,SWT.NONE);
					item.setText(0, tpObs.getText());
					// The text is stored as typed; create trims it when it builds the document
					// object.
					item.setText(1, obs.getText());
					
					// With more than three rows the content column narrows from 316 to 298; for
					// example, adding a fourth row sets 298.
					if (grilla.getItemCount() > 3)
						tcContenido.setWidth(298);
					else
						tcContenido.setWidth(316);
					shell.close();
				}else{
					MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Observaciones");
					msnBox.setMessage("Debe ingresar el contenido de la observación");
					msnBox.open();
				}
			}
		});

		action = new Button(shell,SWT.NONE);
		action.setSize(80,25);
		action.setLocation(203,85);
		action.setText("Cancelar");
		action.setFont(fuenteForm);
		action.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				shell.close();
			}
		});
		
		shell.open();
	}
	
	/**
	 * Edits the one checked row in a prefilled popup; an empty table, no checked row and several
	 * checked rows each show their own warning.
	 */
	private void modificar(){
		
		if (grilla.getItemCount() > 0){
			int cont = 0;
			for (int i=0; i < grilla.getItemCount(); i++){
				final TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked())
					cont++;
			}
			
			// cont holds the number of checked rows, so the popup opens only when exactly one row
			// is checked.
			if (cont == 1){				
				for (int i=0; i < grilla.getItemCount(); i++){
					final TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked()){
						final Shell shell = new Shell(parent.getDisplay(),SWT.CLOSE | SWT.APPLICATION_MODAL);
						shell.setSize(400,150);
						shell.setText("Modificar Observación");
						Util.centraVentana(shell);
						shell.setImage(logo);
						
						getForm(shell);
						// Must follow getForm, since it writes into the tpObs and obs widgets that
						// getForm just created.
						setForm(tbi);
						
						Button action = new Button(shell,SWT.NONE);
						action.setSize(80,25);
						action.setLocation(117,85);
						action.setText("Modificar");
						action.setFont(fuenteForm);
						action.addListener(SWT.Selection,new Listener(){
							public void handleEvent(Event event){
								MessageBox msnBox = new MessageBox(shell,SWT.YES | SWT.NO | SWT.ICON_QUESTION);
								msnBox.setText("Modificar");
								msnBox.setMessage("¿Está seguro de Modificar la Observación?");
								// The row is changed only when the user confirms.
								if (msnBox.open() == SWT.YES){
									tbi.setText(0, tpObs.getText());
									tbi.setText(1, obs.getText());
									shell.close();
								}
							}
						});

						// Reassigning action only reuses the local variable; the Modificar button
						// and its listener stay in place.
						action = new Button(shell,SWT.NONE);
						action.setSize(80,25);
						action.setLocation(203,85);
						action.setText("Cancelar");
						action.setFont(fuenteForm);
						action.addListener(SWT.Selection,new Listener(){
							public void handleEvent(Event event){
								shell.close();
							}
						});
						
						shell.open();
					}
				}
			}else{
				if (cont > 1){
					MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Observaciones");
					msnBox.setMessage("Debe seleccionar sólo una Observación");
					msnBox.open();
				}else if (cont < 1){
					MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Observaciones");
					msnBox.setMessage("Debe seleccionar una Observación");
					msnBox.open();
				}
			}						
		}else{
			MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Debe ingresar Observaciones");
			msnBox.open();
		}
	}
	
	/**
	 * Asks for confirmation for each checked row and disposes the confirmed ones, then warns when
	 * no row was checked.
	 */
	private void eliminar(){
		int cont = 0;
		
		// Tables with several rows (or none) go through this loop; a table with exactly one row is
		// handled by the block below.
		if (grilla.getItemCount() != 1){
			for (int i = 0; i < grilla.getItemCount(); i++){
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()){
					cont++;
					MessageBox msnBox = new MessageBox(parent.getShell(),SWT.YES | SWT.NO 
							| SWT.ICON_QUESTION);
					msnBox.setText("Observaciones");
					msnBox.setMessage("¿Está seguro de Eliminar la Observación [ "+tbi.getText(0)+" ]?");
					// cont counts checked rows whether or not the user confirms the
					// deletion.
					if (msnBox.open() == SWT.YES){
						tbi.dispose();
						// The column width is recomputed after each removal, using the same rule
						// as in agregar.
						if (grilla.getItemCount() > 3)
							tcContenido.setWidth(298);
						else
							tcContenido.setWidth(316);
					}
				}
			}
		}
		
		// Also runs after the loop, so a table that has been cut down to one row gets its
		// remaining row checked again here.
		if (grilla.getItemCount() == 1){
			TableItem tbi = grilla.getItem(0);
			if (tbi.getChecked()){
				cont++;
				MessageBox msnBox = new MessageBox(parent.getShell(),SWT.YES | SWT.NO 
						| SWT.ICON_QUESTION);
				msnBox.setText("Observaciones");
				msnBox.setMessage("¿Está seguro de Eliminar la Observación [ "+tbi.getText(0)+" ]?");
				if (msnBox.open() == SWT.YES){
					tbi.dispose();
				}
			}
		}
		
		// A warning appears only when no checked row was found in either block.
		if (cont == 0){
			MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Debe seleccionar una Observación");
			msnBox.open();
		}
	}
	
	/**
	 * Builds the type list, its description label and the content field on the given popup shell,
	 * and points the shared fields at them.
	 */
	private void getForm(Shell shell){
		if (id == 4 || id == 5)
			tpObs = new Lista(shell,Util.getListado("tipo-obs-bl-M.properties"));
		else
			tpObs = new Lista(shell,Util.getListado("tipo-obs-bl-I.properties"));
		tpObs.setPropiedades(10,20,60,60);
		tpObs.setEtiqueta("Tipo Obs");
		// Every new type choice refreshes the description label from glosa-obs-bl.properties;
		// glosa is assigned just below, before any selection can fire.
		tpObs.getLista().addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				glosa.setText("("+Util.getGlosa(tpObs.getText(),"glosa-obs-bl.properties","#")+")");
			}
		});

		glosa = new Label(shell,SWT.NONE);
		glosa.setBounds(133,20,245,15);
		// Shows the description for the type that is selected first, so the label is filled before
		// the user makes a choice.
		glosa.setText("("+Util.getGlosa(tpObs.getText(),"glosa-obs-bl.properties","#")+")");
		glosa.setFont(fuenteForm);
		
		obs = new Campo(shell);
		obs.setPropiedades(10,45,60,310);
		obs.setEtiqueta("Contenido");
	}
	
	private void setForm(TableItem tbi){
		if (id == 4 || id == 5)
			tpObs.setSeleccion(Util.getSelected(tbi.getText(0),"tipo-obs-bl-M.properties"));
		else
			tpObs.setSeleccion(Util.getSelected(tbi.getText(0),"tipo-obs-bl-I.properties"));
		obs.setText(tbi.getText(1));
	}
	
	/**
	 * Adds one table row per item of the "Observaciones" container, using its "nombre" and
	 * "contenido" attributes.
	 */
	private void load(){
		try{
			AttrContainer atc = null;
			ContainerItem ci = null;
			Properties prop = null;
			if (docW.existContainer("Observaciones")){
				atc = docW.getContainer("Observaciones");
				TableItem item;
				for (Enumeration enm = atc.getItems(); enm.hasMoreElements();){
					ci = (ContainerItem) enm.nextElement();
					prop = ci.getAttributes();
					item = new TableItem(grilla,SWT.NONE);
					item.setText(0, (String) prop.get("nombre"));
					item.setText(1, (String) prop.get("contenido"));
				}
			}
		}catch (Exception e){
			// Any failure is only printed; rows added before it stay in the table.
			e.printStackTrace();
		}
	}
	
	/**
	 * Construye el objeto de las Observaciones.
	 * El Objeto de las Observaciones se guarda dentro del objeto BL.
	 * @return 1 si las observaciones son válidas, 0 en caso contrario
	 */
	public int create(String tpAction){
		// valid is the return value; oblig counts rows whose type is allowed for this id, mot
		// counts MOT rows and ptoAri tracks the 08 rule.
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0, oblig = 0, mot = 0, ptoAri = 0;
		try{
			if (grilla.getItemCount() > 0){
				// Every row goes into this object, but it is attached to the documento only when
				// the checks pass.
				DocumentoType.ObservacionesType obsTp = objFactory.createDocumentoTypeObservacionesType();
				for (int i=0; i < grilla.getItemCount(); i++){
					TableItem item = grilla.getItem(i);
					DocumentoType.ObservacionesType.ObservacionType obTp = objFactory.createDocumentoTypeObservacionesTypeObservacionType();
					obTp.setNombre(item.getText(0).trim());
					obTp.setContenido(item.getText(1).trim());
					obsTp.getObservacion().add(obTp);
					
					// MOT rows are counted only for ids 4 and 5, which require at least one of
					// them.
					if ((id == 4 || id == 5) && item.getText(0).trim().equals("MOT"))
						mot++;
					
					// Outbound operation from a CL port to CLARI: each "08" row adds to ptoAri, and a
					// row of any other type sets ptoAri to -1, where it stays. A PE value shorter
					// than two characters makes substring throw, which the catch below reports as
					// a data-entry error and returns 0.
					if (opt.getSentOp().equals("S") && loc.getPE().substring(0,2).equals("CL") && loc.getPD().equals("CLARI")){
						if (ptoAri >= 0 && item.getText(0).trim().equals("08")){
							ptoAri++;
						}else
							ptoAri = -1;
					}
						
					// For ids 4 and 5 the allowed types are GRAL, MOT and 01–08, 10, 11 and 12;
					// other ids allow the same set without MOT, 02 and 04.
					if ((id == 4 || id == 5) && (item.getText(0).trim().equals("GRAL") 
							|| item.getText(0).trim().equals("MOT")
							|| item.getText(0).trim().equals("01")
							|| item.getText(0).trim().equals("02")
							|| item.getText(0).trim().equals("03")
							|| item.getText(0).trim().equals("04")
							|| item.getText(0).trim().equals("05")
							|| item.getText(0).trim().equals("06")
							|| item.getText(0).trim().equals("07")
							|| item.getText(0).trim().equals("08")
							|| item.getText(0).trim().equals("10")
							|| item.getText(0).trim().equals("11")
							|| item.getText(0).trim().equals("12")))
						oblig++;
					else{
						if ((id != 4 && id != 5) && (item.getText(0).trim().equals("GRAL")
							|| item.getText(0).trim().equals("01")
							|| item.getText(0).trim().equals("03")
							|| item.getText(0).trim().equals("05")
							|| item.getText(0).trim().equals("06")
							|| item.getText(0).trim().equals("07")
							|| item.getText(0).trim().equals("08")
							|| item.getText(0).trim().equals("10")
							|| item.getText(0).trim().equals("11")
							|| item.getText(0).trim().equals("12")))
							oblig++;
					}
				}
				if (id == 4 || id == 5){
					// Example: for id 4, rows GRAL and MOT give oblig 2 and mot 1, so valid
					// becomes 1; a single GRAL row gives mot 0 and shows the MOT warning.
					if (grilla.getItemCount() == oblig && mot > 0){
						documento.setObservaciones(obsTp);
						valid = 1;
					}else{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Observaciones");  
						if (id == 4){
							msnBox.setMessage("Debe ingresar el motivo de la Modificación (Tipo Obs = 'MOT')");	
						}else if (id == 5){
							msnBox.setMessage("Debe ingresar el motivo de la Aclaración (Tipo Obs = 'MOT')");
						}
						msnBox.open();
					}
				}else{
					// && binds tighter than ||, so VER_PDF and GUARDAR pass without any check; for
					// example, rows GRAL and 02 give oblig 1 of 2 and fail only for other actions.
					if (grilla.getItemCount() == oblig && ptoAri >= 0 || tpAction.equals("VER_PDF") || tpAction.equals("GUARDAR")){
						documento.setObservaciones(obsTp);
						valid = 1;
					}else{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Observaciones");  
						// When ptoAri is still non-negative the failure comes from a type outside
						// the allowed set; -1 means the 08 rule failed.
						if (ptoAri != -1)
						        if(! tpAction.equals("REENVIAR"))
							    msnBox.setMessage("La(s) Observación(es) debe(n) ser de tipo GRAL");
							else
							    msnBox.setMessage("BL es de Ingreso: la(s) Observación(es) debe(n) ser de tipo GRAL");
						else
							msnBox.setMessage("Si el BL es de Salida, Puerto de Embarque Nacional y " 
									+ "Puerto de Desembarque Arica (Sitio ENAPU), debe ingresar una Observación "
									+ "de tipo 08");
						msnBox.open();
					}
				}
			}else{
				// With no rows, an outbound operation from a CL port to CLARI fails at once,
				// because it needs at least one 08 row.
				if (opt.getSentOp().equals("S") && loc.getPE().substring(0,2).equals("CL") && loc.getPD().equals("CLARI")){
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
					msnBox.setText("Observaciones");  
					msnBox.setMessage("Si el BL es de Salida, Puerto de Embarque Nacional y " 
							+ "Puerto de Desembarque Arica (Sitio ENAPU), debe ingresar una Observación "
							+ "de tipo 08");
					msnBox.open();
					valid = 0;
				}else{
					// With no rows, ids 4 and 5 fail because a MOT row is required; every other id
					// is valid with no observations.
					if (id == 4 || id == 5){
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Observaciones");  
						if (id == 4){
							msnBox.setMessage("Debe ingresar el motivo de la Modificación (Tipo Obs = 'MOT')");	
						}else if (id == 5){
							msnBox.setMessage("Debe ingresar el motivo de la Aclaración (Tipo Obs = 'MOT')");
						}
						msnBox.open();
					}else
						valid = 1;
				}
			}
		}catch (Exception e){
			// Any exception, such as a PE code shorter than two characters, is printed and
			// reported as a data entry error, and valid stays 0.
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Observaciones");  
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		// 1 only on the paths that attached the observations or accepted an empty table; 0
		// otherwise.
		return valid;
	}
}
