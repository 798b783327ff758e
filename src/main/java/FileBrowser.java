import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lists file system roots and directories, shown one name per row. Only directories and ".pgn"
 * files are listed; in favourite mode only directories, with the current path as a "Save" row.
 */
public final class FileBrowser extends TitledCanvas implements CommandListener {
	private TitledCanvas parent;
	private Vector entries;
	private String currentPath = "/";
	protected static String lastPath; 
	private int selectedIndex;
	private int topIndex;
	private int visibleRows;
	// One {selectedIndex, topIndex} pair for each level above the one shown, the nearest last
	private Vector savedIndexes = new Vector();
	private Timer timer;
	private ProgressBar progressBar;
	private boolean scanning;
	private long scanSize;
	private int listStartY;
	private boolean showFavorite;
	private String rootTitle;

	public FileBrowser() {
		super();
	}

	/**
	 * FileBrowser constructor, with a canvas as parent
	 * @param tc Parent canvas
	 * @param title Title shown at the root level
	 */
	public FileBrowser(TitledCanvas tc, String title) {
		// The left and right soft key labels are "Select" and "Cancel"; the left label is
		// rewritten per selected row in paint.
		super(title, "Select", "Cancel");
		this.rootTitle = title;
		parent = tc;
		progressBar = new ProgressBar();
		// Without the file API the alert is shown over the screen that opened the browser, which
		// comes back after it. The callers take the SecurityException as refused file access and
		// do not show the browser, which would have no entries.
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
			Alert alert = new Alert("Not Supported");
			alert.setType(AlertType.INFO);
			alert.setString("Sorry, mobile not supported");
			alert.setTimeout(Alert.FOREVER);
			PgnBrowserScreen home = (tc instanceof SettingsForm) ? ((SettingsForm) tc).getMenu() : (PgnBrowserScreen) tc;
			home.getDisplay().setCurrent(alert, tc);
			throw new SecurityException("File connection not supported");
		}
		entries = new Vector();
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int fontHeight = g.getFont().getHeight();
		int screenWidth = getWidth();
		if (null != entries) {
			int y = 0;
			int spacing = fontHeight;
			y += spacing;
			int lineHeight = y;
			// Height left for rows once one line plus a 5 pixel margin is reserved below.
			int listHeight = height - (lineHeight + 5);
			// The row count is worked out once, on the first paint, and then kept. With a 12 pixel
			// font and a listHeight of 100, listStartY steps 12, 24, ... and stops once listStartY
			// plus 24 reaches 76, giving 4 rows.
			if (visibleRows == 0) {
				listStartY = lineHeight;
				int count = 0;
				while (listStartY + (lineHeight << 1) < listHeight) {
					listStartY += lineHeight;
					count++;
				}
				visibleRows = count;
			}
			// draw entries
			int row = topIndex;
			// Walks every entry from topIndex, but the y check below draws only rows that fit
			// above listStartY plus one line.
			while (row < entries.size()) {
				y += lineHeight;
				if (y < listStartY + lineHeight) {
					// In favourite mode row 0 is the "Save here" entry, and a line under it sets
					// it apart from the directories below. At the root there is no such row.
					if (showFavorite && row == 0 && !"/".equals(currentPath)) {
						g.setColor(0xfafa);
						Utils.drawHLine(g, 5, screenWidth - 10, y + lineHeight);
					}
					String name = (String)entries.elementAt(row);
					if (null != name) {
						if (row != selectedIndex) {
							g.setColor(0);
							g.drawString(name, 5, y, Graphics.TOP | Graphics.LEFT);
						} else {
							if (showFavorite && row == 0 && !"/".equals(currentPath)) {
								setLeftText("Save");
							} else {
								setLeftText("Select");
							}
							g.setColor(0x6f6e6e);
							g.fillRect(0, y, screenWidth - 1, lineHeight);
							g.setColor(0xffffff);
							g.drawString(name, 5, y, Graphics.TOP | Graphics.LEFT);
							// Calling repaint inside paint queues another paint, so the selected
							// row keeps the screen redrawing.
							repaint();
						}
					}
				}
				row++;
			}
		}
		if (scanning) {
			// During a scan a progress bar is drawn over the list, and its label shows the running
			// game count.
			progressBar.setLabel(new StringBuffer().append("One time scan ").append(GameListScreen.getTotalGames()).toString());
			progressBar.drawProgress(g, GameListScreen.getBytesRead(), scanSize, width, height);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// do nothing, we actually handle the buttons manually
	}

