/*
 * TimerTask that asks its canvas to repaint each time the timer fires.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class RepaintTask extends TimerTask {

    private Canvas canvas;

    public RepaintTask(Canvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaint();
    }

}
