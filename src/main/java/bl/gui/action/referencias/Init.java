package bl.gui.action.referencias;

import bl.gui.componentes.Fechas;
import bl.gui.componentes.OpTransporte;
import bl.gui.componentes.Participantes;
import bl.gui.componentes.Referencias;
import bl.gui.componentes.Transbordos;

import maritimo.action.CerrarAction;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

/**
 * Modal reference search window. The components are kept in static fields and must be set through
 * the static setters before main opens the window, since createContents hands them to
 * Visualizador.
 */
public class Init extends ApplicationWindow
{   private CerrarAction    salirAction;
	
	private static int id = 0;
	private static String[] sms = null;
	private static Referencias ref;
	private static OpTransporte opt;
	private Image logo;
	private Font fuente;
	private static Participantes par;
	private static Transbordos tra;
	private static Fechas fec;
	
    public Init() 
    {   super( null );
        setShellStyle( SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE | SWT.RESIZE );
        salirAction = new CerrarAction(this);
    }
    
    public static void main( String[] args )
    {	if (args.length > 0) {
    		if (args[0].equals("1")) {
    			id = Integer.parseInt(args[0]);
    		}
    		else {
    			sms = args;
    		}
    	}	
    	Init principal =  new Init();
		// With blocking open, main returns only after the window closes. With no arguments, the
		// current display is disposed at that point.
		principal.setBlockOnOpen( true );
        principal.addMenuBar();
        principal.open();
        if (args.length==0) Display.getCurrent().dispose();
   }

    public Control createContents( Composite parent )  
    {	logo = new Image(getShell().getDisplay(), "src/img/logo_ventana_smdt_16px.gif");
		fuente = new Font(getShell().getDisplay(), "Tahoma", 7, SWT.BOLD);
		getShell().addListener(SWT.Dispose, e -> { logo.dispose(); fuente.dispose(); });
		ventanaAp( parent );
		visualizador(parent);
		return parent;
    }

	private void ventanaAp(Composite parent) {
		// Se determina el tamaño de la ventana de la aplicación.
		parent.getShell().setSize(1000, 600);
		
		// Se determina el título de la ventana de la aplicación.
		parent.getShell().setText("Búsqueda de Referencia");
		parent.getShell().setImage(logo);
		// Se obtiene el monitor primario de la aplicación.
		Monitor primary = parent.getShell().getDisplay().getPrimaryMonitor();
		// Se obtiene el tamaño y la posición del monitor primario.
		Rectangle bounds = primary.getBounds();
		// Se obtiene el tamaño y la posición de la ventana de la aplicación.
		Rectangle rect = parent.getShell().getBounds();
		// Se determina la nueva posición x e y de la ventana de la aplicación.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		// Centers on the primary monitor. A 1000x600 window on a 1920x1080 monitor at 0,0 gives x
		// = (1920-1000)/2 = 460 and y = (1080-600)/2 = 240.
		int y = bounds.y + (bounds.height - rect.height) / 2;
		// Se posiciona la aplicación en la posición calculada anteriormente.
		parent.getShell().setLocation(x, y);
	}

    
    private void visualizador(Composite parent) {
    	 new Visualizador(parent, sms, opt, ref, logo, fuente, fec, tra, par);	
	}

	public boolean close()
    {  return super.close();  }

	public static void setRef(Referencias ref) {
		Init.ref = ref;
	}

	public static void setOpt(OpTransporte opt) {
		Init.opt = opt;
	}

	public static void setFec(Fechas fec) {
		Init.fec = fec;
	}

	public static void setPar(Participantes par) {
		Init.par = par;
	}

	public static void setTra(Transbordos tra) {
		Init.tra = tra;
	}
    
}
