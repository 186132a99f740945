/*
 * Runs the BL application window in one of three modes chosen by its arguments. With no arguments,
 * main adds a menu bar, and createContents hands the parent composite to the Tramitados action.
 * With "3" while the static tramitados flag is set, it lists the XML files of the tramitados
 * folder under the working directory. Otherwise the first argument is parsed as an integer id and
 * the BL form is built. The form's eight components share one Documento, fill it in a fixed order
 * when Enviar is pressed, and the result is marshalled to tramitados/<reference>.xml.
 */
package maritimo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.gui.action.BLCrearAction;
import bl.gui.action.BLTramitadosAction;
import bl.gui.action.referencias.Init;
import bl.gui.componentes.Fechas;
import bl.gui.componentes.Items;
import bl.gui.componentes.Locaciones;
import bl.gui.componentes.Observaciones;
import bl.gui.componentes.OpTransporte;
import bl.gui.componentes.Participantes;
import bl.gui.componentes.Referencias;
import bl.gui.componentes.Transbordos;
import bl.schema.Documento;
import bl.schema.ObjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import maritimo.action.CerrarAction;
import maritimo.util.Util;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Ventana principal. Sin argumentos muestra el menú (Nuevo, Tramitados, Salir); con el id "1", 2,
 * 4 o 5 (y el archivo a cargar) muestra el formulario del BL; con "3" y tramitados, la lista de los
 * BL enviados.
 */
public class Principal extends ApplicationWindow
{
	private static String modo;
	/**
	 * Static, so one value serves every window; createContents shows the list only when this is
	 * true and args[0] is "3", so it must be set before open().
	 */
	private static boolean tramitados = false;
	/**
	 * args[0] is the mode id and args[1], when present, a file name inside the tramitados folder.
	 */
	private String[] args;
	/**
	 * Created only in createMenuManager, so it is null unless addMenuBar was called;
	 * createContents uses it only when args is empty, which is exactly when main adds the menu.
	 */
	private BLTramitadosAction tramitadosAction;
	/**
	 * Used as the shell icon and also passed, with fuente, to every form component.
	 */
	private Image logo;
	private Font fuente;

	public Principal( String[] args )
	{   super( null );
		this.args = args;
	}

	public static void setModo( String modo ) {
		Principal.modo = modo;
	}

	public static void setTramitados( boolean tramitados ) {
		Principal.tramitados = tramitados;
	}

	/**
	 * Blocks until the window closes because setBlockOnOpen is true. The list's buttons call it
	 * again, which opens a second window on the same Display.
	 */
	public static void main( String[] args )
	{	Principal principal = new Principal( args );
		principal.setBlockOnOpen( true );
		if (args.length == 0) principal.addMenuBar();
		principal.open();
		// Only the top-level menu window disposes the Display; nested windows opened from the list
		// return without disposing it.
		if (args.length == 0) Display.getCurrent().dispose();
	}

	/**
	 * Called by ApplicationWindow when addMenuBar was requested; the local menu named tramitados
	 * shadows the static flag inside this method.
	 */
	protected MenuManager createMenuManager()
	{	MenuManager barra = new MenuManager();
		MenuManager nuevo = new MenuManager( "Nuevo" );
		nuevo.add( new BLCrearAction( this ) );
		MenuManager tramitados = new MenuManager( "Tramitados" );
		tramitadosAction = new BLTramitadosAction( this );
		tramitados.add( tramitadosAction );
		barra.add( nuevo );
		barra.add( tramitados );
		barra.add( new CerrarAction( this ) );
		return barra;
	}

	/**
	 * Centring must follow setSize, because centraVentana computes the position from the shell's
	 * current bounds.
	 */
	public Control createContents( Composite parent )
	{	logo = new Image( parent.getDisplay(), "src/img/logo_ventana_smdt_16px.gif" );
		fuente = new Font( parent.getDisplay(), "Tahoma", 7, SWT.BOLD );
		parent.getShell().setImage( logo );
		parent.getShell().setSize( 860, 700 );
		Util.centraVentana( parent.getShell() );
		parent.getShell().setText( "BL" );
		if (args.length == 0)
			tramitadosAction.setParent( parent );
		else if (tramitados && args[0].equals( "3" )) {
			parent.getShell().setText( "BL Tramitados" );
			tramitados( parent );
		} else {
			parent.getShell().setText( "Documento BL" );
			// Integer.parseInt throws NumberFormatException for a non-numeric first argument; only
			// this branch returns a control of its own, while the others return parent.
			return formulario( parent, Integer.parseInt( args[0] ) );
		}
		return parent;
	}

