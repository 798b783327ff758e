import java.util.Timer;
import java.util.TimerTask;

final class OwnerRepaintTask extends TimerTask {
	private final ChessBoardScreen owner;
	private final Timer timer;

	OwnerRepaintTask(ChessBoardScreen chessBoardScreen, Timer timer) {
		super();
		owner = chessBoardScreen;
		this.timer = timer;
	}

	public final void run() {
		// Clears the status message, then repaints so it vanishes.
		ChessBoardScreen.setStatusMessage(owner, "");
		owner.repaint();
		// The task runs once, so its timer and the timer's thread end with it.
		timer.cancel();
	}
}
