import java.util.TimerTask;

final class OwnerRepaintTask extends TimerTask {
	private final ChessBoardScreen owner;

	OwnerRepaintTask(ChessBoardScreen chessBoardScreen) {
		super();
		owner = chessBoardScreen;
	}

	public final void run() {
		// Clears the status message, then repaints so it vanishes.
		ChessBoardScreen.setStatusMessage(owner, "");
		owner.repaint();
	}
}
