/*
 * Keeps the IMO entries of a document's items in a checkable three-column SWT table inside a
 * titled group, with column 0 for the item number, then class, then number. Rows come from the
 * document wrapper when the component is built, and from a modal dialog that actionForm opens to
 * add or change one row. The Eliminar link removes checked rows. create turns the rows of one item
 * number into an ItemsIMOType. The dialog's input fields and the row being modified are shared
 * fields, so actionForm must build the form before Aceptar reaches insertAction. Adding, deleting
 * or loading rows resizes the Número column.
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
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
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

public class ItemsIMO{
	private Composite parent;
	private int x=0,y=0,l=0,a=0;
	private int id;

	/**
	 * Read only by load when the component is built; create builds its result from the table rows,
	 * not from this wrapper.
	 */
	private documentWrapper docW;
	private Group composite;
	private Table grilla;
	/**
	 * nItem, clase and numero are replaced on every form call, so they always point at the fields
	 * of the most recently opened dialog; insertAction, agregar, modificar and setForm all read
	 * them through these fields.
	 */
	private Campo nItem;
	private Campo clase;
	private Campo numero;
	/**
	 * The checked row found by the modify path of actionForm; setForm copies it into the dialog
	 * and modificar writes the edited values back into it.
	 */
	private TableItem tbItem;
	private Image logo;

	private Font fuente;
	private Color colorI;
	/**
	 * Kept so that code changing the row count can narrow this column to 151 when there are more
	 * than two rows and widen it back to 169 otherwise.
	 */
	private TableColumn tcNumero;
	private Font fuenteForm;

	/**
	 * init runs last, so the group, links and table already exist when the constructor returns.
	 */
	public ItemsIMO(Composite parent, int id, documentWrapper docW, Image logo, Font fuente, Color colorI){
		this.parent=parent;
		this.id=id;
		this.docW=docW;
		this.logo=logo;
		
		this.fuente=fuente;
		this.colorI=colorI;

		// The constructor creates this font, and the dispose listener in init frees it when the
		// group goes away.
		fuenteForm=new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		init();
	}

	/**
	 * Only moves and sizes the group; it does not change whether the group is visible.
	 */
	public void setPropiedades(int x, int y, int l, int a){
		composite.setBounds(new org.eclipse.swt.graphics.Rectangle(x, y, l, a));
	}

	public Table getItemsIMO(){
		return grilla;
	}

	private void init(){	   

		this.composite=new Group(parent, SWT.NONE);
		composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		composite.setBounds(new org.eclipse.swt.graphics.Rectangle(this.x, this.y, this.l, this.a));
		composite.setText("Items IMO");
		composite.setFont(fuente);
		// The group starts hidden. It becomes visible either at the end of init when the document
		// is loaded or when Aceptar is pressed in a dialog.
		composite.setVisible(false);

		Link link=new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		// Passes an empty item number, which setForm then replaces with the value of the checked
		// row.
		link.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				actionForm("", "mod");
			}
		});

		link=new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(60, 20);
		link.setText("<a>Eliminar</a>");
		link.setFont(fuenteForm);
		link.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				eliminar();
			}
		});

		// SWT.CHECK makes selection for modify and delete depend on check marks, not on the
		// highlighted row.
		grilla=new Table(composite, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(new org.eclipse.swt.graphics.Rectangle(10,40,370,68));
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);

		TableColumn tc=new TableColumn(grilla, SWT.LEFT);
		tc.setText("I");
		tc.setWidth(45);
		
		tc=new TableColumn(grilla, SWT.LEFT);
		tc.setText("Clase");
		tc.setWidth(152);
		
		// The three widths add up to 45+152+169=366, which fits the 370 pixel table width.
		tcNumero=new TableColumn(grilla, SWT.LEFT);
		tcNumero.setText("Número");
		tcNumero.setWidth(169);

		// The document is loaded and the group shown only for these id values; for any other id
		// the table starts empty and hidden.
		if(this.id==2 || this.id==4 || this.id==5 || this.id==7){
			load();
			this.composite.setVisible(true);
		}
	}

	public void actionForm(final String nroItem, final String action){
		final Shell shell=new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setSize(320,180);
		Util.centraVentana(shell);
		shell.setImage(this.logo);
		
		shell.setText("Ingrese datos del Item IMO");
				
		Button b=new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(77, 115);
		b.setText("Aceptar");
		b.setFont(fuenteForm);
		b.addListener (SWT.Selection, new Listener(){

			public void handleEvent(Event event){
				composite.setVisible(true);
				insertAction(shell, action);
			}
		});
		
		b=new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(163, 115);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
		b.addListener (SWT.Selection, new Listener(){

			public void handleEvent(Event event){
				shell.close();
			}
		});

		// The add path shows a blank form whose item number is fixed to nroItem and cannot be
		// edited.
		if(action.equals("agr")){
			shell.setText("Agregar Item IMO");
			form(shell, nroItem);
			
			shell.open();
		}else{
			shell.setText("Modificar Item IMO");
			// Modify needs exactly one checked row. A first pass counts the checked rows, and a
			// second pass finds that row and stores it in tbItem.
			if(grilla.getItemCount()>0){
				TableItem tbi;
				int cont=0;
				for(int i=0; i<grilla.getItemCount(); i++){
					tbi=grilla.getItem(i);
					if(tbi.getChecked()){
						cont++;
					}
				}
				if(cont==1){
					for(int i=0; i<grilla.getItemCount(); i++){
						this.tbItem=grilla.getItem(i);
						if(tbItem.getChecked()){
							// form must run before setForm, because setForm writes into the fields
							// that form creates.
							form(shell, nroItem);

							this.setForm();
							break;
						}
					}
					shell.open();
				}else if(cont<1){
					MessageBox msnBox=new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
					msnBox.setText("Items IMO");
					msnBox.setMessage("Debe seleccionar un Item IMO");
					msnBox.open();
					shell.dispose();
				}else if(cont>1){
					MessageBox msnBox=new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
					msnBox.setText("Items IMO");
					msnBox.setMessage("Debe seleccionar sólo un Item IMO");
					msnBox.open();
					shell.dispose();
				}
			}else{
				MessageBox msnBox=new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
				msnBox.setText("Items IMO");
				msnBox.setMessage("Debe seleccionar un Item IMO");
				msnBox.open();
				shell.dispose();
			}
		}
	}
	
	/**
	 * Places the three labelled fields 25 pixels apart and limits input to 15, 4 and 8 characters.
	 */
	private void form(Composite comp, String nroItem){
		this.nItem=new Campo(comp);
		this.nItem.setPropiedades(10, 20, 80, 210);
		this.nItem.setEtiqueta("N\u00b0 Item");
		this.nItem.setText(nroItem);
		this.nItem.setEditable(false);
		this.nItem.getCaja().setTextLimit(15);
		
		this.clase=new Campo(comp);
		this.clase.setPropiedades(10, 45, 80, 210);
		this.clase.setEtiqueta("Clase");
		this.clase.getCaja().setTextLimit(4);

		this.numero=new Campo(comp);
		this.numero.setPropiedades(10, 70, 80, 210);
		this.numero.setEtiqueta("Número");
		this.numero.getCaja().setTextLimit(8);
	}
	
	private void insertAction(Shell shell, String action){

		// Only the number is required; an empty class is accepted.
		if(!this.numero.getText().trim().equals("")){
			int act=0;
			if(action.equals("agr")){
				act=this.agregar();
				// agregar always returns 1, so after an add the column width is always recomputed.
				if(act!=0){
					if(this.grilla.getItemCount()>2)
						this.tcNumero.setWidth(151);
					else
						this.tcNumero.setWidth(169);
				}
			}else if(action.equals("mod")){
				act=this.modificar(shell);
			}

			// act stays 0 only when the user answers No to the modify question, and the dialog
			// then stays open for further edits.
			if(act!=0){

				this.nItem.setText("");
				this.clase.setText("");
				this.numero.setText("");

				shell.close();
				// Sorting runs after the dialog closes, so the new or edited row is put in order
				// with the rest.
				this.grillaSort();
			}
		}else{
			MessageBox msnBox=new MessageBox(shell,SWT.ICON_WARNING|SWT.YES);
			msnBox.setText("Items IMO");
			msnBox.setMessage("Debe ingresar todos los datos del Item IMO");
			msnBox.open();
		}
	}

	private int agregar(){
		TableItem item=new TableItem(this.grilla,SWT.NONE);
		item.setText(0,this.nItem.getText());
		item.setText(1,this.clase.getText());
		item.setText(2,this.numero.getText());
		item.setBackground(0,this.colorI);
		item.setFont(0,this.fuente);
		return 1;
	}

	/**
	 * Asks for confirmation on the dialog shell and, on Yes, overwrites the three cells of tbItem;
	 * returns 1 on Yes and 0 on No.
	 */
	private int modificar(Shell shell){
		MessageBox msnBox = new MessageBox(shell,SWT.ICON_QUESTION|SWT.YES|SWT.NO);
		msnBox.setText("Modificar");
		msnBox.setMessage("¿Está seguro de Modificar el Item IMO?");
		if(msnBox.open()==SWT.YES){
			this.tbItem.setText(0,this.nItem.getText());
			this.tbItem.setText(1,this.clase.getText());
			this.tbItem.setText(2,this.numero.getText());
			return 1;
		}
		return 0;
	}

	private void eliminar(){
		TableItem tbi;
		int cont=0;
		if(grilla.getItemCount()>0){
			// Iterating from the last row down means disposing a row does not shift the indexes of
			// rows still to be visited.
			for(int i=grilla.getItemCount()-1; i>=0; i--){
				tbi=grilla.getItem(i);
				if(tbi.getChecked()){
					cont++;
					MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_QUESTION|SWT.YES|SWT.NO);
					msnBox.setText("Eliminar");
					msnBox.setMessage("¿Está seguro de Eliminar el Item IMO (Número: "+tbi.getText(2)+")?");
					if(msnBox.open()==SWT.YES){
						tbi.dispose();
						if(grilla.getItemCount()>2)
							tcNumero.setWidth(151);
						else
							tcNumero.setWidth(169);
					}
				}
			}
		}
		// cont counts checked rows even when each deletion is declined, so this warning appears
		// only when no row was checked.
		if(cont==0){
			MessageBox msnBox=new MessageBox(parent.getShell(),SWT.ICON_WARNING|SWT.YES);
			msnBox.setText("Eliminar");
			msnBox.setMessage("Debe seleccionar un Item IMO");
			msnBox.open();
		}
	}
	
	private void setForm(){
		this.nItem.setText(tbItem.getText(0));
		this.clase.setText(tbItem.getText(1));
		this.numero.setText(tbItem.getText(2));
	}

	/**
	 * Ordena los items IMO ingresados en la grilla
	 */
	private void grillaSort(){
		// The table's rows go to Util.grillaBubbleSort, which returns them as vectors of cell
		// strings in the order they are to be rebuilt.
		Vector<Vector<String>> items=Util.grillaBubbleSort(this.grilla.getItems(),11,0,-1);

		// With zero or one row the table is left as is. Otherwise every row is recreated, which
		// clears any check marks and applies the colour and font to column 0 again.
		if(items.size()>1){
			this.grilla.removeAll();
			for(int i=0; i<items.size(); i++){
				TableItem it=new TableItem(this.grilla, SWT.NONE);
				Vector<String> ti=items.get(i);
				for(int j=0; j<ti.size(); j++){
					it.setText(j,ti.get(j));
					it.setBackground(0,this.colorI);
					it.setFont(0,this.fuente);
				}
			}
		}
	}

	/**
	 * Walks each item container under "Items". For every item that has an "ItemsIMO" container, it
	 * adds one row per IMO entry.
	 */
	private void load(){
		try{
			if(docW.existContainer("Items")){

				AttrContainer atc=docW.getContainer("Items");
				Enumeration enm=atc.getItems();
				while(enm.hasMoreElements()){
					ContainerItem ci=(ContainerItem)enm.nextElement();
					if(ci.existContainer("ItemsIMO")){
						Properties prop=ci.getAttributes();
						
						AttrContainer atc2=ci.getContainer("ItemsIMO");
						Enumeration enm2=atc2.getItems();
						while(enm2.hasMoreElements()){
							ContainerItem ci2=(ContainerItem)enm2.nextElement();
							Properties prop2=ci2.getAttributes();

							TableItem item=new TableItem(this.grilla,SWT.NONE);
							// Column 0 comes from the enclosing item's attributes, so every IMO
							// entry of that item shows the same item number. For example, item "3"
							// with two entries gives two rows that both start with "3".
							item.setText(0,(String)prop.get("numero-item"));
							item.setText(1,(String)prop2.get("clase-imo"));
							item.setText(2,(String)prop2.get("numero-imo"));
							item.setBackground(0,this.colorI);
							item.setFont(0, this.fuente);
						}
						// The width check runs after each item's entries are added, so the last
						// check reflects the final row count.
						if(this.grilla.getItemCount()>2)
							this.tcNumero.setWidth(151);
						else
							this.tcNumero.setWidth(169);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Collects the rows whose column 0 equals nrItem into one ItemsIMOType. For example, with rows
	 * ("1","3","1203") and ("2","8","1789"), create("1") returns one entry with class "3" and
	 * number "1203".
	 */
	public DocumentoType.ItemsType.ItemType.ItemsIMOType create(String nrItem){
		ObjectFactory objFactory=new ObjectFactory();

		try {
			if(this.grilla.getItemCount()>0){
				DocumentoType.ItemsType.ItemType.ItemsIMOType items=
				objFactory.createDocumentoTypeItemsTypeItemTypeItemsIMOType();

				for(int i=0; i<this.grilla.getItemCount(); i++){
					TableItem it=this.grilla.getItem(i);
					// The item number must match exactly and is not trimmed, while the class and
					// number are trimmed before they are stored.
					if(nrItem.equals(it.getText(0))){
						DocumentoType.ItemsType.ItemType.ItemsIMOType.ItemimoType item=
						objFactory.createDocumentoTypeItemsTypeItemTypeItemsIMOTypeItemimoType();						
						item.setClaseImo(it.getText(1).trim());
						item.setNumeroImo(it.getText(2).trim());
						items.getItemimo().add(item);
					}
				}
				// Returns null rather than an empty container when no row matches, and also when
				// the table is empty.
				if(items.getItemimo().size()>0)
					return items;
				else
					return null;
			}else
				return null;
		} catch (Exception e) {
			// On an exception the error is printed, an error box is shown on the parent's shell,
			// and null is returned, just as when nothing matches.
			e.printStackTrace();
			MessageBox msnBox=new MessageBox(this.parent.getShell(),SWT.ICON_ERROR|SWT.YES);
			msnBox.setText("ItemsIMO");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
			return null;
		}
	}
}
