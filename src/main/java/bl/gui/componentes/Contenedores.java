/*
 * Shows, inside an SWT group, a check-box table that links items to containers, and turns that
 * table into the JAXB Contenedores element of each item. Each row pairs an item number (column 0)
 * with a container number (column 1). Rows whose containers have the same identity key share one
 * container number: the key is sigla+numero+digito, or for a shipper owner the Cont. S.O. text,
 * peso and operator name. The CntIMO and Sellos child tables key their rows by that number. Rows
 * come from the document wrapper through load(), or from a modal form built by getForm() that
 * isDataValid() checks before agregar() or modificar() write it into the table. Deleting rows
 * through eliminar() closes the gap left by a container number that no row still uses, in this
 * table and in both child tables.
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
import java.util.StringTokenizer;
import java.util.Vector;

import maritimo.util.Campo;
import maritimo.util.Lista;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table columns are 0 item, 1 container number, 2 sigla, 3 numero, 4 digito, 5 container type, 6
 * Cont. S.O., 7 peso, 8 operator id, 9 operator name and 10 status. Every row-reading method below
 * depends on this order.
 */
public class Contenedores
{
	private Composite parent;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Group composite;

	private Image logo;
	private Font fuente;
	private Color colorI;
	private Color colorC;
	
	private Table grilla;
	private Group hijos;

	/**
	 * Form fields. getForm() creates them again for each dialog it opens. agregar(), modificar(),
	 * setItem(), setForm() and isDataValid() read these shared fields, so they are only meaningful
	 * while the latest dialog is open.
	 */
	private Campo nItem;
	private Campo nCont;
	private Campo sigla;
	private Campo numero;
	private Campo digito;
	private Campo tpCnt;
	private Campo cntSo;
	private Campo peso;
	private Campo idOp;
	private Campo nmOp;
	private Lista status;
	/**
	 * Set to true by setForm() while it fills the fields from a row, so the peso key filter lets
	 * programmatic text through.
	 */
	private boolean soloNumeros = false;
	private TableColumn tcStatus;
	private Button so;
	
	/**
	 * Child editors that receive container numbers from this table; eliminar() renumbers their
	 * rows through deleteRelacion().
	 */
	public CntIMO cntIMO;
	public Sellos sellos;
	
	/**
	 * Static, so every instance shares these two flags. create() resets them to true for each row
	 * it reads and sets one to false when it stops on a bad peso or operator id.
	 */
	private static boolean validFormatoPesoContenedor = true;
	private static boolean validFormatoRutContenedor = true;

	/**
	 * Smaller font for links, buttons and the table. Its own Display-bound resource, disposed when
	 * the group is disposed.
	 */
	private Font fuenteForm;

	public Contenedores(Composite parent, int id, documentWrapper docW, Image logo, Font fuente, Color colorI,Color colorC)
	{
		this.parent = parent;
		this.id = id;
		this.docW = docW;
		this.logo = logo;
		this.fuente = fuente;
		this.colorI = colorI;
		this.colorC = colorC;
		// The font is created before init() because init() hands it to every link and to the
		// table.
		fuenteForm = new Font(parent.getDisplay(), "Tahoma", 8, SWT.NONE);
		init();
	}

	public void setPropiedades(int x, int y, int l, int a)
	{
		composite.setBounds(new Rectangle(x, y, l, a));
	}

	public Table getContenedores()
	{
		return grilla;
	}

