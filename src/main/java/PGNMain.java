/*
 * MIDlet entry point: starting shows a splash canvas, pausing does nothing, and destroying only
 * tells the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * System MIDlet
 */
public class PGNMain extends MIDlet {

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected void pauseApp() {}

	protected void startApp() {
		SplashCanvas splashCanvas = new SplashCanvas(this);
		Display display = Display.getDisplay(this);
		display.setCurrent(splashCanvas);
	}
}
