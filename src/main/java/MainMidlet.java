/*
 * Builds the game canvas when constructed, shows it on the device display when the MIDlet starts,
 * and clears the canvas's gameLoop flag when the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet {

	private static Display display;
 	private GameCanvas screen;	
	
	public MainMidlet() {
		display = Display.getDisplay(this);
		screen = new GameCanvas(this);
	}
	protected void pauseApp() {
	}
	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(screen);	
	}
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Clearing this flag is the only signal this class sends the canvas on shutdown.
		screen.gameLoop = false;
	}

}
