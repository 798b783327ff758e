/*
 * Splash screen that paints a logo and caption on black and queues run through callSerially on
 * each paint. run waits one second, then replaces the splash with a new PgnBrowserScreen on the
 * MIDlet's display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {

	private PGNMain midlet;

	public SplashCanvas(PGNMain pgnMain) {
		this.midlet = pgnMain;		
	}

	public void run() {
		try {
            Thread.sleep(1000); // wait 1 second
        } catch (Exception e) {
        	e.printStackTrace();
        }
		Display.getDisplay(midlet).setCurrent(new PgnBrowserScreen(Display.getDisplay(midlet), midlet));
	}

	protected void paint(Graphics graphics) {
		int w = getWidth();
		int h = getHeight();
		graphics.setColor(0x00000000);
		graphics.fillRect(0,0, getWidth(), getHeight());		
		Image image = null;
		try {
			image = Image.createImage("/logo_large.png");
		} catch (IOException e) {
		}
		// The logo is centered horizontally at a third of the height, with the two text lines
		// meeting at mid-height.
		graphics.drawImage(image, w/2, h/3, Graphics.VCENTER | Graphics.HCENTER);
		graphics.setColor(0x00ffffff);
		graphics.drawString("Demo", w/2, h/2, Graphics.BASELINE|Graphics.HCENTER);
		graphics.drawString("\251 2010 Morgan Hale", w/2, h/2+5, Graphics.TOP|Graphics.HCENTER);
		// run is queued after pending repaints, so its one-second wait runs on the event thread
		// after the splash is drawn.
		Display.getDisplay(midlet).callSerially(this);
	}

}
