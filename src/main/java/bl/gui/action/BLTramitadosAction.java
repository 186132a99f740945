/*
 * Menu action labelled "BL" that closes the shell of a parent composite and reopens Principal in
 * "bl" mode with the tramitados flag set and the arguments "3", "0", "0".
 */
package bl.gui.action;

import maritimo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Composite;

/**
 * Esta clase se invoca para mostrar los BL tramitados.
 */
public class BLTramitadosAction extends Action
{
    ApplicationWindow window;
    private Composite parent;

    public BLTramitadosAction( ApplicationWindow window )
    {
        this.window = window;
        setText( "BL" );
    }

    public void setParent(Composite parent) {
        this.parent = parent;
    }

    public void run()
    {   Principal.setTramitados( true );
        // setParent must be called before run, because run dereferences parent to close its shell
        // before Principal is started.
        parent.getShell().close();
        String[] args  = new String[3];
        args[0] = "3";
        args[1] = "0";
        args[2] = "0";

        Principal.setModo("bl");
        Principal.main( args );
    }
}