	/**
	 * Formulario del BL: un Documento nuevo que llenan los componentes al enviar. Con un archivo
	 * (ids 2, 4 y 5) los componentes se cargan desde él. Entrega el contenido de la ventana.
	 */
	private Control formulario( final Composite parent, final int id )
	{	final Documento documento = new ObjectFactory().createDocumento();
		// Stays null when there is no second argument or when reading or parsing fails; the
		// exception is only printed, so each component then receives null.
		documentWrapper docW = null;
		try {
			if (args.length > 1)
				docW = new documentWrapper( Files.readString( tramitado( args[1] ).toPath() ) );
		} catch (Exception e) { e.printStackTrace(); }

		ScrolledComposite sComposite = new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL );
		Composite c = new Composite( sComposite, SWT.NONE );
		// Fixed size; the components and the buttons at y 1465 (height 25) use absolute bounds
		// inside it, and the ScrolledComposite scrolls over it.
		c.setSize( 820, 1500 );

		final OpTransporte opt = new OpTransporte( c, documento, id, docW, logo, fuente );
		opt.setProperties( 5, 5, 810, 100 );
		final Referencias ref = new Referencias( c, documento, id, docW, args, logo, fuente );
		ref.setPropiedades( 5, 110, 810, 135 );
		final Fechas fec = new Fechas( c, documento, id, docW, logo, fuente, "" );
		fec.setPropiedades( 5, 250, 400, 85 );
		final Participantes par = new Participantes( c, documento, id, docW, logo, fuente );
		par.setPropiedades( 5, 535, 810, 150 );
		final Locaciones loc = new Locaciones( c, documento, id, docW, logo, fuente );
		loc.setPropiedades( 5, 340, 400, 190 );
		final Transbordos tra = new Transbordos( c, documento, id, docW, logo, fuente );
		tra.setPropiedades( 410, 250, 405, 135 );
		final Items items = new Items( c, documento, id, docW, logo, fuente );
		items.setPropiedades( 5, 690, 810, 770 );
		// Observaciones also receives opt and loc, so those two must be constructed before it.
		final Observaciones obs = new Observaciones( c, documento, id, docW, logo, fuente, opt, loc );
		obs.setPropiedades( 410, 390, 405, 140 );

