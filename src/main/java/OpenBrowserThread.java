/*
 * Opens a directory browser for the settings form on its own thread, listing storage roots with
 * the favorite-save entry enabled. A SecurityException from the browser means it is never shown.
 */
import javax.microedition.lcdui.Display;

final class OpenBrowserThread extends Thread {
	private final SettingsForm owner;

	OpenBrowserThread(SettingsForm settingsForm) {
		super();
		owner = settingsForm;
	}

	public final void run() {
		super.run();
		try {
			FileBrowser fileBrowser = new FileBrowser(owner, "Select directory");
			fileBrowser.enableFavorite(true);
			fileBrowser.showRoots();
			Display display = owner.getMenu().getDisplay();
			display.setCurrent(fileBrowser);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