	/**
	 * Builds the group, the action links, the two child editors and the table. It then loads rows
	 * from the document only for id values 2, 4, 5 and 7. For any other id the group stays hidden
	 * until agregar() first shows it.
	 */
	private void init()
	{
		composite = new Group(parent, SWT.NONE);
		// The font is owned by this component, so it is released together with the group.
		composite.addListener(SWT.Dispose, e -> fuenteForm.dispose());
		composite.setText("Contenedores");
		composite.setFont(fuente);
		composite.setVisible(false);
		
		Link link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
		link.setLocation(10, 20);
		link.setText("<a>Modificar</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// The Modificar link allows editing only when every checked row has the same
				// container key. It collects the item and container numbers of those rows for the
				// form.
				Vector nrItem = new Vector();
				Vector nrCont = new Vector();
				TableItem tbi = null;
				int cont = 0;
				// Sentinel marking that no checked row has been seen yet, so the first row's key
				// is never compared.
				String regContAnt = "vacio";
				String tbiSelected = "";
				for (int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem t = grilla.getItem(i);
					if (t.getChecked())
					{
						tbi = t;
						tbiSelected = tbi.getText(1);
						// Builds the row's key from sigla+numero+digito, or else from Cont.
						// S.O.+peso+operator name. A row with neither complete set gets an empty
						// key.
						String regContNew = new String();
						if (!tbi.getText(2).equals("") && !tbi.getText(3).equals("") && !tbi.getText(4).equals(""))
							regContNew = tbi.getText(2) + tbi.getText(3) + tbi.getText(4);
						else if (!tbi.getText(6).equals("") && !tbi.getText(7).equals("") && !tbi.getText(9).equals(""))
							regContNew = tbi.getText(6) + tbi.getText(7) + tbi.getText(9);
						// A second checked row with a different key sets cont to -1 and ends the
						// scan. The -1 branch then warns that the containers must match. Example:
						// checked keys "ABCU1234567" and "ABCU1234567" give cont 2; "ABCU1234567"
						// and "XYZU7654321" give -1.
						if (!regContNew.equals(regContAnt) && !regContAnt.equals("vacio"))
						{
							cont = -1;
							break;
						}
						regContAnt = regContNew;
						nrItem.add(tbi.getText(0));
						nrCont.add(tbi.getText(1));
						cont++;
					}
				}
				if (tbi != null && !nrItem.equals("") && cont >= 1)
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Con esta opción se Modificarán todos los Contenedores " + tbiSelected + " " + "(C = " + tbiSelected + ")");
					msnBox.open();
					// Opens the edit dialog first, because setForm() writes into the fields that
					// getForm() creates. Shell.open() returns without waiting, so setForm() then
					// fills the new dialog from the last checked row.
					getForm(nrItem, nrCont, "M");
					setForm(tbi);
				}
				else if (cont == 0)
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Debe seleccionar, al menos, un contenedor");
					msnBox.open();
				}
				else if (cont == -1)
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Los Contenedores seleccionados deben ser iguales");
					msnBox.open();
				}
			}
		});

		link = new Link(composite, SWT.NONE);
		link.setSize(50, 20);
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
		
		// Small group holding the two "+ Agregar" links for the child editors.
		hijos = new Group(composite, SWT.NONE);
		hijos.setBounds(585, 10, 195, 30);

		cntIMO = new CntIMO(composite, logo, fuente, colorI, colorC);
		cntIMO.setPropiedades(10, 160, 380, 120);
		
		link = new Link(hijos, SWT.NONE);
		link.setSize(90, 15);
		link.setLocation(5, 10);
		link.setText("<a>+ Agregar CntIMO</a>");
		link.setFont(fuenteForm);
		// Adding a CntIMO entry needs exactly one checked row. The child form receives that row's
		// container number (column 1), not the item number.
		link.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Counts checked rows. Zero and more than one each get their own warning, and only
				// a count of one opens the child form.
				int selection = 0;
				for (int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked())
						selection++;
				}
				if (selection == 0)
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Debe seleccionar un Contenedor");
					msnBox.open();
				}
				else if (selection <= 1)
					for (int i = 0; i < grilla.getItemCount(); i++)
					{
						{
							TableItem tbi = grilla.getItem(i);
							if (tbi.getChecked())
							{
								grilla.deselectAll();
								cntIMO.actionForm(tbi.getText(1), "agr");
							}
						}
					}
				else
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Debe seleccionar sólo un Contenedor");
					msnBox.open();
				}
			}
		});

		sellos = new Sellos(composite, logo, fuente, colorI, colorC);
		sellos.setPropiedades(400, 160, 380, 120);

		link = new Link(hijos, SWT.NONE);
		link.setSize(75, 15);
		link.setLocation(115, 10);
		link.setText("<a>+ Agregar Sello</a>");
		link.setFont(fuenteForm);
		link.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				int selection = 0;
				for (int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked())
						selection++;
				}
				if (selection == 0)
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Debe seleccionar un Contenedor");
					msnBox.open();
				}
				else if (selection <= 1)
					for (int i = 0; i < grilla.getItemCount(); i++)
					{
						{
							TableItem tbi = grilla.getItem(i);
							if (tbi.getChecked())
							{
								grilla.deselectAll();
								grilla.setSelection(0);
								sellos.actionForm(tbi.getText(1), "agr");
							}
						}
					}
				else
				{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Contenedores");
					msnBox.setMessage("Debe seleccionar sólo un Contenedor");
					msnBox.open();
				}
			}
		});
		
		// SWT.CHECK gives each row a check box. The action links act on checked rows (getChecked),
		// not on the highlighted selection.
		grilla = new Table(composite, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(10, 40, 770, 113);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(fuenteForm);

		TableColumn tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("I");
		tc.setWidth(45);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("C");
		tc.setWidth(35);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Sigla");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Número");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Dígito");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Tipo Cont.");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Cont. S.O.");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Peso");
		tc.setWidth(74);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Id. Oper.");
		tc.setWidth(76);

		tc = new TableColumn(grilla, SWT.LEFT);
		tc.setText("Nm. Oper.");
		tc.setWidth(76);

		tcStatus = new TableColumn(grilla, SWT.LEFT);
		tcStatus.setText("Status");
		tcStatus.setWidth(90);
		
		// Rows loaded here also load their CntIMO and Sellos entries, so both child editors must
		// already exist when this runs.
		if (id == 2 || id == 4 || id == 5 || id == 7)
		{
			load();
			composite.setVisible(true);
		}
	}

	/**
	 * Public entry that opens the add dialog for the given item numbers. No container numbers are
	 * passed, because in "A" mode the form hides that field and never reads it.
	 */
	public void creaContenedor(Vector nrItem)
	{
		getForm(nrItem, null, "A");
	}

	/**
	 * Adds one row per item listed in the form, all with the same container number. That number is
	 * taken from any existing row with the same container key, so the same container keeps one
	 * number across items. Otherwise it is one more than Util.getMayorValor's value for column 1,
	 * or 1 on an empty table.
	 */
	private void agregar()
	{
		// The item field holds "1" for one item or "1;2;" for several. StringTokenizer skips the
		// empty piece after the last ';', so "1;2;" yields the tokens "1" and "2".
		StringTokenizer st = new StringTokenizer(nItem.getText(), ";");
		int idCont = 1;
		int cont = 0;
		// The key is chosen from the form: sigla/numero/digito when all three are filled,
		// otherwise Cont. S.O./peso/operator name. Only rows with a complete key of the same kind
		// can match.
		for (int i = 0; i < grilla.getItemCount(); i++)
		{
			TableItem tbi = grilla.getItem(i);
			if (!sigla.getText().equals("") && !numero.getText().equals("") && !digito.getText().equals(""))
			{
				if (!tbi.getText(2).equals("") && !tbi.getText(3).equals("") && !tbi.getText(4).equals(""))
				{
					if ((tbi.getText(2) + tbi.getText(3) + tbi.getText(4)).equals(sigla.getText() + numero.getText() + digito.getText()))
					{
						idCont = Integer.parseInt(tbi.getText(1));
						cont += 1;
						break;
					}
				}
			}
			else if (!cntSo.getText().equals("") && !peso.getText().equals("") && !nmOp.getText().equals(""))
			{
				if (!tbi.getText(6).equals("") && !tbi.getText(7).equals("") && !tbi.getText(9).equals(""))
					if ((tbi.getText(6) + tbi.getText(7) + tbi.getText(9)).equals(cntSo.getText() + peso.getText() + nmOp.getText()))
					{
						idCont = Integer.parseInt(tbi.getText(1));
						cont += 1;
						break;
					}
			}
		}
		if (cont == 0)
		{
			if (grilla.getItemCount() > 0)
				idCont = Util.getMayorValor(grilla.getItems(), 1)+1;
			else
				idCont = 1;
		}
		// setItem() copies the form into columns 2 to 10 of each new row; columns 0 and 1 are set
		// just before.
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			TableItem tbi = new TableItem(grilla, SWT.NONE);
			tbi.setText(0, token);
			tbi.setText(1, String.valueOf(idCont));
			setItem(tbi);
		}
		
		// Reordena la grilla por item y contenedor
		Vector vct = Util.grillaBubbleSort(grilla.getItems(), 11, 0, 1);
		// The table is emptied and rebuilt from the sorted copy. Every row gets the item/container
		// colours and fonts again, including rows that already had them.
		Util.cleanGrilla(grilla);
		for (int i = 0; i < vct.size(); i++){
			TableItem tbi = new TableItem(grilla, SWT.NONE);
			tbi.setBackground(0,colorI);
			tbi.setBackground(1,colorC);
			tbi.setFont(0,fuente);
			tbi.setFont(1,fuente);
			Vector tmp = (Vector) vct.get(i);
			for (int j = 0; j < tmp.size(); j++){
				tbi.setText(j, (String) tmp.get(j));
			}
		}
		composite.setVisible(true);
		// The status column narrows to 72 once there are more than five rows. eliminar() and
		// load() use the same threshold.
		if (grilla.getItemCount() > 5)
			tcStatus.setWidth(72);
		else
			tcStatus.setWidth(90);
	}

	/**
	 * Writes the form into every checked row, and also into every row whose container number
	 * equals the first number in the form. Rows of that container that are not checked change as
	 * well, as the Modificar warning announces.
	 */
	private void modificar()
	{
		for (int i = 0; i < grilla.getItemCount(); i++)
		{
			TableItem tbi = grilla.getItem(i);
			String nrCont = "";
			// Takes the text before the first ';'. Example: "3;3;" gives "3"; a single "3" is used
			// as it is.
			if (nCont.getText().indexOf(";") != -1)
				nrCont = nCont.getText().substring(0, nCont.getText().indexOf(";"));
			else
				nrCont = nCont.getText();
			if (tbi.getChecked() || tbi.getText(1).equals(nrCont))
			{
				setItem(tbi);
			}
		}
	}
	
	/**
	 * Asks for confirmation on each checked row and disposes only the rows confirmed. It walks
	 * from the last index down, because dispose() shifts the indexes of the rows after it.
	 */
	private void eliminar()
	{
		int cont = 0;
		Vector vct = new Vector();
		if (grilla.getItemCount() > 0)
		{
			for (int i = grilla.getItemCount() - 1; i >= 0; i--)
			{
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked())
				{
					cont++;
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msnBox.setText("Contenedores");
					msnBox.setMessage("¿Está seguro de Eliminar la relación [Item:" + tbi.getText(0) + " / Contenedor:" + tbi.getText(1) + "]?");
					if (msnBox.open() == SWT.YES)
					{
						// Collects the container number of every removed row, duplicates included.
						// updateRelacion() later acts only if no row with that number remains.
						vct.add(tbi.getText(1));
						tbi.dispose();
						// Resizes the status column after each disposal, using the same five-row
						// threshold as agregar().
						if (grilla.getItemCount() < 6)
							tcStatus.setWidth(90);
						else
							tcStatus.setWidth(72);
					}
				}
			}
		}
		// Renumbering runs only after all deletions, once per deleted row's container number, so
		// counts are not taken mid-loop. Numbers go from the highest down, so that lowering the
		// ones above a number never changes a number still to be handled.
		vct.sort((a, b) -> Integer.parseInt((String) b) - Integer.parseInt((String) a));
		for (int i = 0; i < vct.size(); i++)
		{
			updateRelacion((String) vct.get(i));
		}
		// cont counts checked rows, including those whose confirmation was answered No. The
		// warning appears only when nothing was checked.
		if (cont == 0)
		{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Contenedores");
			msnBox.setMessage("Debe seleccionar un Contenedor");
			msnBox.open();
		}
	}
	
	/**
	 * Copies all form fields into columns 2 to 10. The item and container columns are left to the
	 * caller.
	 */
	private void setItem(TableItem tbi)
	{
		tbi.setText(2, sigla.getText());
		tbi.setText(3, numero.getText());
		tbi.setText(4, digito.getText());
		tbi.setText(5, tpCnt.getText());
		tbi.setText(6, cntSo.getText());
		tbi.setText(7, peso.getText());
		tbi.setText(8, idOp.getText());
		tbi.setText(9, nmOp.getText());
		tbi.setText(10, status.getText());
	}

	/**
	 * Builds and opens a modal dialog. action "A" adds rows through agregar(); any other value
	 * edits rows through modificar(). The method returns as soon as the shell is open. nrCont may
	 * be null only for "A".
	 */
	private void getForm(Vector nrItem, Vector nrCont, String action)
	{
		// APPLICATION_MODAL keeps the user out of the main window while the dialog is open.
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setSize(320, 380);
		Util.centraVentana(shell);
		shell.setImage(logo);
		if (action.equals("A"))
			shell.setText("Agregar Contenedor");
		else
			shell.setText("Modificar Contenedor");

		nItem = new Campo(shell);
		nItem.setPropiedades(10, 20, 80, 210);
		nItem.setEtiqueta("N° Item");
		// Several numbers are joined with a trailing ';' each; one number is used as it is; an
		// empty vector leaves the field empty. Example: ["1","2"] gives "1;2;".
		String item = new String();
		if (nrItem.size() > 1)
		{
			for (int i = 0; i < nrItem.size(); i++)
			{
				item += nrItem.get(i) + ";";
			}
		}
		else if (nrItem.size() == 1)
			item = (String) nrItem.get(0);
		nItem.setText(item);
		nItem.setEditable(false);
		nItem.getCaja().setTextLimit(15);

		nCont = new Campo(shell);
		nCont.setPropiedades(10, 45, 80, 210);
		nCont.setEtiqueta("N° Cont.");
		if (action.equals("A"))
			nCont.setVisible(false);
		else
		{
			nCont.setVisible(true);
			String cont = new String();
			if (nrCont.size() > 1)
			{
				for (int i = 0; i < nrCont.size(); i++)
				{
					cont += nrCont.get(i) + ";";
				}
			}
			else if (nrCont.size() == 1)
				cont = (String) nrCont.get(0);
			nCont.setText(cont);
		}
		nCont.setEditable(false);
		nCont.getCaja().setTextLimit(15);

		// The SHIPPER OWNER box switches between the two container keys. Checked, it locks
		// sigla/numero/digito, unlocks Cont. S.O. and puts the name in the operator field.
		// Unchecked, it does the reverse and clears that field.
		so = new Button(shell, SWT.CHECK);
		so.setText("SHIPPER OWNER");
		so.setFont(fuenteForm);
		so.setBounds(10, 70, 100, 20);
		so.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (so.getSelection())
				{
					sigla.setEditable(false);
					numero.setEditable(false);
					digito.setEditable(false);
					cntSo.setEditable(true);
					nmOp.setText("SHIPPER OWNER");
				}
				else
				{
					sigla.setEditable(true);
					numero.setEditable(true);
					digito.setEditable(true);
					cntSo.setEditable(false);
					nmOp.setText("");
				}
			}
		});

		sigla = new Campo(shell);
		sigla.setPropiedades(10, 95, 80, 210);
		sigla.setEtiqueta("Sigla");
		sigla.getCaja().setTextLimit(4);

		numero = new Campo(shell);
		numero.setPropiedades(10, 120, 80, 160);
		numero.setEtiqueta("Número");
		numero.getCaja().setTextLimit(6);

		digito = new Campo(shell);
		digito.setPropiedades(250, 120, 20, 30);
		digito.setEtiqueta("   -");
		digito.getCaja().setTextLimit(1);

		tpCnt = new Campo(shell);
		tpCnt.setPropiedades(10, 145, 80, 210);
		tpCnt.setEtiqueta("Tipo Cont.");
		tpCnt.getCaja().setTextLimit(4);

		cntSo = new Campo(shell);
		cntSo.setPropiedades(10, 170, 80, 210);
		cntSo.setEtiqueta("Cont. S.O.");
		cntSo.getCaja().setTextLimit(255);
		// Cont. S.O. starts read-only, so a new dialog begins in sigla/numero/digito mode.
		cntSo.setEditable(false);

		peso = new Campo(shell);
		peso.setPropiedades(10, 195, 80, 210);
		peso.setEtiqueta("Peso");
		peso.getCaja().setTextLimit(16);
		peso.getCaja().addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent vEvent)
			{
				// Only digits, '.' and backspace get through while the user types. soloNumeros
				// lets setForm() fill the field from a row without this filter.
				vEvent.doit = false;
				if (!soloNumeros && (vEvent.character != SWT.BS))
				{
					if (Character.isDigit(vEvent.character))
					{
						vEvent.doit = true;
					}
					else if (vEvent.character == '.')
					{
						vEvent.doit = true;
					}
				}
				else
				{
					vEvent.doit = true;
				}
			}
		});

		idOp = new Campo(shell);
		idOp.setPropiedades(10, 220, 80, 210);
		idOp.setEtiqueta("Id. Operador");
		idOp.getCaja().setTextLimit(15);
		// When the operator id field loses focus, its text is replaced by Util.formateaRut's
		// formatting of it.
		idOp.getCaja().addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e) {}

			public void focusLost(FocusEvent e)
			{
				idOp.getCaja().setText(Util.formateaRut(idOp.getText()));
			}
		});

		nmOp = new Campo(shell);
		nmOp.setPropiedades(10, 245, 80, 210);
		nmOp.setEtiqueta("Nm. Operador");
		nmOp.getCaja().setTextLimit(255);
		nmOp.getCaja().addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (nmOp.getText().trim().equals("SHIPPER OWNER"))
					nmOp.setText("");
			}
		});

		// Status choices are read by Util.getListado from status.properties. setForm() finds the
		// option for a stored value through the same file.
		status = new Lista(shell, Util.getListado("status.properties"));
		status.setPropiedades(10, 270, 80, 210);
		status.setEtiqueta("Status");

		Button b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(77, 315);
		if (action.equals("A"))
			b.setText("Aceptar");
		else
			b.setText("Modificar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Nothing changes unless isDataValid() passes. In edit mode the user must also
				// answer Yes, and the dialog stays open after No.
				if (isDataValid(shell, action, nrItem))
				{
					if (action.equals("A"))
					{
						agregar();
						shell.close();
					}
					else
					{
						MessageBox msnBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						msnBox.setText("Contenedores");
						if (grilla.getSelection().length > 1)
							msnBox.setMessage("¿Está seguro de Modificar los contenedores?");
						else
							msnBox.setMessage("¿Está seguro de Modificar el contenedor?");
						if (msnBox.open() == SWT.YES)
						{
							modificar();
							shell.close();
						}
					}
				}
			}
		});

		b = new Button(shell, SWT.NONE);
		b.setSize(80, 25);
		b.setLocation(163, 315);
		b.setText("Cancelar");
		b.setFont(fuenteForm);
		b.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				shell.close();
			}
		});
		shell.open();
	}

	/**
	 * Fills the dialog from a table row. A row with empty sigla, numero and digito is treated as a
	 * shipper owner container and checks the box. The operator name set here is then replaced by
	 * the row's stored name, column 9.
	 */
	private void setForm(TableItem tbi)
	{
		if (tbi.getText(2).equals("") && tbi.getText(3).equals("") && tbi.getText(4).equals(""))
		{
			sigla.setEditable(false);
			numero.setEditable(false);
			digito.setEditable(false);
			cntSo.setEditable(true);
			nmOp.setText("SHIPPER OWNER");
			so.setSelection(true);
		}
		else
		{
			sigla.setEditable(true);
			numero.setEditable(true);
			digito.setEditable(true);
			cntSo.setEditable(false);
			nmOp.setText("");
		}
		// Permite cargar el peso sin pasar por el filtro de teclas
		soloNumeros = true;
		sigla.setText(tbi.getText(2));
		numero.setText(tbi.getText(3));
		digito.setText(tbi.getText(4));
		tpCnt.setText(tbi.getText(5));
		cntSo.setText(tbi.getText(6));
		peso.setText(tbi.getText(7));
		idOp.setText(tbi.getText(8));
		nmOp.setText(tbi.getText(9));
		// Util.getSelected maps the stored status text back to an index of the list read from the
		// same properties file.
		status.setSeleccion(Util.getSelected(tbi.getText(10), "status.properties"));
		soloNumeros = false;
	}

	/**
	 * Accepts exactly two shapes. Shipper owner: sigla, numero and digito all blank, with Cont.
	 * S.O., peso and operator name filled. Regular: sigla, numero and digito all filled, Cont.
	 * S.O. blank, with peso and operator name filled. Any other mix falls to the messages at the
	 * end, checked in this order: missing peso, missing operator name, then the key rule.
	 */
	private boolean isDataValid(Composite cmp, String action, Vector nrItem)
	{
		if ((sigla.getText().trim().equals("") && numero.getText().trim().equals("") && digito.getText().trim().equals("")) &&
			 (!cntSo.getText().trim().equals("") && !peso.getText().trim().equals("") && !nmOp.getText().trim().equals("")))
		{
			// An empty operator id is allowed; a non-empty one must pass Util.isRutValido.
			if (!Util.isRutValido(idOp.getText()) && !idOp.getText().equals(""))
			{
				MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Contenedores");
				msnBox.setMessage("El Id. del Operador es inválido");
				msnBox.open();
				return false;
			}
			else
			{
				// Peso must pass Util.esFormatoDecimal with 12 integer and 3 decimal digits, as
				// the message below says.
				if (Util.esFormatoDecimal(peso.getText(), 12, 3))
				{
					if (action.equals("A"))
					{
						// In add mode, rejects a row whose item plus key equals any selected item
						// plus the form's key. Example: a row with item "1" and key
						// "ABCU","123456","7" blocks adding item "1" with the same values, while
						// item "2" is accepted. In edit mode no duplicate check is made.
						int cont = 0;
						for (int i = 0; i < grilla.getItemCount(); i++)
						{
							TableItem tbi = grilla.getItem(i);
							if (!tbi.getText(6).equals("") && !tbi.getText(7).equals("") && !tbi.getText(9).equals(""))
							{
								for (int j = 0; j < nrItem.size(); j++)
								{
									String nr_item = (String) nrItem.get(j);
									if ((tbi.getText(0) + tbi.getText(6) + tbi.getText(7) + tbi.getText(9))
										 .equals(nr_item + cntSo.getText() + peso.getText() + nmOp.getText()))
									{
										cont += 1;
										break;
									}
								}
							}
						}
						if (cont == 0)
							return true;
						MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Contenedores");
						msnBox.setMessage("Contenedor duplicado. Debe ingresar relación Item/Contenedor sólo una vez");
						msnBox.open();
						return false;
					}
					return true;
				}
				MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Contenedores");
				msnBox.setMessage("El formato del Peso es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 3 decimales");
				msnBox.open();
				return false;
			}
		}
		else if ((!sigla.getText().trim().equals("") && !numero.getText().trim().equals("") && !digito.getText().trim().equals("")) &&
				 (cntSo.getText().trim().equals("") && !peso.getText().trim().equals("") && !nmOp.getText().trim().equals("")))
		{
			// Same operator id, peso and duplicate rules as the shipper owner branch, applied to
			// the sigla/numero/digito key.
			if (!Util.isRutValido(idOp.getText()) && !idOp.getText().equals(""))
			{
				MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Contenedores");
				msnBox.setMessage("El Id. del Operador es inválido");
				msnBox.open();
				return false;
			}
			else
			{
				if (Util.esFormatoDecimal(peso.getText(), 12, 3))
				{
					if (action.equals("A"))
					{
						int cont = 0;
						for (int i = 0; i < grilla.getItemCount(); i++)
						{
							TableItem tbi = grilla.getItem(i);
							if (!tbi.getText(2).equals("") && !tbi.getText(3).equals("") && !tbi.getText(4).equals(""))
							{
								for (int j = 0; j < nrItem.size(); j++)
								{
									String nr_item = (String) nrItem.get(j);
									if ((tbi.getText(0) + tbi.getText(2) + tbi.getText(3) + tbi.getText(4))
										 .equals(nr_item + sigla.getText() + numero.getText() + digito.getText()))
									{
										cont += 1;
										break;
									}
								}
							}
						}
						if (cont == 0)
							return true;
						MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Contenedores");
						msnBox.setMessage("Contenedor duplicado. Debe ingresar relación Item/Contenedor sólo una vez");
						msnBox.open();
						return false;
					}
					return true;
				}
				MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Contenedores");
				msnBox.setMessage("El formato del Peso es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 3 decimales");
				msnBox.open();
				return false;
			}
		}
		else if (peso.getText().trim().equals(""))
		{
			MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Contenedores");
			msnBox.setMessage("Debe ingresar Peso");
			msnBox.open();
			return false;
		}
		else if (nmOp.getText().trim().equals(""))
		{
			MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Contenedores");
			msnBox.setMessage("Debe ingresar Nombre del Operador");
			msnBox.open();
			return false;
		}
		else
		{
			MessageBox msnBox = new MessageBox(cmp.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Contenedores");
			msnBox.setMessage("Si el Contenedor es Shipper Owner, debe ingresar su nombre (Cont. S.O.). De lo contrario, debe ingresar Sigla, Número y Dígito");
			msnBox.open();
			return false;
		}
	}

	public TableColumn getTcStatus()
	{
		return tcStatus;
	}
	
	/**
	 * Removes the CntIMO and Sellos rows of container c, which no row uses any more, and lowers by
	 * one the container numbers above c. The loops walk backwards because dispose() shifts the
	 * indexes.
	 */
	private void deleteRelacion(String c)
	{
		Table table = cntIMO.getCntIMO();
		if (table.getItemCount() > 0)
		{
			for (int i = table.getItemCount() - 1; i >= 0; i--)
			{
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(c))
				{
					item.dispose();
				}
				else if (Integer.parseInt(item.getText(0)) > Integer.parseInt(c))
				{
					item.setText(0, String.valueOf(Integer.parseInt(item.getText(0)) - 1));
				}
			}
		}

		table = sellos.getSellos();
		if (table.getItemCount() > 0)
		{
			for (int i = table.getItemCount() - 1; i >= 0; i--)
			{
				TableItem item = table.getItem(i);
				if (item.getText(0).equals(c))
				{
					item.dispose();
				}
				else if (Integer.parseInt(item.getText(0)) > Integer.parseInt(c))
				{
					item.setText(0, String.valueOf(Integer.parseInt(item.getText(0)) - 1));
				}
			}
		}
	}
	
	/**
	 * Called once for each removed row's container number. If no row still has that number, the
	 * child entries of that container are removed and every number above it is lowered by one.
	 * Example: after the last row of container 2 goes, rows 3 and 4 become 2 and 3.
	 */
	private void updateRelacion(String c){
		int cont = 0;
		for (int i = 0; i < grilla.getItemCount(); i++)
		{
			TableItem item = grilla.getItem(i);
			if (item.getText(1).equals(c))
			{
				cont++;
			}
		}
		// Si ya no quedan filas con ese contenedor, se renumeran los siguientes
		if (cont == 0){
			deleteRelacion(c);
			for (int i = 0; i < grilla.getItemCount(); i++)
			{
				TableItem item = grilla.getItem(i);
				int nrCnt1 = Integer.parseInt(item.getText(1));
				int nrCnt2 = Integer.parseInt(c);
				// The test compares the whole number, not text, so "10" counts as above "9".
				if (nrCnt1 > nrCnt2 && nrCnt1 != 1){
					item.setText(1, String.valueOf(nrCnt1 - 1));
				}
			}
		}
	}

	/**
	 * Rebuilds the table from the "Items" container of the document wrapper, one row per
	 * Contenedores entry of each item. Container numbers are worked out as in agregar(). Any
	 * exception is only printed, which leaves the rows added so far in place.
	 */
	private void load()
	{
		try
		{
			if (docW.existContainer("Items"))
			{
			  AttrContainer atc = docW.getContainer("Items");
			  Enumeration enm = atc.getItems();
			  while (enm.hasMoreElements()) {
			  	ContainerItem ci = (ContainerItem)enm.nextElement();
			  	if (ci.existContainer("Contenedores")){
			  		String nrItem = (String) ci.getAttributes().get("numero-item");
			  		// "1" is kept only while the table is still empty. Once rows exist, the number
			  		// is always taken again from a row with the same key, or from
			  		// Util.getMayorValor plus one.
			  		String nrCont = "1";
			  		AttrContainer atc2 = ci.getContainer("Contenedores");
					  Enumeration enm2 = atc2.getItems();
					  while (enm2.hasMoreElements()) {
					  	ContainerItem ci2 = (ContainerItem)enm2.nextElement();
					  	Properties prop2 = ci2.getAttributes();
						  if (grilla.getItemCount() > 0){
						  	int cont = 0;
						  	// Only a complete sigla/numero/digito set, or a complete
						  	// cnt-so/peso/nombre-operador set, is matched against existing rows.
						  	// An entry with neither set always gets a new number.
						  	if (prop2.containsKey("sigla") && prop2.containsKey("numero") && prop2.containsKey("digito")){
						    	for (int i = 0; i < grilla.getItemCount(); i++)
									{
										TableItem tbi = grilla.getItem(i);
										if (!tbi.getText(2).equals("") && !tbi.getText(3).equals("") && !tbi.getText(4).equals("")){
									  	if (!(tbi.getText(2) + tbi.getText(3) + tbi.getText(4)).equals((String) prop2.get("sigla") + (String) prop2.get("numero") + (String) prop2.get("digito"))){
							  				continue;
										  }
										  else{
							  					nrCont = tbi.getText(1);
											  cont++;
							  				break;
										  }
										}
									}
						  	}
						  	else if (prop2.containsKey("cnt-so") && prop2.containsKey("peso") && prop2.containsKey("nombre-operador")){
						  		for (int i = 0; i < grilla.getItemCount(); i++)
						  		{
						  			TableItem tbi = grilla.getItem(i);
						  			if (!tbi.getText(6).equals("") && !tbi.getText(7).equals("") && !tbi.getText(9).equals("")){ 
							  			if (!(tbi.getText(6) + tbi.getText(7) + tbi.getText(9)).equals((String) prop2.get("cnt-so") + (String) prop2.get("peso") + (String) prop2.get("nombre-operador"))){
							  				continue;
										  }
										  else{
							  					nrCont = tbi.getText(1);
											  cont++;
							  				break;
										  }
									  }
								  }
							  }
						  	if (cont == 0)
								  nrCont = String.valueOf(Util.getMayorValor(grilla.getItems(), 1)+1);
						  }
						  // Optional attributes are written only when present, so missing ones
						  // leave their cells empty.
						  TableItem item = new TableItem(grilla, SWT.NONE);
						  item.setText(0, nrItem);
						  item.setText(1, nrCont);
							if (prop2.containsKey("sigla"))
									item.setText(2, (String) prop2.get("sigla"));
							if (prop2.containsKey("numero"))
									item.setText(3, (String) prop2.get("numero"));
							if (prop2.containsKey("digito"))
									item.setText(4, (String) prop2.get("digito"));
							if (prop2.containsKey("tipo-cnt"))
									item.setText(5, (String) prop2.get("tipo-cnt"));
							if (prop2.containsKey("cnt-so"))
									item.setText(6, (String) prop2.get("cnt-so"));
							item.setText(7, (String) prop2.get("peso"));
							if (prop2.containsKey("valor-id-op"))
									item.setText(8, (String) prop2.get("valor-id-op"));
							if (prop2.containsKey("nombre-operador"))
									item.setText(9, (String) prop2.get("nombre-operador"));
							if (prop2.containsKey("status"))
									item.setText(10, (String) prop2.get("status"));
							// The child editors load their parts of the same entry under the
							// container number just assigned, so they match column 1.
							cntIMO.load(ci2, nrCont);
							sellos.load(ci2, nrCont);
							item.setBackground(0,colorI);
							item.setBackground(1,colorC);
							item.setFont(0,fuente);
							item.setFont(1,fuente);
					  }
					  if (grilla.getItemCount() < 6)
								tcStatus.setWidth(90);
						else
								tcStatus.setWidth(72);
					}
			  }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean isValidFormatoPesoContenedor()
	{
		return validFormatoPesoContenedor;
	}

	public static boolean isValidFormatoRutContenedor()
	{
		return validFormatoRutContenedor;
	}

	/**
	 * Builds the Contenedores element for one item from the rows whose column 0 equals nrItem.
	 * Blank text fields are left out of the element. Returns null when the table is empty, when no
	 * row belongs to the item, when a row fails the peso or operator id check, or when an
	 * exception occurs.
	 */
	public DocumentoType.ItemsType.ItemType.ContenedoresType create(String nrItem)
	{
		ObjectFactory objFactory = new ObjectFactory();
		int quiebre = 0;
		try
		{
			if (grilla.getItemCount() > 0)
			{
				DocumentoType.ItemsType.ItemType.ContenedoresType contenedores = objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresType();
				for (int i = 0; i < grilla.getItemCount(); i++)
				{
					TableItem item = grilla.getItem(i);
					// The flags are reset on every row. A failure stops the loop with break, so a
					// false flag stays visible through the static getters after the call.
					validFormatoPesoContenedor = true;
					validFormatoRutContenedor = true;
					if (nrItem.equals(item.getText(0)))
					{
						DocumentoType.ItemsType.ItemType.ContenedoresType.ContenedorType contenedor = objFactory.createDocumentoTypeItemsTypeItemTypeContenedoresTypeContenedorType();
						if (!item.getText(2).trim().equals("")){
							contenedor.setSigla(item.getText(2).trim());
						}
						if (!item.getText(3).trim().equals("")){
							contenedor.setNumero(item.getText(3).trim());
						}
						if (!item.getText(4).trim().equals("")){
							contenedor.setDigito(item.getText(4).trim());
						}
						if (!item.getText(5).trim().equals("")){
							contenedor.setTipoCnt(item.getText(5).trim());
						}
						if (!item.getText(6).trim().equals("")){
							contenedor.setCntSo(item.getText(6).trim());
						}
						// Peso is required and uses the same format rule as isDataValid(). A bad
						// value shows an error and stops building, and quiebre then makes the
						// method return null.
						if (!Util.esFormatoDecimal(item.getText(7), 12, 3))
						{
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
							msnBox.setText("Contenedores");
							msnBox.setMessage("El formato del Peso del Contenedor [" + item.getText(1) + "] - Item ["+item.getText(0)+"] es inválido");
							msnBox.open();
							validFormatoPesoContenedor = false;
							quiebre += 1;
							break;
						}
						else{
							contenedor.setPeso(item.getText(7).trim());
						}
						if (!item.getText(8).trim().equals("")){
							if (!Util.isRutValido(item.getText(8)))
							{
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
								msnBox.setText("Contenedores");
								msnBox.setMessage("El Id. del Operador del Contenedor [" + item.getText(1) + "] - Item ["+item.getText(0)+"] es inválido");
								msnBox.open();
								validFormatoRutContenedor = false;
								quiebre += 1;
								break;
							}
							else
								contenedor.setValorIdOp(item.getText(8).trim());
						}
						if (!item.getText(9).trim().equals("")){
							contenedor.setNombreOperador(item.getText(9).trim());
						}
						if (!item.getText(10).trim().equals("")){
							contenedor.setStatus(item.getText(10).trim());
						}
						// Each child editor builds its element for the row's container number. It
						// is called once to test for null and again to get the value that is
						// stored.
						if (cntIMO.create(item.getText(1)) != null){
							contenedor.setCntIMO(cntIMO.create(item.getText(1).trim()));
						}
						if (sellos.create(item.getText(1)) != null){
							contenedor.setSellos(sellos.create(item.getText(1).trim()));
						}
						contenedores.getContenedor().add(contenedor);
					}
				}
				// One failed row discards the whole item, including containers already built for
				// it.
				if (contenedores.getContenedor().size() <= 0 || quiebre != 0)
					return null;
				return contenedores;
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Contenedores");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
			return null;
		}
	}

}
