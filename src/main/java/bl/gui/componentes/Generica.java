package bl.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import bl.schema.Documento;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Página genérica para realizar cambios
 *
 */
public class Generica {
  private Composite parent;
  private Documento documento;
  private int id;
  private documentWrapper docW;
  
  //Composite
  private Group composite;
  
  //Propiedades de Etiquetas
  private Image logo;
  private Font fuente;
  
  //Colores de etiquetas
  private Color colorI;
  private Color colorC;
  
  /**
   * Constructor por defecto con todos los parametros.
   * @param parent Padre visual
   * @param documento Referencia de documento a ser manipulado
   * @param id Tipo de operación a realizar
   * @param docW Datos del documento
   * @param logo Logotipo del formulario
   * @param fuente Fuente general del componente
   */
  public Generica(Composite parent, Documento documento, int id, documentWrapper docW,Image logo,Font fuente) {
    this.parent=parent;
    this.documento=documento;
    this.id=id;
    this.docW=docW;
    this.logo=logo;
    this.fuente=fuente;
    colorI=new Color(parent.getDisplay(),250,160,0);
    colorC=new Color(parent.getDisplay(),0,153,204);
    init();
  }
  
  /**
   *  Define las propiedades del componente
   * @param x Posicion X
   * @param y Posicion Y
   * @param width Ancho del componente
   * @param height Alto del componente
   */  
  public void setPropiedades(int x,int y,int width,int height) {
    composite.setBounds(new Rectangle(x,y,width,height));
  }
  
  private void init() {
  	composite = new Group(parent, SWT.NONE);
  	composite.addListener(SWT.Dispose, e -> { colorI.dispose(); colorC.dispose(); });
  }
  
  private void agregar() {
  	
  }  
  
  private void modificar() {
  	
  } 
  
  private void eliminar() {
  	
  }   
  
  private void getForm() {
  	
  }  
  
  private boolean isDataValid() {
  	return false;
  }
  
	private void load() {
		
	}
	
	public void create() {
		
	}
    
}
