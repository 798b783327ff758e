/**
 * Creates a file browser titled "Browse for PGN" for the given screen on its own thread, fills it
 * with showRoots, then shows it; a SecurityException is only printed.
 */
final class BrowseThread extends Thread {

    private final PgnBrowserScreen menu;

    BrowseThread(final PgnBrowserScreen browser) {
        this.menu = browser;
    }

    public void run() {
        super.run();
        try {
            final FileBrowser fileBrowser = new FileBrowser(menu, "Browse for PGN");
            fileBrowser.showRoots();
            menu.getDisplay().setCurrent(fileBrowser);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

}
