/*
 * Keeps an editable table of transshipment stops, each a place code, a description and an optional
 * arrival date, inside an SWT group, and writes them into a Documento. The constructor builds the
 * widgets at once and, for some ids, preloads rows from the document wrapper's "Transbordos"
 * container. The add and modify dialogs are built by getForm, which reassigns the shared lugar,
 * descripcion and fcArribo fields. Its search button chains the country dialog (getPais), the
 * location dialog (getLocacion) and setLocacion, which writes back into those same fields.
 * existeTransbordo enforces uniqueness for dialogs and loads alike, and create returns a status
 * code to its caller.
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class Transbordos {

	private Composite parent;
	/**
	 * Initial bounds for the group are all zero, so the group has no visible size until
	 * setPropiedades is called.
	 */
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	/**
	 * Input fields of the most recently built dialog; getForm replaces them each time, so every
	 * handler and setLocacion reads whichever form was opened last.
	 */
	private Campo lugar, fcArribo, descripcion;
	private Table grilla;
	private Documento documento;
	/**
	 * Only the values 2, 4, 5 and 7 make init preload rows from docW.
	 */
	private int id;
	private Group comp;
	private Pais pais;
	/**
	 * shell1 is the country dialog and shell2 the location dialog opened over it; accepting in
	 * shell2 closes both.
	 */
	private Shell shell1, shell2;
	private Locacion loc;
	/**
	 * Which form field a location lookup writes back to; setLocacion only acts on 1.
	 */
	private int campo;
	private documentWrapper docW;
	private Image logo;
	private Font fuente;
	/**
	 * Kept as a field because add, delete and load resize it: 50+101+101+124 = 376 of the
	 * 380-pixel table, or 359 once it drops to 107 with more than three rows.
	 */
	private TableColumn tcFcArribo;
	
	/**
	 * Builds the widgets immediately through init, so parent must already be a live composite;
	 * call setPropiedades afterwards to give the group a size.
	 */
	public Transbordos(Composite parent, Documento documento, int id, documentWrapper docW, Image logo, Font fuente) {

		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		init();

	}

	/**
	 * Only moves the group; the x, y, width and height fields keep their initial values.
	 */
	public void setPropiedades(int x, int y, int width, int height) {
		comp.setBounds(new Rectangle(x, y, width, height));
	}

	private void init() {

		comp = new Group(parent, SWT.NONE);
		comp.setBounds(new Rectangle(x, y, width, height));
		comp.setText("Transbordos");
		comp.setFont(fuente);

		Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);
		agregar.setLocation(25, 20);
		agregar.setText("Agregar");
		agregar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		agregar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				agregar();
			}
		});

		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);
		modificar.setLocation(150, 20);
		modificar.setText("Modificar");
		modificar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		modificar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				modificar();
			}
		});

		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);
		eliminar.setLocation(275, 20);
		eliminar.setText("Eliminar");
		eliminar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		eliminar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				eliminar();
			}
		});

		// The check marks are the selection model that modificar and eliminar read, not the
		// table's highlighted row.
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 43, 380, 85);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));

		// Al seleccionar una fila, sólo esa queda marcada
		grilla.addSelectionListener(new SelectionListener() {

			// Last clicked row; it is only read inside widgetSelected.
			TableItem selected = null;

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Clicking any row, including its check box, unchecks all rows and then checks that
			// one. Clicking an already checked box therefore leaves it checked.
			public void widgetSelected(SelectionEvent e) {
				selected = (TableItem) e.item;
				for (int i = 0; i < grilla.getItemCount(); i++) {
					grilla.getItem(i).setChecked(false);
				}
				selected.setChecked(true);
			}

		});

		// Untitled column holding the 1-based sequence number that add, load and delete maintain.
		TableColumn secuencia = new TableColumn(grilla, SWT.LEFT);
		secuencia.setWidth(50);

		TableColumn lugar = new TableColumn(grilla, SWT.LEFT);
		lugar.setText("Lugar");
		lugar.setWidth(101);

		TableColumn descripcion = new TableColumn(grilla, SWT.LEFT);
		descripcion.setText("Descripción");
		descripcion.setWidth(101);
		
		tcFcArribo = new TableColumn(grilla, SWT.LEFT);
		tcFcArribo.setText("Fecha Arribo");
		tcFcArribo.setWidth(124);

		// Must run after tcFcArribo is created, because load resizes that column.
		if (id == 2 || id == 4 || id == 5 || id == 7)
			load();

	}

	/**
	 * Seeds the calendar with the field's current text when there is any. The field is only
	 * overwritten when the dialog returns a value, so cancelling keeps the old date.
	 */
	private void getCalendario(Campo cmp) {

		SWTCalendarDialog cal = new SWTCalendarDialog(comp);
		
		if (!cmp.getText().equals(""))
			cal.setFecha(cmp.getText());
		
		cal.open();

		if (cal.getCalendar() != null) {
			cmp.setEditable(true);
			cmp.setText(cal.getCalendar());
		}
	}

	/**
	 * Opens the modal country picker; select is the country code to preselect. campo is stored so
	 * setLocacion later knows which field to fill.
	 */
	private void getPais(int campo, final int select) {

		this.campo = campo;
		Display display = comp.getDisplay();

		shell1 = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell1.setSize(300, 155);
		shell1.setText("Búsqueda de Lugar");
		Util.centraVentana(shell1);
		// Loaded from a path relative to the working directory; the Dispose listener below frees
		// it.
		shell1.setImage(new Image(display,
				"src/img/logo_ventana_smdt_16px.gif"));

		pais = new Pais(shell1, "del Transbordo");
		pais.setCDPais(select);

		Button seleccionar = new Button(shell1, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(67, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		seleccionar.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				switch (campo) {

				case 1: {

					// With a place code already typed, its first two characters plus ".properties"
					// name a file for getSelected. For example, "CLVAP" gives "CL.properties", and
					// a one-character code gives a one-character prefix. The result preselects the
					// location.
					if (!lugar.getText().trim().equals("")) {

						getLocacion(
								pais.getCDPais(),
								locacion.util.Util
										.getSelected(lugar
												.getText(),
												lugar
														.getText()
														.substring(
																0,
																Math.min(2, lugar.getText().length()))
														+ ".properties",
												"#"));

					} else {
						// An empty place code opens the location list with code 0 preselected.
						getLocacion(pais.getCDPais(), 0);
					}

				}

					break;

				}
			}
		});

		Button cerrar = new Button(shell1, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(153, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		cerrar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell1.close();
			}
		});
		// Frees the icon and both button fonts when the dialog is disposed. Closing by either
		// button or the window frame reaches this.
		shell1.addListener(SWT.Dispose, e -> { ((Shell) e.widget).getImage().dispose(); seleccionar.getFont().dispose(); cerrar.getFont().dispose(); });

		shell1.open();

	} // getPais completo

	/**
	 * Location picker for the chosen country, stacked over shell1. Its icon is the shared logo
	 * passed to the constructor, so its Dispose listener frees only the fonts created here.
	 */
	private void getLocacion(String cdPais, int cdLoc) {

		shell2 = new Shell(comp.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell2.setSize(250, 155);
		shell2.setText("Lugar");
		Util.centraVentana(shell2);
		shell2.setImage(logo);

		loc = new Locacion(shell2, cdPais, "el Lugar");
		loc.setCDLocacion(cdLoc);

		Button seleccionar = new Button(shell2, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(42, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		seleccionar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				// Copies the choice while the form fields are still alive, then closes the
				// location dialog and the country dialog beneath it.
				setLocacion();

				shell2.close();
				shell1.close();

			}
		});

		Button cerrar = new Button(shell2, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(128, 90);
		cerrar.setText("Cerrar");
		cerrar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		cerrar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell2.close();
			}
		});
		shell2.addListener(SWT.Dispose, e -> { seleccionar.getFont().dispose(); cerrar.getFont().dispose(); });

		shell2.open();

	} // getLocacion completo

	private void setLocacion() {

		if (campo == 1) {

			lugar.setText(loc.getCDLocacion());
			descripcion.setText(loc.getLocDescripcion());
		}

	}

	/**
	 * Validation runs in this order: place and description not blank, description not the
	 * placeholder, no duplicate, and date either empty or "dd-MM-yyyy HH:mm". Only a row passing
	 * all four is added and the dialog closed; each failure shows its own warning and leaves the
	 * dialog open.
	 */
	private void agregar() {

		final Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		shell.setSize(360, 200);
		shell.setText("Agregar Transbordo");
		Util.centraVentana(shell);
		shell.setImage(logo);

		getForm(shell);

		Button action = new Button(shell, SWT.NONE);
		action.setSize(80, 25);
		action.setLocation(97, 135);
		action.setText("Agregar");
		action.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		action.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				if (!lugar.getText().trim().equals("")
						&& !descripcion.getText().trim().equals("")) {

					if (!descripcion.getText().trim().equals("<Descripción>")) {

						if (!existeTransbordo("I", lugar.getText(),
								descripcion.getText(), fcArribo.getText())) {

							if (Util.isFechaValida(fcArribo.getText().trim(),
									"dd-MM-yyyy HH:mm")
									|| fcArribo.getText().trim().equals("")) {

								final TableItem item = new TableItem(grilla,
										SWT.NONE);

								// The new item is already in the table, so the count includes it.
								// With two rows, the new one is numbered "3".
								item.setText(0, String.valueOf(grilla
										.getItemCount()));
								item.setText(1, lugar.getText().toUpperCase());
								item.setText(2, descripcion.getText());

								// The "<Fecha Arribo>" placeholder is never stored; the date
								// column stays empty instead.
								if (!fcArribo.getText().trim().equals("")
										&& !fcArribo.getText().trim().equals(
												"<Fecha Arribo>"))
									item.setText(3, fcArribo.getText());

								// Clears the fields and restores the description placeholder
								// before the dialog closes.
								lugar.setText("");
								fcArribo.setText("");
								descripcion.setText("<Descripción>");

								// Hay más de 3 transbordos
								if (grilla.getItemCount() > 3)
									tcFcArribo.setWidth(107);
								else
									tcFcArribo.setWidth(124);

								shell.close();

							} else {

								MessageBox msnBox = new MessageBox(shell,
										SWT.ICON_WARNING | SWT.YES);
								msnBox.setText("Transbordos");
								msnBox
										.setMessage("El formato de la Fecha de Arribo es inválido. Debe ser [dd-MM-aaaa HH:mm]");
								msnBox.open();

							}// if fcArribo inválida

						} else {

							MessageBox msnBox = new MessageBox(shell,
									SWT.ICON_WARNING | SWT.YES);
							msnBox.setText("Transbordos");
							msnBox
									.setMessage("Los Transbordos deben ser únicos");
							msnBox.open();

						} // if existe transbordo

					} else {

						MessageBox msnBox = new MessageBox(shell,
								SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Transbordo");
						msnBox
								.setMessage("Debe ingresar la Descripción del Lugar de Transbordo");
						msnBox.open();

					}// if descripcion vacía

				} else {

					MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Transbordo");
					msnBox.setMessage("Debe ingresar datos del Transbordo");
					msnBox.open();

				}// if campos vacíos

			}
		});

		// The variable is reused for the Cancel button; the first button keeps the listener
		// already attached.
		action = new Button(shell, SWT.NONE);
		action.setSize(80, 25);
		action.setLocation(183, 135);
		action.setText("Cancelar");
		action.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		action.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		shell.open();

	}

	/**
	 * Opens the edit dialog only when exactly one row is checked. Otherwise it warns about an
	 * empty table, several checked rows or none.
	 */
	private void modificar() {

		if (grilla.getItemCount() > 0) {

			int cont = 0;

			for (int i = 0; i < grilla.getItemCount(); i++) {

				TableItem tbi = grilla.getItem(i);

				if (tbi.getChecked())
					cont++;

			}

			if (cont == 1) {

				for (int i = 0; i < grilla.getItemCount(); i++) {

					final TableItem tbi = grilla.getItem(i);

					if (tbi.getChecked()) {

						final Shell shell = new Shell(parent.getDisplay(),
								SWT.APPLICATION_MODAL | SWT.CLOSE);
						shell.setSize(360, 200);
						shell.setText("Modificar Transbordo");
						Util.centraVentana(shell);
						shell.setImage(logo);

						getForm(shell);
						// setForm must follow getForm, which creates the fields it fills.
						setForm(tbi);

						Button action = new Button(shell, SWT.NONE);
						action.setSize(80, 25);
						action.setLocation(97, 135);
						action.setText("Modificar");
						action.setFont(new Font(parent.getDisplay(), "Tahoma",8,SWT.NORMAL));
						action.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event event) {

								// Mode "M" skips checked rows in the comparison. The row being
								// edited is therefore not compared with itself, and saving
								// unchanged values is not rejected.
								if (!existeTransbordo("M", lugar.getText(),
										descripcion.getText(), fcArribo.getText())) {

									if (Util.isFechaValida(fcArribo.getText().trim(), "dd-MM-yyyy HH:mm") || fcArribo.getText().trim().equals("")) {

										MessageBox msnBox = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
										msnBox.setText("Modificar");
										msnBox.setMessage("¿Está seguro de Modificar el Transbordo?");

										if (msnBox.open() == SWT.YES) {

											// Keeps the row's sequence number as it is.
											tbi.setText(0, tbi.getText(0));
											tbi.setText(1, lugar.getText().toUpperCase());
											tbi.setText(2, descripcion.getText());
											// The date is written as typed, so an empty date
											// clears the column.
											tbi.setText(3, fcArribo.getText());

											shell.close();
										}
									} else {
										MessageBox msnBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES);
										msnBox.setText("Transbordos");
										msnBox.setMessage("El formato de la Fecha de Arribo es inválido. Debe ser [dd-MM-aaaa HH:mm]");
										msnBox.open();
									} // if fcArribo inválida

								} else {

									MessageBox msnBox = new MessageBox(shell,SWT.ICON_WARNING | SWT.YES);
									msnBox.setText("Transbordos");
									msnBox.setMessage("Los Transbordos deben ser únicos");
									msnBox.open();

								} // if existe transbordo

							}
						});

						action = new Button(shell, SWT.NONE);
						action.setSize(80, 25);
						action.setLocation(183, 135);
						action.setText("Cancelar");
						action.setFont(new Font(parent.getDisplay(), "Tahoma",8,SWT.NORMAL));
						action.addListener(SWT.Selection, new Listener() {
							public void handleEvent(Event event) {
								shell.close();
							}
						});

						shell.open();

					}

				}

			} else if (cont > 1) {

				MessageBox msnBox = new MessageBox(parent.getShell(),
						SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Transbordos");
				msnBox.setMessage("Debe seleccionar sólo un Transbordo");
				msnBox.open();

			} else if (cont < 1) {

				MessageBox msnBox = new MessageBox(parent.getShell(),
						SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Transbordos");
				msnBox.setMessage("Debe seleccionar un Transbordo");
				msnBox.open();
			}

		} else {

			MessageBox msnBox = new MessageBox(parent.getShell(),
					SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Transbordos");
			msnBox.setMessage("Debe ingresar Transbordos");
			msnBox.open();
		}
	}

	
	/**
	 * Walks from the last row to the first so that disposing an item does not shift the rows still
	 * to be visited. Each checked row gets its own confirmation.
	 */
	private void eliminar(){
		
		int cont = 0;

		if (grilla.getItemCount() != 0) {

			for (int i = grilla.getItemCount() - 1; i >= 0; i--) {

				TableItem tbi = grilla.getItem(i);
						
				if(tbi.getChecked()) {
					
					// Counts checked rows whether or not removal is confirmed. The renumbering
					// below then runs for any checked row, and the warning appears only when
					// nothing was checked, including on an empty table.
					cont++;
					final MessageBox msnBox = new MessageBox(parent.getShell(),SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				
					msnBox.setText("Transbordos");
					msnBox.setMessage("¿Está seguro de Eliminar el Transbordo [ "+ tbi.getText(0) + " ]?");
					
					if (msnBox.open() == SWT.YES) {
						tbi.dispose();
						
						// hay más de 3 transbordos
						if (grilla.getItemCount() > 3)
							this.tcFcArribo.setWidth(107);
						else
							this.tcFcArribo.setWidth(124);
					}
				}
			}
		}
		
		if(cont != 0) {			
			
			for (int i = 0; i < grilla.getItemCount(); i++) {
				
				TableItem item = grilla.getItem(i);
				// Renumbers survivors from 1; deleting row 2 of four leaves 1, 2, 3.
				item.setText(0, String.valueOf(i + 1));
				
			}

		}else {

			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Transbordos");
			msnBox.setMessage("Debe seleccionar un Transbordo");
			msnBox.open();
			
		}		
	}
	
	/**
	 * Builds the three input fields and two buttons on the given shell and reassigns the shared
	 * fields to them. The date limit of 16 is exactly the length of "dd-MM-yyyy HH:mm".
	 */
	private void getForm(Shell shell) {

		// Lugar
		lugar = new Campo(shell);
		lugar.setPropiedades(10, 20, 90, 202);
		lugar.setEtiqueta("Lugar (cod. ONU)");
		lugar.getCaja().setTextLimit(5);

		// Botón Lupa del Lugar
		Button buscar = new Button(shell, SWT.NONE);
		buscar.setSize(40, 20);
		buscar.setLocation(305, 17);
		buscar.setText("Buscar");
		buscar.setFont(new Font(parent.getDisplay(), "Tahoma", 8,SWT.NORMAL));
		buscar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Field 1 makes setLocacion fill lugar and descripcion; 0 is the preselected
				// country code.
				getPais(1, 0);
			}
		});

		// descripcion
		descripcion = new Campo(shell);
		descripcion.setPropiedades(10, 50, 90, 245);
		descripcion.setEtiqueta("Descripción");
		descripcion.getCaja().setTextLimit(255);

		// Fecha Arribo
		fcArribo = new Campo(shell);
		fcArribo.setPropiedades(10, 80, 90, 222);
		fcArribo.setEtiqueta("Fecha de Arribo");
		fcArribo.getCaja().setTextLimit(16);

		// Botón Imagen de Calendario
		Button c3 = new Button(shell, SWT.NONE);
		c3.setSize(20, 20);
		c3.setLocation(325, 77);
		c3.setImage(new Image(parent.getDisplay(),
				"src/img/calendar3.jpg"));
		// Frees the Buscar font and the calendar image when the dialog is disposed.
		shell.addListener(SWT.Dispose, e -> { buscar.getFont().dispose(); c3.getImage().dispose(); });
		c3.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				getCalendario(fcArribo);

			}
		});

	}

	/**
	 * Copies table columns 1 to 3 into the current form fields, in the same order getForm created
	 * them.
	 */
	private void setForm(TableItem tbi) {

		lugar.setText(tbi.getText(1));
		descripcion.setText(tbi.getText(2));
		fcArribo.setText(tbi.getText(3));

	}

	/**
	 * A candidate is a duplicate if any single column matches an existing row, ignoring case, not
	 * only if the whole row matches. For example, a new "PEPCL" with an existing row's description
	 * counts. The date is compared only when the candidate has one, so empty dates never match
	 * each other.
	 */
	private boolean existeTransbordo(String tpAccion, String lugar,
			String descripcion, String fcArribo) {

		boolean existe = false;

		for (int i = 0; i < grilla.getItemCount(); i++) {

			TableItem item = grilla.getItem(i);

			// "I" compares against every row; any other action ignores checked rows.
			if (tpAccion.equals("I")) {

				if (!fcArribo.trim().equals("")) {

					if (item.getText(1).toLowerCase().equals(
							lugar.toLowerCase())
							|| item.getText(2).toLowerCase().equals(
									descripcion.toLowerCase())
							|| item.getText(3).toLowerCase().equals(
									fcArribo.toLowerCase())) {
						existe = true;
						break;
					}

				} else {
					if (item.getText(1).toLowerCase().equals(
							lugar.toLowerCase())
							|| item.getText(2).toLowerCase().equals(
									descripcion.toLowerCase())) {
						existe = true;
						break;
					}
				}

			} else if (!item.getChecked()) {

				if (!fcArribo.trim().equals("")) {

					if (item.getText(1).toLowerCase().equals(
							lugar.toLowerCase())
							|| item.getText(2).toLowerCase().equals(
									descripcion.toLowerCase())
							|| item.getText(3).toLowerCase().equals(
									fcArribo.toLowerCase())) {
						existe = true;
						break;
					}

				} else {
					if (item.getText(1).toLowerCase().equals(
							lugar.toLowerCase())
							|| item.getText(2).toLowerCase().equals(
									descripcion.toLowerCase())) {
						existe = true;
						break;
					}
				}
			}

		}

		return existe;

	}

	/**
	 * Adds the container's rows to the table, checking only code and description for uniqueness
	 * because the date argument is empty. Arrival dates are not validated here; create checks
	 * them. A missing cod-lugar or descripcion-lugar attribute ends in an exception that the catch
	 * prints, and rows already added stay.
	 */
	private void load() {

		try {

			if (docW.existContainer("Transbordos")) {

				AttrContainer atc = docW.getContainer("Transbordos");

				Enumeration enm = atc.getItems();

				while (enm.hasMoreElements()) {

					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();

					if (!existeTransbordo("I", (String) prop.get("cod-lugar"),
							(String) prop.get("descripcion-lugar"), "")) {

						TableItem item = new TableItem(grilla, SWT.NONE);

						item.setText(0, String.valueOf(grilla.getItemCount()));

						item.setText(1, (String) prop.get("cod-lugar"));
						item.setText(2, (String) prop.get("descripcion-lugar"));

						if (prop.containsKey("fecha-arribo"))
							item.setText(3, (String) prop.get("fecha-arribo"));						

						// hay más de 3 transbordos
						if (this.grilla.getItemCount() > 3)
							this.tcFcArribo.setWidth(107);
						else
							this.tcFcArribo.setWidth(124);

					} else {

						MessageBox msnBox = new MessageBox(parent
								.getShell(), SWT.ICON_ERROR | SWT.YES);
						msnBox.setText("Transbordos");
						msnBox
								.setMessage("BL Inválido. Los Transbordos deben ser únicos. Los datos de <Transbordos> no serán cargados");
						msnBox.open();

						// On the first duplicate, the whole table is cleared and loading stops, so
						// no partial set remains.
						Util.cleanGrilla(grilla);

						break;

					}// if existe transbordo.

				} // while

			} // if exist container

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same procedure as the private load, but the rows come from the given wrapper. They are
	 * appended to rows already present and checked against them. A duplicate clears the table,
	 * including rows that were there before the call.
	 */
	public void load(documentWrapper docW) {

		try {

			if (docW.existContainer("Transbordos")) {

				AttrContainer atc = docW.getContainer("Transbordos");

				Enumeration enm = atc.getItems();

				while (enm.hasMoreElements()) {

					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();

					if (!existeTransbordo("I", (String) prop.get("cod-lugar"),
							(String) prop.get("descripcion-lugar"), "")) {

						TableItem item = new TableItem(grilla, SWT.NONE);

						item.setText(0, String.valueOf(grilla.getItemCount()));

						item.setText(1, (String) prop.get("cod-lugar"));
						item.setText(2, (String) prop.get("descripcion-lugar"));

						if (prop.containsKey("fecha-arribo"))
							item.setText(3, (String) prop.get("fecha-arribo"));

						// hay más de 3 transbordos
						if (this.grilla.getItemCount() > 3)
							this.tcFcArribo.setWidth(107);
						else
							this.tcFcArribo.setWidth(124);

					} else {

						MessageBox msnBox = new MessageBox(parent
								.getShell(), SWT.ICON_ERROR | SWT.YES);
						msnBox.setText("Transbordos");
						msnBox
								.setMessage("BL Inválido. Los Transbordos deben ser únicos."
										
										+ " Los datos de <Transbordos> de la referencia no serán cargados");
						msnBox.open();

						Util.cleanGrilla(grilla);

						break;

					}// if existe transbordo.

				} // while

			} // if exist container

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 1 when the rows were stored in documento or the table is empty; in the empty case
	 * documento is not touched. It returns 2 after warning about the first row with a badly
	 * formatted date, and 0 if an exception was raised. On 0 or 2, documento keeps its previous
	 * transshipments.
	 */
	public int create() {

		int valid = 0;
		final ObjectFactory objFactory = new ObjectFactory();

		try {

			if (grilla.getItemCount() > 0) {

				final DocumentoType.TransbordosType transTp = objFactory
						.createDocumentoTypeTransbordosType();

				// The label lets the invalid-date branch leave the loop without adding more rows.
				out: for (int i = 0; i < grilla.getItemCount(); i++) {

					TableItem item = grilla.getItem(i);

					final DocumentoType.TransbordosType.TransbordoType tranTp = objFactory
							.createDocumentoTypeTransbordosTypeTransbordoType();
					
					// The code is stored trimmed and upper-cased; the description only trimmed.
					tranTp.setCodLugar(item.getText(1).trim().toUpperCase());
					tranTp.setDescripcionLugar(item.getText(2).trim());
					
					if (!item.getText(3).trim().equals("")) {
						
						if (Util.isFechaValida(item.getText(3).trim(),
								"dd-MM-yyyy HH:mm")) {
							
							tranTp.setFechaArribo(item.getText(3).trim());
							
						} else {
							
							MessageBox msnBox = new MessageBox(parent
									.getShell(), SWT.ICON_ERROR | SWT.YES);
							msnBox.setText("Transbordos");
							msnBox
									.setMessage("El formato de la Fecha de Arribo en el Transbordo "
											+ item.getText(0).trim()
											+ " es inválido. Debe ser [dd-MM-aaaa HH:mm]");
							msnBox.open();
							
							valid = 2;
							break out;
							
						}// if - else fechaArribo válida
					}// if existe fechaArribo

					transTp.getTransbordo().add(tranTp);

				}// for

				// valid is still 0 only when every date passed, so a failed row never reaches
				// documento.
				if (valid == 0) {
					
					documento.setTransbordos(transTp);
					valid = 1;
					
				}

			} else {

				valid = 1;

			}

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(),
					SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Transbordos");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();

		}

		return valid;

	}

} // Fin clase
