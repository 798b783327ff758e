import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	
	private String label;
	
	public ProgressBar() {
		super();
	}

	/**
	 * Builds and starts up a timer that periodically causes the component on which the current
	 * progress bar is drawn to repaint
	 * @param component The component that has to repaint
	 * @return Timer The timer that causes the repaint
	 */
	protected static Timer startRepaintTimer(Canvas component) {
		Timer timer = new Timer();
		// Repaints the canvas right away and then every 300 ms until the timer is cancelled.
		timer.schedule(new RepaintTask(component), 0L, 300L);
		return timer;
	}
	
	/**
	 * @param g graphics
	 * @param done the part done
	 * @param total the whole
	 * @param width width
	 * @param height height
	 */
	protected final void drawProgress(Graphics g, double done, double total, int width, int height) {
		width -= g.getFont().stringWidth("Cancel");
		int fontHeight = g.getFont().getHeight();
		width -= 5;
		// The filled width is the width left after the "Cancel" label times done divided by
		// total, rounded half up, and no more than that width: a total of 0 gives an infinite
		// ratio (NaN when done is 0 too, which fills nothing).
		int w = (int)Utils.roundHalfUp(width * (done / total));	// progress rate * width
		if (w > width) w = width;
		g.setColor(0xffffff);
		g.fillRect(0, height - fontHeight - 5, width - 5, height - 1);
		Utils.drawGradient(g, 0, height - fontHeight - 5, w, height, false, 0xff, 0x6f6e6e, 0.9);
		g.setColor(0xfafa);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(label, 5, height - 5, Graphics.LEFT | Graphics.BASELINE);
	}

	/**
	 * Set label
	 * @param label Label of progress bar
	 */
	public final void setLabel(String label) {
		this.label = label;
	}
}