		// Passes five of the components to Init's static setters before calling Init.main with
		// this window's own args.
		boton( c, "Buscar Referencia", 5, 1465, new Listener() {
			public void handleEvent( Event event ) {
				Init.setRef( ref );
				Init.setOpt( opt );
				Init.setFec( fec );
				Init.setPar( par );
				Init.setTra( tra );
				Init.main( args );
			}
		});
		// Observaciones receives "REENVIAR" only for id 2, the Reenviar button of the list, and
		// "ENVIAR" otherwise.
		boton( c, "Enviar", 130, 1465, new Listener() {
			public void handleEvent( Event event ) {
				// Se detiene en el primer componente cuyo resultado no sea 1.
				if (opt.create() == 1 && ref.create() == 1 && fec.create() == 1 && par.create() == 1
						&& loc.create() == 1 && tra.create() == 1 && items.create() == 1
						&& obs.create( id == 2 ? "REENVIAR" : "ENVIAR" ) == 1) {
					try {
						// The name comes from the reference number the components just wrote into
						// documento; reference 123 gives tramitados/123.xml, and an existing file
						// of that name is replaced.
						File archivo = tramitado( documento.getNumeroReferencia() + ".xml" );
						// Creates the tramitados folder on the first save; when it already exists,
						// mkdirs returns false and nothing else happens.
						archivo.getParentFile().mkdirs();
						// The context is built from the bl.schema package, the same one whose
						// ObjectFactory created documento.
						Marshaller m = JAXBContext.newInstance( "bl.schema" ).createMarshaller();
						m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
						m.marshal( documento, archivo );
						mensaje( parent, SWT.ICON_INFORMATION, "El BL fue guardado en " + archivo.getPath() );
					} catch (Exception e) {
						e.printStackTrace();
						mensaje( parent, SWT.ICON_ERROR, "No se pudo guardar el BL" );
					}
				}
			}
		});
		boton( c, "Cerrar", 255, 1465, cerrar( parent ) );
		sComposite.setContent( c );
		// En GTK la pestaña inicial de Participantes queda sin tamaño hasta que se cambia de
		// pestaña: se ajusta una vez abierta la ventana.
		parent.getDisplay().asyncExec( () -> ajustaPestanas( c ) );
		return sComposite;
	}

	/**
	 * Depth-first walk. For each TabFolder it sizes the selected tab's control to the folder's
	 * client area and does not descend further; any other Composite is searched through its
	 * children.
	 */
	private static void ajustaPestanas( Control control )
	{	if (control instanceof TabFolder) {
			TabFolder tf = (TabFolder) control;
			tf.getItem( tf.getSelectionIndex() ).getControl().setBounds( tf.getClientArea() );
		} else if (control instanceof Composite)
			for (Control hijo : ((Composite) control).getChildren())
				ajustaPestanas( hijo );
	}

	/**
	 * Lista de los BL enviados (tramitados/*.xml): N° Referencia, Tipo Acción, Fecha de
	 * presentación y archivo. Modificar (4), Aclarar (5) y Reenviar (2) abren el seleccionado.
	 */
	private void tramitados( final Composite parent )
	{	final Table grilla = new Table( parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE );
		grilla.setBounds( 10, 10, 820, 550 );
		grilla.setHeaderVisible( true );
		String[] titulos = { "N° Referencia", "Tipo Acción", "Fecha Pres.", "Archivo" };
		for (String titulo : titulos) {
			TableColumn tc = new TableColumn( grilla, SWT.NONE );
			tc.setText( titulo );
			tc.setWidth( 200 );
		}

		// tramitado("") names the folder itself; listFiles gives null when the folder is missing,
		// which the loop condition handles, and the file order is whatever the file system
		// returns.
		File[] archivos = tramitado( "" ).listFiles();
		for (int i = 0; archivos != null && i < archivos.length; i++) {
			if (!archivos[i].getName().endsWith( ".xml" ))
				continue;
			// An exception from one file skips only that file's row; for example, a missing Fechas
			// container makes getContainer return null.
			try {
				documentWrapper docW = new documentWrapper( Files.readString( archivos[i].toPath() ) );
				String fecha = "";
				Enumeration enm = docW.getContainer( "Fechas" ).getItems();
				// If several Fechas items are named FPRES, the last one wins; with none, the date
				// column stays empty.
				while (enm.hasMoreElements()) {
					Properties prop = ((ContainerItem) enm.nextElement()).getAttributes();
					if (prop.get( "nombre" ).equals( "FPRES" ))
						fecha = (String) prop.get( "valor" );
				}
				// The fourth column holds the bare file name, which the action buttons read back
				// with getText(3).
				new TableItem( grilla, SWT.NONE ).setText( new String[] { docW.getAttribute( "numero-referencia" ),
						docW.getAttribute( "tipo-accion" ), fecha, archivos[i].getName() } );
			} catch (Exception e) { e.printStackTrace(); }
		}

		// Each pair is a button label and the id passed to main; the x positions come out as 10,
		// 135 and 260, which leaves 385 for Cerrar.
		String[][] acciones = { { "Modificar", "4" }, { "Aclarar", "5" }, { "Reenviar", "2" } };
		for (int i = 0; i < acciones.length; i++) {
			// A final copy per iteration, so each anonymous listener captures its own id.
			final String id = acciones[i][1];
			boton( parent, acciones[i][0], 10 + 125 * i, 570, new Listener() {
				public void handleEvent( Event event ) {
					if (grilla.getSelectionCount() == 0)
						mensaje( parent, SWT.ICON_WARNING, "Debe seleccionar un BL" );
					else
						Principal.main( new String[] { id, grilla.getSelection()[0].getText( 3 ) } );
				}
			});
		}
		boton( parent, "Cerrar", 385, 570, cerrar( parent ) );
	}

	/**
	 * Resolves a name inside the tramitados folder of the working directory; "" gives the folder
	 * itself.
	 */
	private static File tramitado( String archivo )
	{	return new File( Util.getPATH() + "/tramitados/" + archivo );
	}

	/**
	 * Closing the shell ends open() in main for this window.
	 */
	private Listener cerrar( final Composite parent )
	{	return new Listener() {
			public void handleEvent( Event event ) {
				parent.getShell().close();
			}
		};
	}

	/**
	 * Every button is 120 by 25 at absolute coordinates; the callers' step of 125 leaves a 5-pixel
	 * gap.
	 */
	private static void boton( Composite c, String texto, int x, int y, Listener listener )
	{	Button b = new Button( c, SWT.PUSH | SWT.CENTER );
		b.setText( texto );
		b.setBounds( x, y, 120, 25 );
		b.addListener( SWT.Selection, listener );
	}

	/**
	 * icono is an SWT icon flag OR-ed with SWT.OK; open() blocks until the box is dismissed.
	 */
	private static void mensaje( Composite parent, int icono, String texto )
	{	MessageBox msnBox = new MessageBox( parent.getShell(), SWT.OK | icono );
		msnBox.setText( "BL" );
		msnBox.setMessage( texto );
		msnBox.open();
	}
}
