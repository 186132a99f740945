/*
 * Menu action labelled "BL" that, when run, puts Principal into "bl" mode and then starts it
 * through its main method with the single argument "1".
 */
package bl.gui.action;

import maritimo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

/**
 * Esta clase se invoca cuando se crea un nuevo BL.
 */
public class BLCrearAction extends Action
{
    ApplicationWindow window;

    public BLCrearAction( ApplicationWindow window )
    {
        this.window = window;
        setText( "BL" );
    }

    public void run()
    {
        String[] args  = new String[1];
        args[0] = "1";

        Principal.setModo("bl");
        Principal.main( args );
    }
}
