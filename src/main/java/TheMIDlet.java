/*
 * MIDlet entry point: the constructor stores itself in the static instance, caches the Display and
 * builds the MainCanvas, which startApp shows on each start or resume; exitApp signals destruction
 * through instance, then clears it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TheMIDlet extends MIDlet {
  static Display display;
  public static MainCanvas mainCanvas;
  public static TheMIDlet instance;

  public TheMIDlet() {
      instance = this;
    TheMIDlet.display = Display.getDisplay(this);
    mainCanvas  = new MainCanvas(this)   ;
  }

  protected void pauseApp() {
  }

  protected void startApp() throws MIDletStateChangeException
  {
        Display.getDisplay(this).setCurrent(TheMIDlet.mainCanvas);
  }
  protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
        notifyDestroyed();
  }

    public static void exitApp(){
    instance.notifyDestroyed();
    instance = null;
    }

}
