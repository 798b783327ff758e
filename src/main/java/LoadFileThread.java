final class LoadFileThread extends Thread {

    private final PgnBrowserScreen menu;
    private final String menuAction;

    LoadFileThread(final PgnBrowserScreen browser, final String menuAction) {
        this.menu = browser;
        this.menuAction = menuAction;
    }

    /**
     * Opens the selected file off the UI thread; nothing is shown if opening returns null.
     */
    public void run() {
        super.run();
        final GameListScreen screen = menu.openFile(menu.getSelectedIndex());
        if (screen != null) {
            menu.getDisplay().setCurrent(screen);
            // Loading starts with the first page's worth of games before the given menu action is
            // handled.
            screen.setCurrentGameNo(GameListScreen.getPageSize());
            screen.startLoad();
            screen.handleMenuItem(menuAction);
        }
    }

}