	/**
	 * Loads roots from the filesystem (SD Cards, etc)
	 */
	public final void showRoots() {
		listRoots();
	}

	/**
	 * Opens a read-only connection to the given path.
	 * @param filename path below the file system root
	 * @param mode not used, the connection is always opened for reading
	 * @return the connection, or null if it could not be opened
	 */
	protected static FileConnection openConnection(String filename, int mode) {
		FileConnection fileConnection = null;
		try {
			// Open a connection to the requested filename.
			fileConnection = (FileConnection) Connector.open("file:" + Utils.FILE_SEPARATOR + Utils.FILE_SEPARATOR + filename, Connector.READ);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileConnection;
	}

	/**
	 * lists root directories (e.g., SD cards)
	 */
	private void listRoots() {
		Enumeration enu = FileSystemRegistry.listRoots(); // list roots
		entries.removeAllElements(); // clear old entry references
		while (enu.hasMoreElements()) { // add root dir to list
			String path = (String) enu.nextElement();
			entries.addElement(path);
		}
		repaint();
	}

	/**
	 * Populates entries collection with references to files/directories.
	 * @param path Directory path to load
	 * @param back true when returning to the parent directory
	 */
	private void loadDirectory(String path, boolean back) {
		// A directory that cannot be opened is handled as one that cannot be listed. The
		// connection is closed either way.
		Enumeration enu = null;
		FileConnection file = null;
		try {
			file = openConnection(path, Connector.READ);
			if (file == null) {
				throw new IOException("Cannot open " + path);
			}
			enu = file.list("*", true);
			entries.removeAllElements(); // clear old entry references
			// In favourite mode the first entry is the current path without its leading "/", which
			// makes it row 0, the save target.
			if (showFavorite) {
				String showPath = currentPath;
				if (currentPath.startsWith("/")) {
					showPath = showPath.substring(1);
				}
				entries.addElement(showPath);
			}
			entries.addElement("..");      // add an entry for previous directory UP (..)
			while (enu.hasMoreElements()) {
				String fileName = (String) enu.nextElement();
				if (showFavorite) {
					if (fileName.endsWith("/")) {
						entries.addElement(fileName);   // directories only
					}
				} else {
					if (fileName.endsWith("/") || fileName.endsWith(".pgn")) { // we only list PGN files and folders
						entries.addElement(fileName);
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			GameListScreen.closeFile(file);
		}
		// Going back restores the selection and scroll position saved on the descent from the
		// level returned to; each descent saves its own.
		if (back) { // Recall previous selected index and scrollpointer
			recallIndexes();
		} else {
			// save selected item and top pointer
			savedIndexes.addElement(new int[] {selectedIndex, topIndex});
			selectedIndex = 0;
			topIndex = 0;
		}
		repaint();
	}

	/**
	 * Takes back the selection and scroll position saved when the level now shown was left.
	 */
	private void recallIndexes() {
		int[] saved = (int[]) savedIndexes.lastElement();
		savedIndexes.removeElementAt(savedIndexes.size() - 1);
		selectedIndex = saved[0];
		topIndex = saved[1];
	}

	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Game actions and soft keys are both checked, so one key can match a case in each switch.
		int action = super.getGameAction(keyCode);
		int numEntries = entries.size();
		switch (action) {
		case Canvas.UP:
			if (!scanning) {
				if (--selectedIndex < topIndex) { // if scrolling is needed
					if (topIndex > 0) {
						topIndex--;
					}
				}

				// Moving up from the first row wraps to the last row and scrolls
				// so that row sits at the bottom of the view.
				if (selectedIndex < 0) {
					selectedIndex = numEntries - 1;
					if (numEntries > visibleRows) {
						topIndex = selectedIndex - visibleRows + 1;
					}
				}
			}
			break;
		case Canvas.DOWN:
			if (!scanning) {
				if (++selectedIndex >= topIndex + visibleRows) {
					topIndex++; // if scrolling is needed
				}

				// Moving down past the last row wraps to the top and resets
				// scrolling.
				if (selectedIndex >= numEntries) {
					selectedIndex = 0;
					topIndex = 0; // start back at beginning
				}
			}
			break;
		case Canvas.FIRE:
			if (!scanning) {
				activateSelection();
			}
			break;
		}
		// Some handsets report soft keys as negative codes, so the absolute value lets 6 and 7
		// match either sign.
		keyCode = Math.abs(keyCode);
		// soft key codes
		switch (keyCode) {
		case 6:
			// The right soft key goes back even during a scan; the left only selects when no scan
			// is running.
			if(!scanning) {
				activateSelection();
			}
			break;
		case 7:
			goBack();
			break;
		}
		this.repaint();
	}

	private void goBack() {
		if (parent instanceof PgnBrowserScreen) {
			PgnBrowserScreen home = (PgnBrowserScreen) parent;
			home.getDisplay().setCurrent(parent);
			return;
		}
		// Any other kind of parent makes goBack do nothing.
		if (parent instanceof SettingsForm) {
			returnToSettings();
			return;
		}
	}

	private void activateSelection() {
		// Row 0 in favourite mode saves "Favorite.pgn" in the current directory. The settings are
		// marked changed only when that path differs from the current one.
		if (showFavorite && selectedIndex == 0 && !"/".equals(currentPath)) {
			SettingsForm settings = (SettingsForm)parent;
			if (!((currentPath) + "Favorite.pgn").equals(SettingsForm.favoritePath)) {
				settings.markChanged(true);
			}
			SettingsForm.favoritePath = currentPath + "Favorite.pgn";
			settings.setValues(new String[] { SettingsForm.favoritePath, SettingsForm.repertoire });
			returnToSettings();
			return;
		}
		// Every other row is opened on a separate thread, so directory listing and file opening
		// stay off the event thread.
		StartupThread startThread = new StartupThread(this);
		startThread.start();
	}

	private void returnToSettings() {
		showFavorite = false;
		SettingsForm settings = (SettingsForm)parent;
		settings.getMenu().getDisplay().setCurrent(settings);
	}

	protected final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
		if (super.hasRepeatEvents()) {
			keyPressed(keyCode);
		}
	}

	/**
	 * The argument is ignored, so any call turns favourite mode on.
	 */
	public final void enableFavorite(boolean enabled) {
		showFavorite = true;
	}

	static long setScanSize(FileBrowser fileBrowser, long size) {
		fileBrowser.scanSize = size;
		return size;
	}

	static TitledCanvas getParent(FileBrowser fileBrowser) {
		return fileBrowser.parent;
	}

	static Timer getTimer(FileBrowser fileBrowser) {
		return fileBrowser.timer;
	}

	/**
	 * The argument is ignored; the flag is always cleared and false is returned.
	 */
	static boolean clearScanning(FileBrowser fileBrowser, boolean scanning) {
		fileBrowser.scanning = false;
		return false;
	}

	static void openSelection(FileBrowser fileBrowser) {
		String name = (String) fileBrowser.entries.elementAt(fileBrowser.selectedIndex);
		// Names ending in "/" are directories, and ".." moves to the parent; anything else is a
		// file.
		if (name.endsWith("/") || (name.equals(".."))) {
			if (name.equals("..")) {
				// The first character of currentPath is used as the separator. Searching from
				// length minus 2 skips the trailing one, so "/a/b/" becomes "/a/".
				char separator = fileBrowser.currentPath.charAt(0);
				int index = fileBrowser.currentPath.lastIndexOf(separator, fileBrowser.currentPath.length() - 2);
				fileBrowser.currentPath = fileBrowser.currentPath.substring(0, index + 1);
				boolean back = true;
				// A one-character path is the root, so the root list is shown in place of a
				// directory listing.
				if (fileBrowser.currentPath.length() == 1) {
					fileBrowser.listRoots();
					fileBrowser.recallIndexes();
				} else {
					fileBrowser.loadDirectory(fileBrowser.currentPath, back);
				}
			} else {
				boolean back = false;
				fileBrowser.currentPath = new StringBuffer().append(fileBrowser.currentPath).append(name).toString();
				fileBrowser.loadDirectory(fileBrowser.currentPath, back);
			}
			// Show the path without its leading "/"
			if (fileBrowser.currentPath.startsWith("/")) {
				if ("/".equals(fileBrowser.currentPath)) {
					fileBrowser.setHeaderTitle(fileBrowser.rootTitle);
				} else {
					fileBrowser.setHeaderTitle(fileBrowser.currentPath.substring(1));
				}
			}
		} else {
			// Open a file
			lastPath = fileBrowser.currentPath;
			String path = new StringBuffer().append(lastPath).append(name).toString();
			fileBrowser.timer = ProgressBar.startRepaintTimer(fileBrowser);
			fileBrowser.scanning = true;
			FileOpenThread fileOpenThread = new FileOpenThread(fileBrowser, path);
			fileOpenThread.start();
		}
	}

	static void goBackFrom(FileBrowser fileBrowser) {
		fileBrowser.goBack();
	}
}
