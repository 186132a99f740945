/*
 * An SWT panel for editing the item lines of a document, shown as a checkable twelve-column table
 * with a totals strip and four child panels (Contenedores, Vehiculos, ItemsIMO, Equipos). The
 * child panels link their rows to an item through the item number in column 0. Links open a modal
 * form built by getForm and filled by setForm. isDataValid checks that form before agregar or
 * modificar copy it into a row with setItem and setTotales recomputes the totals. For ids 2, 4, 5
 * and 7, load fills the table from the "Items" container of docW. create turns every row, together
 * with the child panels' own create results, into schema objects on documento and returns 1 on
 * success or 0 otherwise. Deleting a row also removes and renumbers the matching rows of the child
 * tables, so item numbers stay consecutive across all tables.
 */
package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.schema.Documento;
import bl.schema.DocumentoType;
import bl.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import maritimo.util.AreaText;
import maritimo.util.Campo;
import maritimo.util.Lista;
import maritimo.util.TPBulto;
import maritimo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Items {

	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Group composite;
	private Image logo;
	private Font fuente;
	/**
	 * colorI marks column 0 of every item row, colorC is handed only to Contenedores, and colorG
	 * is the background of the table and the totals strip.
	 */
	private Color colorI, colorC, colorG;
	private Table grilla;
	private Campo tItems, tBultos, tPeso;
	private Lista utPeso;
	private Campo tVolumen;
	private Lista utVolumen;
	private TableColumn tcCargaCnt;
	/**
	 * The form widgets from here down to cargaCnt are replaced on each getForm call, so setItem,
	 * setForm, isDataValid and setTotales always work on the most recently opened form.
	 */
	private Campo nItem;
	private AreaText marcas;
	private Lista cPeligrosa;
	private Campo tpBulto, cantidad, peso, volumen, observacion;
	private AreaText descripcion;
	private Lista uPeso, uVolumen, cargaCnt;
	/**
	 * True only while setForm is running, so that the verify listeners accept whole strings
	 * written by code rather than typed one character at a time.
	 */
	private boolean soloNumeros = false;
	private Label glosaBulto;
	private Group hijos, totales;
	/**
	 * Holds the item numbers already read by load, stored with the same object as both key and
	 * value, so that existeItem can detect duplicates.
	 */
	private Hashtable regItems = new Hashtable();
	private Contenedores contenedores;
	private Vehiculos vehiculos;
	private ItemsIMO itsIMO;
	private Equipos equipos;

	private Font fuenteForm;

	/**
	 * The colours and fuenteForm must exist before init runs, because init hands them to every
	 * widget and to the child panels and registers the listener that disposes them.
	 */
	public Items(Composite parent, Documento documento, int id,	documentWrapper docW, Image logo, Font fuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		this.colorI = new Color(parent.getDisplay(), 255, 204, 102);
		this.colorC = new Color(parent.getDisplay(), 204, 236, 255);
		this.colorG = new Color(parent.getDisplay(), 255, 255, 215);
		this.fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NORMAL);
		this.init();
	}

	/**
	 * Moves only the outer group; every widget and child panel inside it keeps its fixed
	 * coordinates relative to the group.
	 */
	public void setPropiedades(int x, int y, int width, int height) {
		this.composite.setBounds(new Rectangle(x, y, width, height));
	}

	private void init() {
		this.composite = new Group(parent, SWT.NONE);
		this.composite.setText("Items");
		this.composite.setFont(new Font(parent.getDisplay(), "Tahoma", 8, SWT.BOLD));
		// These resources belong to this panel, so they are freed once, together with the bold
		// title font created just above, when the group is disposed.
		this.composite.addListener(SWT.Dispose, e -> { colorI.dispose(); colorC.dispose(); colorG.dispose(); fuenteForm.dispose(); composite.getFont().dispose(); });

		Link link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Agregar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The proposed number is the row count plus one, so with 3 rows the form opens
				// with "4". New rows are appended at the bottom and eliminar renumbers the rest,
				// so this number matches the row's position.
				getForm(String.valueOf(grilla.getItemCount()+1), "A");
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(60, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Only exactly one checked row opens the edit form. Zero checked rows and more
				// than one checked row each get their own warning.
				int cont = 0;
				for (int i=0; i<grilla.getItemCount(); i++) {
					TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked())
						cont++;
				}
				if (cont == 1) {
					String nrItem = "";
					TableItem tbi = null;
					for (int i=0; i<grilla.getItemCount(); i++) {
						tbi = grilla.getItem(i);
						if (tbi.getChecked()) {
							nrItem = tbi.getText(0);
							break;
						}
					}
					// getForm must run first because it creates the widgets that setForm fills.
					// SWT's Shell.open returns without waiting, so setForm runs while the form is
					// already showing.
					getForm(nrItem, "M");
					setForm(tbi);
				} else if (cont == 0) {
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Items");
					msnBox.setMessage("Debe seleccionar un Item");
					msnBox.open();
				} else if (cont > 1) {
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Items");
					msnBox.setMessage("Debe seleccionar sólo un Item");
					msnBox.open();
				}
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(120, 20);
		link.setText("<a>Eliminar</a>");
		link.setFont(fuenteForm);

		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				eliminar();
			}
		});

		// Holds the "+ Agregar ..." links for the child panels and stays hidden until the table
		// has data, either after the first agregar or after load for the ids that load.
		hijos = new Group(composite, SWT.NONE);
		hijos.setBounds(347, 10, 453, 30);
		this.hijos.setVisible(false);

		// The child panels sit below the item table at fixed positions: containers at y 200,
		// vehicles at 510, and IMO items and equipment side by side at 640.
		contenedores = new Contenedores(composite, id, docW, logo, fuente, colorI, colorC);
		contenedores.setPropiedades(10, 200, 790, 300);

		link = new Link(hijos, SWT.NONE);
		link.setSize(110, 15);
		link.setLocation(5, 10);
		link.setText("<a>+ Agregar Contenedor</a>");
		link.setFont(fuenteForm);

		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				creaContenedor();
			}
		});

		vehiculos = new Vehiculos(composite, id, docW, logo, fuente, colorI);
		vehiculos.setPropiedades(10, 510, 790, 120);

		link = new Link(hijos, SWT.NONE);
		link.setSize(93, 15);
		link.setLocation(135, 10);
		link.setText("<a>+ Agregar Vehículo</a>");
		link.setFont(fuenteForm);

		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				creaVehiculo();
			}
		});

		itsIMO = new ItemsIMO(composite, id, docW, logo, fuente, colorI);
		itsIMO.setPropiedades(10, 640, 390, 120);

		link = new Link(hijos, SWT.NONE);
		link.setSize(95, 15);
		link.setLocation(248, 10);
		link.setText("<a>+ Agregar ItemIMO</a>");
		link.setFont(fuenteForm);

		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				creaItemIMO();
			}
		});

		equipos = new Equipos(composite, id, docW, logo, fuente, colorI);
		equipos.setPropiedades(410, 640, 390, 120);

		link = new Link(hijos, SWT.NONE);
		link.setSize(85, 15);
		link.setLocation(363, 10);
		link.setText("<a>+ Agregar Equipo</a>");
		link.setFont(fuenteForm);

		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				creaEquipo();
			}
		});

		// SWT.CHECK gives each row a checkbox. Every action in this panel works on the checked
		// rows, not on the selected ones.
		grilla = new Table(composite, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 40, 790, 113);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setBackground(colorG);
		grilla.setFont(fuenteForm);
		// Column order fixes the indices that setItem, setForm, load, create and the child checks
		// read: 0 number, 1 marcas, 2 carga peligrosa, 3 bultos, 4 tipo bulto, 5 descripción, 6
		// peso, 7 unidad peso, 8 volumen, 9 unidad volumen, 10 observaciones, 11 carga cnt.
		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("I");
		tc.setWidth(45);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Marcas");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("C. Peligrosa");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("N° Bultos");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Tp. Bulto");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Descripción");
		tc.setWidth(86);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Peso");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("U. Peso");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Volumen");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("U. Volumen");
		tc.setWidth(63);
		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Observaciones");
		tc.setWidth(72);
		// Kept as a field so its width can change. All widths add up to 786 of the table's 790
		// pixels, and narrowing this column to 61 when there are more than five rows brings the
		// total down to 768.
		this.tcCargaCnt = new TableColumn(grilla, SWT.LEFT);
		this.tcCargaCnt.setText("Carga cnt");
		this.tcCargaCnt.setWidth(79);

		this.totales = new Group(composite, SWT.NONE);
		this.totales.setBackground(colorG);
		this.totales.setBounds(10, 150, 790, 40);
		this.totales.setVisible(false);

		// The total fields are read-only; only setTotales, eliminar and load write to them.
		this.tItems = new Campo(totales);
		this.tItems.setEtiqueta("Total Items");
		this.tItems.getEtiqueta().setForeground(new Color(parent.getDisplay(), 0, 51, 153));
		this.tItems.setEditable(false);
		this.tItems.getEtiqueta().setBackground(colorG);
		this.tItems.getCaja().setBackground(colorG);
		this.tItems.getCaja().setTextLimit(5);
		this.tItems.setPropiedades(10, 15, 60, 80);

		this.tBultos = new Campo(totales);
		this.tBultos.setEtiqueta("Total Bultos");
		this.tBultos.getEtiqueta().setForeground(new Color(parent.getDisplay(), 0, 51, 153));
		this.tBultos.setEditable(false);
		this.tBultos.getEtiqueta().setBackground(colorG);
		this.tBultos.getCaja().setBackground(colorG);
		this.tBultos.getCaja().setTextLimit(8);
		this.tBultos.setPropiedades(170, 15, 60, 80);

		this.tPeso = new Campo(totales);
		this.tPeso.setEtiqueta("Total Peso");
		this.tPeso.getEtiqueta().setForeground(new Color(parent.getDisplay(), 0, 51, 153));
		this.tPeso.setEditable(false);
		this.tPeso.getEtiqueta().setBackground(colorG);
		this.tPeso.getCaja().setBackground(colorG);
		this.tPeso.getCaja().setTextLimit(19);
		this.tPeso.setPropiedades(330, 15, 60, 80);

		this.utPeso = new Lista(totales, Util.getListado("unidad-peso.properties"));
		this.utPeso.setEditable(false);
		this.utPeso.getLista().setBackground(colorG);
		this.utPeso.setPropiedades(470, 15, 0, 60);

		this.tVolumen = new Campo(totales);
		this.tVolumen.setEtiqueta("Total Volumen");
		this.tVolumen.getEtiqueta().setForeground(new Color(parent.getDisplay(), 0, 51, 153));
		this.tVolumen.setEditable(false);
		this.tVolumen.getEtiqueta().setBackground(colorG);
		this.tVolumen.getCaja().setBackground(colorG);
		this.tVolumen.getCaja().setTextLimit(17);
		this.tVolumen.setPropiedades(550, 15, 70, 80);

		this.utVolumen = new Lista(totales, Util.getListado("unidad-volumen.properties"));
		this.utVolumen.setEditable(false);
		this.utVolumen.getLista().setBackground(colorG);
		this.utVolumen.setPropiedades(700, 15, 0, 60);

		// Only these ids load existing data from docW and show the child links and totals right
		// away. Any other id starts with an empty, mostly hidden panel.
		if (this.id == 2 || this.id == 4 || this.id == 5 || this.id == 7) {
			this.load();
			this.hijos.setVisible(true);
			this.totales.setVisible(true);
		}
	}

	/**
	 * setItem must fill the new row before setTotales runs, because setTotales sums every row's
	 * columns 3, 6 and 8.
	 */
	private void agregar() {
		TableItem tbi = new TableItem(grilla, SWT.NONE);
		setItem(tbi);
		setTotales();
		this.hijos.setVisible(true);
		this.totales.setVisible(true);
		if (grilla.getItemCount() > 5) 
			this.tcCargaCnt.setWidth(61);
		else this.tcCargaCnt.setWidth(79);
	}

	/**
	 * Writes the form into the first checked row. The Modificar link only opens the form when
	 * exactly one row is checked.
	 */
	private void modificar() {
		for (int i=0; i<grilla.getItemCount(); i++) {
			TableItem tbi = grilla.getItem(i);
			if (tbi.getChecked()) {
				setItem(tbi);
				setTotales();
				break;
			}
		}
	}

	/**
	 * The loop runs from the last row to the first for two reasons. Disposing a row shifts the
	 * indices of the rows after it. Also, updateRelacion shifts child-table numbers above the
	 * deleted one, and handling higher numbers first keeps the still-unprocessed lower rows'
	 * column 0 matching their child rows. For example, deleting items 5 and 2 handles 5 first, so
	 * child rows for 2 are untouched until their turn.
	 */
	private void eliminar() {
		int cont = 0;
		if (grilla.getItemCount() > 0) {
			for (int i=grilla.getItemCount()-1; i>=0; i--) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()) {
					cont++;
					// Each checked row gets its own confirmation. Rows answered with No stay, but
					// they still count toward cont.
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					msnBox.setText("Items");
					msnBox.setMessage("¿Está seguro de Eliminar el item ["+tbi.getText(0)+"]?");
					if (msnBox.open() == SWT.YES) {
						// Child rows for this item are removed first, then numbers above it are
						// shifted down by one. Reversing the order would shift another item's rows
						// onto the deleted number before the removal runs.
						this.deleteRelacion(tbi);
						this.updateRelacion(tbi);
						// The totals are adjusted by subtraction here instead of being recomputed
						// by setTotales. For example, Total Bultos 10 minus a row with 3 bultos
						// gives 7. Column 3 must hold an integer and column 6 a number, or the
						// parse throws.
						int bu = Integer.parseInt(tbi.getText(3));
						double pe = Double.parseDouble(tbi.getText(6));
						// A loaded document may lack a total, whose field then stays blank.
						if (!tItems.getText().trim().equals(""))
							this.tItems.setText(String.valueOf(Integer.parseInt(this.tItems.getText())-1));
						if (!tBultos.getText().trim().equals(""))
							this.tBultos.setText(String.valueOf(Integer.parseInt(this.tBultos.getText())-bu));
						if (!tPeso.getText().trim().equals(""))
							this.tPeso.setText(Util.formateaDecimal(Double.parseDouble(this.tPeso.getText())-pe, 13, "000"));
						// Volume is optional on both the row and the total, so it is subtracted
						// only when both exist. A row volume larger than the total clears the
						// total instead of leaving it negative.
						if (!tbi.getText(8).trim().equals("") && !tVolumen.getText().trim().equals("")) {
							double vo = Double.parseDouble(tbi.getText(8));
							if (vo <= Double.parseDouble(tVolumen.getText())) 
								this.tVolumen.setText(Util.formateaDecimal(Double.parseDouble(this.tVolumen.getText())-vo, 12, "00"));
							else this.tVolumen.setText("");
						}
						tbi.dispose();
						if (grilla.getItemCount() > 5) 
							this.tcCargaCnt.setWidth(61);
						else this.tcCargaCnt.setWidth(79);
					}
				}
			}
		}
		// After deletions the remaining rows are renumbered 1..n in display order. This matches
		// the child tables, which updateRelacion has already shifted one deletion at a time.
		if (cont != 0) { //actualiza los id de la grilla de items
			for (int i=0; i<grilla.getItemCount(); i++) {
				TableItem item = grilla.getItem(i);
				item.setText(0, String.valueOf(i+1));
			}
		} else {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		}
	}

	/**
	 * Copies the open form into the row in column order and highlights column 0. It can only be
	 * called while the form widgets exist, which here means from the form's accept button.
	 */
	private void setItem(TableItem tbi) {
		tbi.setBackground(0, colorI);
		tbi.setFont(0,fuente);
		tbi.setText(0, nItem.getText());
		tbi.setText(1, marcas.getText());
		tbi.setText(2, cPeligrosa.getText());
		tbi.setText(3, cantidad.getText());
		tbi.setText(4, tpBulto.getText());
		tbi.setText(5, descripcion.getText());
		tbi.setText(6, peso.getText());
		tbi.setText(7, uPeso.getText());
		tbi.setText(8, volumen.getText());
		tbi.setText(9, uVolumen.getText());
		tbi.setText(10, observacion.getText());
		tbi.setText(11, cargaCnt.getText());
	}
	
	/**
	 * Builds an application-modal form and returns as soon as it is shown. The accept button later
	 * decides between agregar and modificar through action, where "A" means add and anything else
	 * means modify.
	 */
	private void getForm(String nrItem, String action) {
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(500, 720);
		Util.centraVentana(shell);
		shell.setImage(logo);
		if (action.equals("A")) 
			shell.setText("Agregar Item");
		else shell.setText("Modificar Item");

		nItem = new Campo(shell);
		nItem.setPropiedades(10, 20, 80, 390);
		nItem.setEtiqueta("N° Item");
		// The item number is fixed by the caller and cannot be edited, so a row's number only
		// changes through eliminar's renumbering.
		nItem.setEditable(false);
		nItem.getCaja().setTextLimit(15);
		nItem.setText(nrItem);

		marcas = new AreaText(shell);
		marcas.setPropiedades(10, 45, 80, 390, 200);
		marcas.setEtiqueta("Marcas");
		marcas.getCaja().setTextLimit(2048);

		cPeligrosa = new Lista(shell, Util.getListado("carga-peligrosa.properties"));
		cPeligrosa.setPropiedades(10, 250, 80, 390);
		cPeligrosa.setEtiqueta("C. Peligrosa");

		cantidad = new Campo(shell);
		cantidad.setPropiedades(10, 275, 80, 390);
		cantidad.setEtiqueta("N° Bultos");
		cantidad.getCaja().setTextLimit(8);
		// Typed input is limited to digits and backspace. Text set by code or pasted arrives with
		// no single character and is rejected unless soloNumeros is true.
		cantidad.getCaja().addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent vEvent) {
				vEvent.doit = false;
				if (soloNumeros || vEvent.character == SWT.BS) 
					vEvent.doit = true;
				else {
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
				}
			}
		});

		tpBulto = new Campo(shell);
		tpBulto.setPropiedades(10, 300, 80, 40);
		tpBulto.setEtiqueta("Tipo Bulto");
		tpBulto.getCaja().setTextLimit(10);

		final Button buscar = new Button(shell, SWT.NONE);
		buscar.setSize(40, 20);
		buscar.setLocation(133, 297);
		buscar.setText("Buscar");
		buscar.setFont(fuenteForm);
		// If a code is already entered, its position in tipo-bulto.properties, as returned by
		// Util.getSelected, preselects it in the picker; otherwise position 0 is passed.
		buscar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (!tpBulto.getText().trim().equals("")) 
					getTPBulto(shell, Util.getSelected(tpBulto.getText(), "tipo-bulto.properties", "#"));
				else getTPBulto(shell, 0);
			}
		});

		glosaBulto = new Label(shell, SWT.NONE);
		glosaBulto.setBounds(180, 300, 200, 20);
		glosaBulto.setFont(fuenteForm);

		descripcion = new AreaText(shell);
		descripcion.setPropiedades(10, 325, 80, 390, 200);
		descripcion.setEtiqueta("Descripción");
		// The placeholder is cleared on the first focus while the field is editable, and
		// isDataValid rejects it if it is left in place.
		descripcion.setText("<Descripción>");
		descripcion.getCaja().setTextLimit(2048);
		descripcion.getCaja().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (descripcion.getCaja().getEditable() && descripcion.getText().equals("<Descripción>"))
					descripcion.setText("");
			}
			public void focusLost(FocusEvent e) {
			}
		});

		peso = new Campo(shell);
		peso.setPropiedades(10, 530, 80, 330);
		peso.setEtiqueta("Peso");
		peso.getCaja().setTextLimit(16);
		// Besides digits, '.' and backspace, the replacement texts "0" and "" are accepted as
		// whole strings. These are exactly the values getTPBulto writes into this field by code,
		// and "" is also what the Delete key produces.
		peso.getCaja().addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent vEvent) {
				vEvent.doit = false;
				if (soloNumeros || vEvent.character == SWT.BS) 
					vEvent.doit = true;
				else {
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
					else
						if (vEvent.character == '.' || vEvent.text.equals("0") || vEvent.text.equals(""))
							vEvent.doit = true;
				}
			}
		});

		uPeso = new Lista(shell, Util.getListado("unidad-peso.properties"));
		uPeso.setPropiedades(420, 530, 0, 60);

		volumen = new Campo(shell);
		volumen.setPropiedades(10, 555, 80, 330);
		volumen.setEtiqueta("Volumen");
		volumen.getCaja().setTextLimit(15);
		// Volume accepts only digits, '.' and backspace unless soloNumeros is set, so empty-text
		// replacements written by code are not accepted here.
		volumen.getCaja().addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent vEvent) {
				vEvent.doit = false;
				if (soloNumeros || vEvent.character == SWT.BS) 
					vEvent.doit = true;
				else {
					if (Character.isDigit(vEvent.character)) 
						vEvent.doit = true;
					else
						if (vEvent.character == '.')
							vEvent.doit = true;
				}
			}
		});

		uVolumen = new Lista(shell, Util.getListado("unidad-volumen.properties"));
		uVolumen.setPropiedades(420, 555, 0, 60);

		observacion = new Campo(shell);
		observacion.setPropiedades(10, 580, 80, 390);
		observacion.setEtiqueta("Observación");
		observacion.getCaja().setTextLimit(255);
		
		this.cargaCnt = new Lista(shell, Util.getListado("carga-cnt.properties"));
		this.cargaCnt.setPropiedades(10, 605, 80, 390);
		this.cargaCnt.setEtiqueta("Carga Cnt");

		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(167, 655);
		if (action.equals("A")) 
			b.setText("Aceptar");
		else b.setText("Modificar");
		b.setFont(fuenteForm);
		// On add, the form closes as soon as the data is valid. On modify it asks for confirmation
		// and stays open if the answer is No.
		b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (isDataValid(shell, action)) {
					if (action.equals("A")) {
						agregar();
						shell.close();
					} else {
						MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						msnBox.setText("Items");
						msnBox.setMessage("¿Está seguro de Modificar el Item?");
						if (msnBox.open() == SWT.YES) {
							modificar();
							shell.close();
						}
					}
				}
			}
		});

		b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(253, 655);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		shell.open();
	}

	/**
	 * soloNumeros stays true for the whole method so the verify listeners on bultos, peso and
	 * volumen accept the stored strings. List widgets are set by index, looked up from each stored
	 * code in its properties file.
	 */
	private void setForm(TableItem tbi) {
		this.soloNumeros = true;
		nItem.setText(tbi.getText(0));
		marcas.setText(tbi.getText(1));
		cPeligrosa.setSeleccion(Util.getSelected(tbi.getText(2), "carga-peligrosa.properties"));
		cantidad.setText(tbi.getText(3));
		tpBulto.setText(tbi.getText(4));
		glosaBulto.setText("("+Util.getGlosa2(tbi.getText(4), "tipo-bulto.properties", "#")+")");
		descripcion.setText(tbi.getText(5));
		peso.setText(tbi.getText(6));
		uPeso.setSeleccion(Util.getSelected(tbi.getText(7), "unidad-peso.properties"));
		volumen.setText(tbi.getText(8));
		uVolumen.setSeleccion(Util.getSelected(tbi.getText(9), "unidad-volumen.properties"));
		observacion.setText(tbi.getText(10));
		this.cargaCnt.setSeleccion(Util.getSelected(tbi.getText(11), "carga-cnt.properties"));
		this.soloNumeros = false;
	}

	/**
	 * Checks run in this order and stop at the first failure with a warning: required fields,
	 * numeric values, peso format (12 integer digits, 3 decimals), volumen format (12 and 2), then
	 * matching units with the existing rows. Volumen, its unit, observación and carga cnt are
	 * optional.
	 */
	private boolean isDataValid(Composite cmp, String action) {
		if (!nItem.getText().trim().equals("") &&
			!marcas.getText().trim().equals("") &&	
			!cPeligrosa.getText().trim().equals("") &&
			!tpBulto.getText().trim().equals("") &&
			!descripcion.getText().trim().equals("") &&
			!descripcion.getText().trim().equals("<Descripción>") &&
			!cantidad.getText().trim().equals("") && 
			!peso.getText().trim().equals("") &&
			!uPeso.getText().trim().equals("")) {
			if (Util.isNumber(peso.getText()) && Util.isNumber(cantidad.getText()) &&
				(Util.isNumber(volumen.getText()) || volumen.getText().trim().equals(""))) {
				if (Util.esFormatoDecimal(peso.getText(), 12, 3)) {
					if (Util.esFormatoDecimal(volumen.getText(), 12, 2) || volumen.getText().equals("")) {
						// Units can only be compared with another row. On add that needs at least
						// one row; on modify it needs two, because the row being edited does not
						// count.
						if ((grilla.getItemCount() > 0 && action.equals("A")) ||
							(grilla.getItemCount() > 1 && action.equals("M"))) {
							// The reference row is the last row. If the last row is the one being
							// modified, the row before it is used instead; for example, with 3
							// rows and row 3 checked, row 2 is the reference.
							TableItem item = grilla.getItem(grilla.getItemCount()-1);
							if (action.equals("M") && item.getChecked()) 
								item = grilla.getItem(grilla.getItemCount()-2);
							String u_mPeso = item.getText(7);
							String u_mVol = item.getText(9);
							// When the reference row has no volume unit, the search goes backward
							// for the nearest earlier row that has one.
							if (u_mVol.trim().equals(""))
								for (int i=grilla.getItemCount()-2; i>-1; i--) {
									item = grilla.getItem(i);
									u_mVol = item.getText(9);
									if (!u_mVol.trim().equals(""))
										break;
								}
							// The form is rejected if its weight unit differs from the reference's
							// non-empty weight unit, or if both it and the reference have a volume
							// unit and the two differ.
							if ((!u_mPeso.trim().equals("") && !u_mPeso.equals(uPeso.getText())) ||
								(!u_mVol.trim().equals("") && !u_mVol.equals(uVolumen.getText()) && !uVolumen.getText().trim().equals(""))) {
								MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
								msnBox.setText("Items");
								msnBox.setMessage("Los items deben tener la misma Unidad de Medida para Peso y Volumen");
								msnBox.open();
								return false;
							}
						}
					} else {
						MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Items");
						msnBox.setMessage("El formato del Volumen es inválido. " +
								"Debe tener, a lo más, 12 dígitos en la parte entera y 2 decimales");
						msnBox.open();
						return false;
					}
				}	else {
					MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Items");
					msnBox.setMessage("El formato del Peso es inválido. " +
							"Debe tener, a lo más, 12 dígitos en la parte entera y 3 decimales");
					msnBox.open();
					return false;
				}
			} else {
				MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Items");
				msnBox.setMessage("Bultos, Peso y Volumen deben ser valores numéricos");
				msnBox.open();
				return false;
			}
		} else {
			MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe ingresar todos los datos del Item");
			msnBox.open();
			return false;
		}

		return true;
	} 

	/**
	 * exit stays -1 when nothing is checked, becomes 0 when checked rows qualify, and becomes 1 at
	 * the first checked row that does not qualify. In that case nothing is passed to Contenedores.
	 */
	private void creaContenedor() {
		Vector<String> nrItem = new Vector<String>();
		int exit = -1;
		for (int i=0; i<grilla.getItemCount(); i++) {
			TableItem tbi = grilla.getItem(i);
			if (tbi.getChecked()) {
				// A row qualifies when its Tp. Bulto is 73, 74, 75, 76 or 78, or its Carga cnt is
				// "S". The same test appears in create.
				if (tbi.getText(4).trim().equals("73") ||
						tbi.getText(4).trim().equals("74") ||
						tbi.getText(4).trim().equals("75") ||
						tbi.getText(4).trim().equals("76") ||
						tbi.getText(4).trim().equals("78") ||
						tbi.getText(11).trim().equals("S")) { //container, cargo in container
					nrItem.add(tbi.getText(0));
					exit = 0;
				} else {
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Items");
					msnBox.setMessage("El item ["+tbi.getText(0)+"] debe ser contenedor (Tp. Bulto) ó carga contenida (Carga cnt)");
					msnBox.open();
					exit = 1;
					break;
				}
			}
		}
		if (exit == 0)
			contenedores.creaContenedor(nrItem);
		else if (exit == -1) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar al menos 1 item");
			msnBox.open();
		}
	}

	/**
	 * Exactly one checked row is required, and its item number is passed to the vehicle form with
	 * "agr".
	 */
	private void creaVehiculo() {
		int selection = 0;
		for (int i=0; i<grilla.getItemCount(); i++) {
			TableItem tbi = grilla.getItem(i);
			if (tbi.getChecked()) 
				selection++;
		}
		if (selection == 0) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		} else if (selection > 1) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar sólo un Item");
			msnBox.open();
		} else		
			for (int i=0; i<grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked())
					vehiculos.actionForm(tbi.getText(0), "agr");
			}
	}

	/**
	 * Like creaVehiculo, but the checked row must also have Carga Peligrosa "S" in any letter case
	 * before the IMO form opens.
	 */
	private void creaItemIMO() {
		int selection = 0;
		for (int i=0; i<grilla.getItemCount(); i++) {
			TableItem tbi = grilla.getItem(i);
			if (tbi.getChecked()) 
				selection++;
		}
		if (selection == 0) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		} else if (selection > 1) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar sólo un Item");
			msnBox.open();
		} else		
			for (int i=0; i<grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()) {
					if (tbi.getText(2).toUpperCase().equals("S"))
						itsIMO.actionForm(tbi.getText(0), "agr");
					else {
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Items");
						msnBox.setMessage("Para consignar un Item IMO, el item debe poseer Carga Peligrosa");
						msnBox.open();
					}
				}
			}
	}

	/**
	 * Same single-selection rule as creaVehiculo, applied to the equipment form.
	 */
	private void creaEquipo() {
		int selection = 0;
		for (int i=0; i<grilla.getItemCount(); i++) {
			TableItem tbi = grilla.getItem(i);
			if (tbi.getChecked()) 
				selection++;
		}
		if (selection == 0) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		} else if (selection > 1) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar sólo un Item");
			msnBox.open();
		} else		
			for (int i=0; i<grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked())
					equipos.actionForm(tbi.getText(0), "agr");
			}
	}

	/**
	 * A modal picker for the package type. cdBulto preselects an entry, and Aceptar writes the
	 * chosen code and its name back into the open item form.
	 */
	private void getTPBulto(Composite comp, int cdBulto) {
		final Shell shell = new Shell(comp.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(250, 155);
		shell.setText("Tipo de Bulto");
		Util.centraVentana(shell);
		shell.setImage(logo);

		final TPBulto tpb = new TPBulto(shell);
		tpb.setCDBulto(cdBulto);

		Button seleccionar = new Button(shell, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(40, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(fuenteForm);
		seleccionar.addListener(SWT.Selection ,new Listener() {
			public void handleEvent(Event event) {
				tpBulto.setText(tpb.getCDBulto());
				glosaBulto.setText("("+tpb.getNMBulto()+")");
				// For the container codes the weight becomes "0". For any other code, a weight
				// that is empty or "0", possibly left over from a container choice, is cleared so
				// the user must enter one. Both values pass the peso verify listener through its
				// "0" and "" cases.
				if (tpb.getCDBulto().equals("73") ||
					tpb.getCDBulto().equals("74") ||
					tpb.getCDBulto().equals("75") ||
					tpb.getCDBulto().equals("76") ||
					tpb.getCDBulto().equals("78")) //container
					peso.setText("0");
				else
					if (peso.getText().equals("") || peso.getText().equals("0"))
						peso.setText("");
				shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(125, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(fuenteForm);
		cerrar.addListener(SWT.Selection ,new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		shell.open();
	}

	/**
	 * Recomputes every total from all rows. For example, rows with bultos 2 and 3 and peso 10.5
	 * and 4 give Total Bultos 5 and a Total Peso built from 14.5 with Util.formateaDecimal(…, 12,
	 * "000").
	 */
	private void setTotales() { //si hay modificaciones se actualizan los totales
		int tb = 0;
		double tp = 0, tv = 0;
		// Ends up as the volume unit of the last row that has one, or stays " " if no row has a
		// volume unit.
		String umtv = " ";
		if (grilla.getItemCount() > 0) {
			for (int i=0; i<grilla.getItemCount(); i++) {
				TableItem it = grilla.getItem(i);
				tb += Integer.parseInt(it.getText(3));
				tp += Double.parseDouble(it.getText(6));
				if (!it.getText(8).trim().equals(""))
					tv += Double.parseDouble(it.getText(8));
				else tv += 0;
				if (!it.getText(9).trim().equals(""))
					umtv = it.getText(9);
			}
			// A null result from Util.formateaDecimal is treated as exceeding the 12-digit limit
			// and only produces a warning; the following lines still run.
			if (Util.formateaDecimal(tp, 12, "000") == null) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Items");
				msnBox.setMessage("El valor Total del Peso excede el máximo permitido (999.999.999.999)");
				msnBox.open();
			}
			if (Util.formateaDecimal(tv, 12, "00") == null) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Items");
				msnBox.setMessage("El valor Total del Volumen excede el máximo permitido (999.999.999.999)");
				msnBox.open();
			}
			tPeso.setText(Util.formateaDecimal(tp, 12, "000"));
			// The total weight unit comes from the form's own unit, not from the rows. isDataValid
			// keeps it equal to the other rows' units.
			utPeso.setSeleccion(Util.getSelected(uPeso.getText(), "unidad-peso.properties"));
			tVolumen.setText(Util.formateaDecimal(tv, 12, "00"));
			utVolumen.setSeleccion(Util.getSelected(umtv, "unidad-volumen.properties"));
			tItems.setText(String.valueOf(grilla.getItemCount()));
			tBultos.setText(String.valueOf(tb));
		} else {
			// With no rows, the totals are copied straight from the form fields instead of summed.
			tBultos.setText(cantidad.getText());
			tPeso.setText(peso.getText());
			utPeso.setSeleccion(Util.getSelected(uPeso.getText(), "unidad-peso.properties"));
			tVolumen.setText(volumen.getText());
			utVolumen.setSeleccion(Util.getSelected(uVolumen.getText(), "unidad-volumen.properties"));
		}
	}

	/**
	 * Each child table is scanned backward because disposing a row shifts the rows after it. A row
	 * matches when its column 0 equals the item number exactly, as a string.
	 */
	private void deleteRelacion(TableItem tbi) { //cuando se elimina un item se eliminan todos
		//sus datos relacionas en las respectivas tablas
		Table table = contenedores.getContenedores();
		if (table.getItemCount() > 0) {
			for (int i=table.getItemCount()-1; i>=0; i--) {
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(tbi.getText(0))) 
					item.dispose();
			}
		}
		table = vehiculos.getVehiculos();
		if (table.getItemCount() > 0) {
			for (int i=table.getItemCount()-1; i>=0; i--) {
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(tbi.getText(0))) 
					item.dispose();
			}
		}
		table = itsIMO.getItemsIMO();
		if (table.getItemCount() > 0) {
			for (int i=table.getItemCount()-1; i>=0; i--) {
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(tbi.getText(0))) 
					item.dispose();
			}
		}
		table = equipos.getEquipos();
		if (table.getItemCount() > 0) {
			for (int i=table.getItemCount()-1; i>=0; i--) {
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(tbi.getText(0))) 
					item.dispose();
			}
		}
	}

	/**
	 * Every child table's column 0 must parse as an integer, like the deleted row's number, or
	 * parseInt throws out of eliminar. Only numbers greater than the deleted one move down.
	 */
	private void updateRelacion(TableItem tbi) {
		//si se elimina un item, los otros items se renumeran (id) y sus datos
		//relacionados cambian de numeración manteniendo coherencia entre las grillas

		Table table = contenedores.getContenedores();
		if (table.getItemCount() > 0) {
			for (int i=0; i<table.getItemCount(); i++) {
				TableItem item = table.getItem(i);
				int nrIt1 = Integer.parseInt(item.getText(0));
				int nrIt2 = Integer.parseInt(tbi.getText(0));
				if (nrIt1 > nrIt2) 
					item.setText(0, String.valueOf(nrIt1-1));
			}
		}
		
		//al eliminar, se reasignan los id correlativamente, en el orden en que aparecen.
		Vector<String> cAnt = new Vector<String>();
		// Container numbers in column 1 are renumbered by order of first appearance, and cAnt
		// keeps the old numbers in that order. For example, old numbers 1,3,3,4 become 1,2,2,3,
		// because cAnt is [1,3,4] and indexOf+1 gives the new value.
		for (int i=0; i<table.getItemCount(); i++) {
			TableItem it = table.getItem(i);
			if (!cAnt.contains(it.getText(1)))
				cAnt.add(it.getText(1));
			it.setText(1, String.valueOf(cAnt.indexOf(it.getText(1))+1));
		}
		
		// The status column narrows from 90 to 72 once the container table has more than five
		// rows, mirroring what is done for tcCargaCnt.
		if (contenedores.getContenedores().getItemCount() > 5) 
			contenedores.getTcStatus().setWidth(72);
		else contenedores.getTcStatus().setWidth(90);
		
		// CntIMO y Sellos siguen el número de su contenedor; los de contenedores sin filas se eliminan.
		Table[] tablas = { contenedores.cntIMO.getCntIMO(), contenedores.sellos.getSellos() };
		// Rows are scanned backward because some are disposed. Old container numbers are mapped
		// through cAnt, so an old 3 becomes 2 in the example above. If the container table is
		// empty, cAnt is empty and every CntIMO and Sellos row is removed.
		for (Table t : tablas) {
			for (int i=t.getItemCount()-1; i>=0; i--) {
				TableItem item = t.getItem(i);
				if (cAnt.contains(item.getText(0)))
					item.setText(0, String.valueOf(cAnt.indexOf(item.getText(0))+1));
				else item.dispose();
			}
		}
		table = vehiculos.getVehiculos();
		if (table.getItemCount() > 0) { //vehiculos
			for (int i=0; i<table.getItemCount(); i++) {
				TableItem item = table.getItem(i);
				int nrIt1 = Integer.parseInt(item.getText(0));
				int nrIt2 = Integer.parseInt(tbi.getText(0));
				if (nrIt1 > nrIt2) 
					item.setText(0, String.valueOf(nrIt1-1));
			}
		}
		table = itsIMO.getItemsIMO();
		if (table.getItemCount() > 0) { //itemsimo
			for (int i=0; i<table.getItemCount(); i++) {
				TableItem item = table.getItem(i);
				int nrIt1 = Integer.parseInt(item.getText(0));
				int nrIt2 = Integer.parseInt(tbi.getText(0));
				if (nrIt1 > nrIt2) 
					item.setText(0, String.valueOf(nrIt1-1));
			}
		}
		table = equipos.getEquipos();
		if (table.getItemCount() > 0) { //equipos
			for (int i=0; i<table.getItemCount(); i++) {
				TableItem item = table.getItem(i);
				int nrIt1 = Integer.parseInt(item.getText(0));
				int nrIt2 = Integer.parseInt(tbi.getText(0));
				if (nrIt1 > nrIt2) 
					item.setText(0, String.valueOf(nrIt1-1));
			}
		}
	}

	/**
	 * One call both checks and records. The first sighting of a number registers it and returns
	 * false; any later sighting returns true. A missing number (null) makes Hashtable throw, which
	 * load's catch only prints.
	 */
	private boolean existeItem(String nrItem) {
		if (regItems.contains(nrItem))
			return true;
		regItems.put(nrItem, nrItem);
		return false;
	}

	/**
	 * Totals are rebuilt by summing item values while reading. Document attributes only decide
	 * whether each total field is filled, so a document without total-peso leaves Total Peso
	 * blank.
	 */
	private void load() {
		int invalid = 0;
		int tb = 0;
		double tp = 0, tv = 0;
		int ti = 0;
		String umtv = "";
		try {
			if (docW.existContainer("Items")) { 
				AttrContainer atc = docW.getContainer("Items");
				Enumeration enm = atc.getItems();
				while (enm.hasMoreElements()) {
					ContainerItem ci = (ContainerItem)enm.nextElement();
					Properties prop = ci.getAttributes();
					// On a duplicate number, this table and every child table are emptied and the
					// loop stops. invalid then keeps the totals from being filled.
					if (existeItem((String)prop.get("numero-item"))) {
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
						msnBox.setText("Items");
						msnBox.setMessage("BL Inválido. El valor del tag <numero-item> debe ser único. Los datos de <Items> no serán cargados");
						msnBox.open();
						invalid = 1;
						Util.cleanGrilla(grilla);
						Util.cleanGrilla(contenedores.getContenedores());
						Util.cleanGrilla(contenedores.cntIMO.getCntIMO());
						Util.cleanGrilla(contenedores.sellos.getSellos());
						Util.cleanGrilla(vehiculos.getVehiculos());
						Util.cleanGrilla(itsIMO.getItemsIMO());
						Util.cleanGrilla(equipos.getEquipos());
						break;
					} else {
						TableItem item = new TableItem(grilla, SWT.NONE);
						item.setText(0, (String)prop.get("numero-item")); ti++;
						item.setText(1, (String)prop.get("marcas"));
						item.setText(2, (String)prop.get("carga-peligrosa"));
						item.setText(3, (String)prop.get("cantidad"));
						// cantidad and peso-bruto must be present and numeric. A missing or bad
						// value throws, the rest of the loading stops at the catch below, and rows
						// already added stay.
						tb += Integer.parseInt((String)prop.get("cantidad"));
						item.setText(4, (String)prop.get("tipo-bulto"));
						item.setText(5, (String)prop.get("descripcion"));
						item.setText(6, (String)prop.get("peso-bruto"));
						tp += Double.parseDouble((String)prop.get("peso-bruto"));
						item.setText(7, (String)prop.get("unidad-peso"));
						// Volume is read only when present and non-empty, and its unit only
						// alongside it. umtv ends up as the unit of the last item that has one.
						if (prop.containsKey("volumen") && !prop.get("volumen").equals("")) {
							item.setText(8, (String)prop.get("volumen"));
							tv += Double.parseDouble((String)prop.get("volumen"));
							if (prop.containsKey("unidad-volumen")) {
								item.setText(9, (String)prop.get("unidad-volumen"));
								umtv = (String)prop.get("unidad-volumen");
							}
						}
						if (prop.containsKey("observaciones")) 
							item.setText(10, (String)prop.get("observaciones"));
						if (prop.containsKey("carga-cnt"))
							item.setText(11, (String)prop.get("carga-cnt"));

						item.setBackground(0, colorI);
						item.setFont(0,fuente);
					}
				}
				if (grilla.getItemCount() > 5) 
					this.tcCargaCnt.setWidth(61);
				else this.tcCargaCnt.setWidth(79);
			}
			if (invalid != 1) {
				if (docW.existAttribute("total-bultos"))
					this.tBultos.setText(String.valueOf(tb));
				if (docW.existAttribute("total-peso"))
					this.tPeso.setText(Util.formateaDecimal(tp, 12, "000"));
				// The total weight unit comes from the document attribute itself, while the volume
				// unit comes from umtv collected from the items.
				if (docW.existAttribute("unidad-peso"))
					this.utPeso.setSeleccion(Util.getSelected(docW.getAttribute("unidad-peso"), "unidad-peso.properties"));
				if (docW.existAttribute("total-volumen"))
					this.tVolumen.setText(Util.formateaDecimal(tv, 12, "00"));
				if (docW.existAttribute("unidad-volumen"))
					this.utVolumen.setSeleccion(Util.getSelected(umtv, "unidad-volumen.properties"));
				if (docW.existAttribute("total-item"))
					this.tItems.setText(String.valueOf(ti));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 only when every row passes and documento has been updated; otherwise it shows a
	 * message and returns 0.
	 */
	public int create() {
		final ObjectFactory objFactory = new ObjectFactory();
		int valid = 0, loop = 0, quiebre = 0;

		try {
			if (grilla.getItemCount() > 0) {
				// The loop body runs once. The do/while exists so that the break below can leave
				// it with valid still 0.
				do {
					final DocumentoType.ItemsType items = objFactory.createDocumentoTypeItemsType();
					for (int i=0; i<grilla.getItemCount(); i++) {
						// esCnt marks a container row (the same codes or Carga cnt "S" as in
						// creaContenedor) and cPelig a dangerous-cargo row. Both are reset for
						// each row.
						int esCnt = 0, cPelig = 0;
						final TableItem it = grilla.getItem(i);
						final DocumentoType.ItemsType.ItemType item = objFactory.createDocumentoTypeItemsTypeItemType();
						item.setNumeroItem(it.getText(0).trim());
						item.setMarcas(it.getText(1).trim());
						if (it.getText(2).trim().equals("S"))
							cPelig++;
						item.setCargaPeligrosa(it.getText(2).trim());
						item.setCantidad(it.getText(3).trim());
						if (it.getText(4).trim().equals("73") ||
							it.getText(4).trim().equals("74") ||
							it.getText(4).trim().equals("75") ||
							it.getText(4).trim().equals("76") ||
							it.getText(4).trim().equals("78") ||
							it.getText(11).trim().equals("S")) //container
							esCnt++;
						item.setTipoBulto(it.getText(4).trim());
						item.setDescripcion(it.getText(5).trim());

						// Weight is checked again here because loaded rows never went through
						// isDataValid. A failing row stops the loop and quiebre records the
						// failure.
						if (Util.esFormatoDecimal(it.getText(6), 12, 3)) {
							item.setPesoBruto(it.getText(6).trim());
							item.setUnidadPeso(it.getText(7).trim());
						} else {
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del Peso del Item ["+it.getText(0)+"] es inválido");
							msnBox.open();
							quiebre++;
							break;
						}
						
						if (!it.getText(8).trim().equals("")) {
							if (Util.esFormatoDecimal(it.getText(8), 12, 2)) {
								item.setVolumen(it.getText(8).trim());
								if (!it.getText(9).trim().equals(""))
									item.setUnidadVolumen(it.getText(9).trim());
							} else {
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
								msnBox.setText("Items");
								msnBox.setMessage("El formato del Volumen del Item ["+it.getText(0)+"] es inválido");
								msnBox.open();
								quiebre++;
								break;
							}
						}
						if (!it.getText(10).trim().equals(""))
							item.setObservaciones(it.getText(10).trim());
						if (!it.getText(11).trim().equals("")) 
							item.setCargaCnt(it.getText(11).trim());
						
						// A container row and container detail must come together. Detail on a row
						// that is not a container is an error. A container row without detail is
						// an error only when both static format checks on Contenedores pass; if
						// either fails, the row fails without a message from this method.
						DocumentoType.ItemsType.ItemType.ContenedoresType contenedorTmp = contenedores.create(it.getText(0));
						if (contenedorTmp != null) {
							if (esCnt == 0) {
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
								msnBox.setText("Items");
								msnBox.setMessage("Para consignar un Contenedor, el item debe poseer Carga cnt");
								msnBox.open();
								quiebre++;
								break;
							} else
								if (esCnt != 0)
									item.setContenedores(contenedores.create(it.getText(0).trim()));
						} else { // contenedorTmp = null
							if (Contenedores.isValidFormatoPesoContenedor() && 
								Contenedores.isValidFormatoRutContenedor()) {
								if (esCnt != 0) {
									MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
									msnBox.setText("Items");
									msnBox.setMessage("Si existe un item con Carga cnt ó Tipo de Bulto igual a contenedor, debe ingresar su detalle en la tabla Contenedores");
									msnBox.open();
									quiebre++;
									break;
								}
							} else {
								quiebre++;
								break;
							}
						}
						if (vehiculos.create(it.getText(0)) != null) 
							item.setVehiculos(vehiculos.create(it.getText(0).trim()));
						// The IMO rule runs both ways: IMO detail requires Carga Peligrosa "S",
						// and "S" requires IMO detail.
						if (itsIMO.create(it.getText(0)) != null && cPelig != 0) 
							item.setItemsIMO(itsIMO.create(it.getText(0).trim()));
						else if (itsIMO.create(it.getText(0)) != null && cPelig == 0) {
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
							msnBox.setText("Items");
							msnBox.setMessage("Para consignar un Item IMO, el item debe poseer Carga Peligrosa");
							msnBox.open();
							quiebre++;
							break;
						} else if (itsIMO.create(it.getText(0)) == null && cPelig != 0) {
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
							msnBox.setText("Items");
							msnBox.setMessage("Si existe un item con Carga Peligrosa, debe ingresar su detalle en la tabla ItemsIMO");
							msnBox.open();
							quiebre++;
							break;
						}
						if (equipos.create(it.getText(0)) != null) 
							item.setEquipos(equipos.create(it.getText(0).trim()));

						items.getItem().add(item);
					}
					// documento is changed only after every row has passed, so a failed call
					// leaves it as it was.
					if (quiebre != 0) break;
					this.documento.setItems(items);

					this.documento.setTotalItem(tItems.getText().trim());
					this.documento.setTotalBultos(tBultos.getText().trim());
					this.documento.setTotalPeso(tPeso.getText().trim());
					this.documento.setUnidadPeso(utPeso.getText());
					// The total volume, and its unit, is written only when it is non-empty and not
					// zero.
					if (!tVolumen.getText().trim().equals("") && Double.parseDouble(tVolumen.getText())/1.0 != 0) {
						this.documento.setTotalVolumen(tVolumen.getText().trim());
						if (!utVolumen.getText().trim().equals(""))
							this.documento.setUnidadVolumen(utVolumen.getText().trim());
					}

					valid = 1;
					loop = 1;
				} while(loop == 0);
			} else {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				msnBox.setText("Items");
				msnBox.setMessage("Debe ingresar Items");
				msnBox.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Items");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
	}
	
}
