final class SearchThread extends Thread {
	private final ChessBoardScreen owner;

	SearchThread(ChessBoardScreen chessBoardScreen) {
		super();
		owner = chessBoardScreen;
	}

	public final void run() {
		super.run();
		// Reads the game for Copy Game on this thread, then clears the copying flag and stops the
		// repaint timer so the progress display ends.
		ChessBoardScreen.getNavigator(owner).showCopyDialog(owner);
		ChessBoardScreen.clearCopyingFlag(owner, (byte)16);
		ChessBoardScreen.getTimer(owner).cancel();
	}
}
