final class SearchThread extends Thread {
	private final ChessBoardScreen owner;

	SearchThread(ChessBoardScreen chessBoardScreen) {
		super();
		owner = chessBoardScreen;
	}

	public final void run() {
		super.run();
		// Runs the search on this thread, then clears flag bit 16 and stops the repaint timer so
		// the progress display ends.
		ChessBoardScreen.getNavigator(owner).showCopyDialog((TitledCanvas) owner);
		ChessBoardScreen.clearCopyingFlag(owner, (byte)16);
		ChessBoardScreen.getTimer(owner).cancel();
	}
}
