/*
 * Main screen listing PGN files as a grid of icons, with an options popup menu and a quick-filter
 * submenu. loadSettings builds the file list from record-store entries. The grid is paged:
 * firstIndex marks the first icon drawn and moves in steps of columnCount times rowCount, both
 * measured once on the first paint that has files. keyPressed moves selectedIndex through the grid
 * or the menus, and actions run on worker threads (BrowseThread, LoadFileThread) or switch the
 * display to other screens. ConfirmRemoveListener and other classes change the selection through
 * the static helpers at the end.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PgnBrowserScreen extends TitledCanvas
{
   /**
    * "Quick Filter  " keeps its two trailing spaces because paint and activateSelected compare
    * against that exact text.
    */
   private static final String[] menuItems;
   
   /**
    * Indexed by menuIndex like menuItems; the hints match the number keys handled in keyPressed: 7
    * for advanced search, 0 for browse and # for exit.
    */
   private static final String[] menuHints;
   
   /**
    * Set by the constructor; being static, it holds the last value chosen for every instance.
    */
   private static int squareSizeIndex;
   
   private Display display;
   private PGNMain midlet;
   
   /**
    * Paths as strings; the name shown is the text between the last '/' and the first '.'.
    */
   private Vector files;
   /**
    * Kept open by openFile for reuse and closed on exit.
    */
   private FileConnection connection;
   private String currentName;
   
   /**
    * Absolute index into files; firstIndex below is the index of the first icon drawn.
    */
   private int selectedIndex;
   private int firstIndex;
   
   /**
    * Active means the main menu is shown; enabled means the quick-filter submenu is shown over it.
    */
   private PopupMenu filterMenu;
   private int filterIndex;
   
   /**
    * Either menuItems or Utils.QUICK_FILTERS; its length bounds UP and DOWN while a menu is open.
    */
   private String[] currentMenu;
   
   /**
    * Position in menuItems, kept while the submenu is open so paint still highlights it.
    */
   private int menuIndex;
   
   /**
    * Zero until the first paint with files computes them, then kept for every later paint. Their
    * product is the page size used by key handling and selectFile, and it is zero before that
    * paint.
    */
   private static int rowCount;
   private static int columnCount;
   
   /**
    * Plain icon for each file; the faded one marks the selection.
    */
   private Image icon;
   private Image iconFaded;
   
   /**
    * Number of text lines that fit between the title and the footer
    */
   private static int linesPerPage;
   
   /**
    * Main menu entries and their shortcut key hints
    */
   static 
   {
   	menuItems = new String[] {"Open", "Quick Filter  ", "Adv. Search", "Browse", "Settings", "Help", 
	"About", "Exit"};
   	
   	menuHints = new String[] {"", "", "[7]", "[0]", "", "", "", "[#]"};
   }
   
   public PgnBrowserScreen() {
   
   }
   
   /**
    * Initializes main screen
    * 
    * @param display display
    */
   public PgnBrowserScreen(Display display, final PGNMain midlet) {
   	super("PGNReader", "Options", "Exit");
   	this.display = display;
   	this.midlet = midlet;
   	
   	final int width = (super.getWidth());
   	
   	// Picks the highest SQUARE_SIZES index whose size fits within an eighth of the screen width.
   	for (int i = Utils.SQUARE_SIZES.length - 1; i >= 0; --i)
	{
		if ((width / 8) >= Utils.SQUARE_SIZES[i])
		{
			squareSizeIndex = i;
			break;
		}
	}
   	
   	// Fills files before paint reads it.
   	loadSettings();
   	
   	//create popup menu
   	filterMenu = new PopupMenu();
   	
   	this.icon = Utils.loadImage("/pgniconu.png");
   	
   	try {
   	   // If this image fails to load, the field stays null.
   	   this.iconFaded = Image.createImage("/pgniconufade.png");
   	} catch (final IOException ex) {
   		ex.printStackTrace();
   	}
   }
   
   /**
    * A SET record has the form "SET<favorite path>REP<repertoire>" and must contain "REP". A FIL
    * record has the form "FIL<name>GMS...", so "FILgames.pgnGMS..." yields games.pgn.
    */
   private void loadSettings() {
	RmsStore store = new RmsStore();
	String record = null;
	String key = "";
	
	try {
   	 if (store.getStore().getNumRecords() > 0)
   	 {
   		String[] records = null;
   		key = "SET";
   		
   		//read user settings
   		if ((records = store.findRecords(key)) != null && records.length > 0) {
   			if (Utils.isNotEmpty(record = records[0]))
   			{
   		
   				int repIndex = record.indexOf("REP");
   				
   				SettingsForm.favoritePath = record.substring(key.length(), repIndex);
   				SettingsForm.repertoire = record.substring(repIndex + "REP".length());
   			}
   		}
   		// Each FIL record becomes one entry, in the order findRecords returns them; a null result
   		// leaves files unchanged.
   		key = "FIL";
   		
   		if ((records = store.findRecords(key)) != null) {
   			Vector v = new Vector();
   			for (int i = 0; i < records.length; ++i) {
   				record = records[i];
   			
   				// The last "GMS" is the marker; the name before it may hold the same letters.
   				int gIdx = record.lastIndexOf("GMS");
   				String name = record.substring(key.length(), gIdx);
   				v.addElement(name);
   			}
   			this.files = v;
   		}
   	 } else {
   	 	// An empty store seeds the bundled 100Greatest.pgn, which openFile reads from the jar, and
   	 	// stores its state through GameListScreen.saveFilterState.
   	 	if (this.files == null)
   	 		this.files = new Vector();
   	 	this.files.addElement("100Greatest.pgn");
   	 	
	 	GameListScreen.saveFilterState(this.files, null, 100, 0); 
	 	
   	 }
   	} catch (RecordStoreNotOpenException e) {
   		e.printStackTrace();
   	}
   	// Also reached after a RecordStoreNotOpenException, since that exception is caught above.
   	store.close();
   }

   /**
    * Paints icons
    */
	protected final void paint(Graphics graphics) {
		// Painting runs in this order: header title, base screen, icon grid, then the popup menu
		// over everything.
		int fileCount = 0;
		String name;
	   	
	   if ((fileCount = this.files.size()) > 0) {
	   	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String fileName = (String)this.files.elementAt(this.selectedIndex);
		// Base name of the selected file, without its directory and cut at the first dot.
		fileName = fileName.substring(fileName.lastIndexOf((int)'/') + 1, fileName.indexOf('.'));
		
		int width = 0;
		
		if ((width = font.stringWidth(fileName)) > getWidth())
	    {
		    // Keeps a share of characters proportional to the screen width, minus four for the
		    // ellipsis. Example: 30 characters measuring 300 pixels on a 240-pixel screen give 24,
		    // so 20 characters plus "..." remain.
		    int wide = (getWidth() * fileName.length()) / width;
		    fileName = fileName.substring(0, wide - 4) + "...";
	    }
		
		super.setHeaderTitle(fileName);
	   } else 
		super.setHeaderTitle("PGNReader");
		
	   super.paint(graphics);
	
	   //number of text lines between the title and the footer
	   if (linesPerPage == 0)
		linesPerPage = ((super.height) - 5 - ((this.lineHeight)<<1))/this.lineHeight;
		
	   if (this.files != null && fileCount > 0) 
	   {
		graphics.setColor(0);
		// Cells are as wide as the icon or the text "twic10000", whichever is wider, so a
		// nine-character label fits.
		final int fontWidth = this.font.stringWidth("twic10000");
		
		final int maxWidth = (this.icon.getWidth() > fontWidth ? this.icon.getWidth() : fontWidth);
		
		int x = (maxWidth/2);
		int y = this.lineHeight + 5;
		
		// Cell height: the icon, a 5-pixel gap and one text line for the label.
		final int cellHeightPad = this.icon.getHeight() + 5 + this.lineHeight;
		computeColumns(maxWidth);
		computeRows(cellHeightPad);
		
		// dy is the vertical centre of the current row; x is the horizontal centre of the current
		// cell.
		int dy = y + cellHeightPad/2;
		
		//paint file icons
		for (int i = this.firstIndex; i < fileCount; ++i)
		{
			// Wraps to the next row once the cell's right half would pass the screen edge.
			if (x + maxWidth/2 > this.width) {
				x = maxWidth/2;
				dy += cellHeightPad + 5;
			}
			
			// Stops at the first row whose bottom would pass the footer area. These tests match
			// computeColumns and computeRows, so one screen holds one page.
			if (dy + cellHeightPad/2 > this.height - y)
				break;
			
			String fileName = (String)this.files.elementAt(i);
			name = fileName.substring(fileName.lastIndexOf((int)'/') + 1, fileName.indexOf('.'));
		
			if (this.selectedIndex == i)
				graphics.drawImage(this.iconFaded, x, dy, Graphics.VCENTER | Graphics.HCENTER);
			else
				graphics.drawImage(this.icon, x, dy, Graphics.VCENTER | Graphics.HCENTER);
			
			// Labels longer than nine characters keep eight and end in "~".
			if (name.length() > "twic10000".length())
			  name = name.substring(0, "twic10000".length() - "~".length()) + "~";
		
			graphics.drawString(name, x, dy + cellHeightPad/2 + this.lineHeight/2, Graphics.BOTTOM | Graphics.HCENTER);
			x += (maxWidth + 5);
		}
	   }
	   
	   if (this.filterMenu.isActive()) {
		   this.filterMenu.drawMenu(graphics, PgnBrowserScreen.menuItems, this.menuIndex, this.width, this.height);
		   
		   // The quick-filter list is drawn only while its row is highlighted in the main menu.
		   if (this.filterMenu.isEnabled() && "Quick Filter  ".equals(PgnBrowserScreen.menuItems[this.menuIndex]))
		    this.filterMenu.showMenu(graphics, Utils.QUICK_FILTERS, this.filterIndex);
		   
		   String hint = PgnBrowserScreen.menuHints[this.menuIndex];
	
		  if (!"".equals(hint))
		    PopupMenu.drawHeader(graphics, this.width, this.height, hint);
	   }
	}
   
   /**
    * Computes how many icon rows fit on the screen
    * @param coverHeight height of every icon cell
    */
   private void computeRows(final int coverHeight) {
   	// Counts rows with the same start and step as the icon loop in paint. Example: height 320,
   	// line height 16 and cell height 60 place rows at 51, 116, 181 and 246. The next row, at 311,
   	// would end at 341, past 299, so rowCount is 4.
   	if (rowCount == 0) 
   	{
		int y = this.lineHeight + 5;
	   		
		int dy = y + coverHeight/2;
		
		while (dy + coverHeight/2 <= this.height - y)
		{
		    dy += coverHeight + 5;
		    ++rowCount;
		}
   	}
   }
   
   /**
    * Computes how many icon columns fit on the screen
    * @param coverWidth width of every icon
    */
   private void computeColumns(final int coverWidth) {
    // Example: width 240 and cell width 60 place columns at 30, 95 and 160. The next, at 225,
    // would reach 255, so columnCount is 3.
    if (columnCount == 0) {
   
   		int x = (coverWidth/2);
	
		while (x + coverWidth/2 <= this.width) {
	    			++columnCount;
				x += (coverWidth + 5);
		}
   	}
   }
   
   protected final void keyRepeated(final int key1) {
   	super.keyRepeated(key1);
   	if (this.hasRepeatEvents())
   		keyPressed(key1);
   }
   
   /**
    * Action executed when key is pressed
    * 
    */
   protected final void keyPressed(final int key1) 
   {
   	// Raw number keys are checked first; the same press then passes through the game-action and
   	// soft-key switches below.
   	switch (key1)
   	{
   		case KEY_NUM0:
   			openBrowse();
   			break;
   			
   		case KEY_NUM7:
   		    if (this.filterMenu.isActive())
   				this.filterMenu.setActive(false);
   		    
   			openAdvancedSearch();
   			break;
   			
   		case KEY_POUND:
   			GameListScreen.closeFile(this.connection);
   			exitApp();
   			break;
   	}
   	
   	int gameAction = 0;
   	int filesLength = 0;
   	
   	if (this.files != null)
	    filesLength = this.files.size();
	// Page size, 0 until the first paint with files has measured the grid.
	final int endCurrentPage = columnCount*rowCount;
	
	switch ((gameAction = getGameAction(key1))) 
	{	
   		case UP:
   			if (this.filterMenu.isActive())
   			{
   				if (this.filterMenu.isEnabled())
					this.filterIndex = Utils.previousIndex(this.currentMenu.length, this.filterIndex);
				else
   		    		this.menuIndex = Utils.previousIndex(this.currentMenu.length, this.menuIndex);
   		     		break;
			} else if (selectedIndex - columnCount >= 0) {
				selectedIndex -= columnCount;
				// Steps back a page only when the selection leaves the page drawn, as DOWN steps on.
				if (selectedIndex < firstIndex)
					firstIndex -= endCurrentPage;
			}
   			break;
   			
   		case DOWN:
   		  if (this.filterMenu.isActive())
	      {
   		  	if (this.filterMenu.isEnabled())
   		  		this.filterIndex = Utils.nextIndex(this.currentMenu.length, this.filterIndex);
   		  	else
   		    	this.menuIndex = Utils.nextIndex(this.currentMenu.length, this.menuIndex);
   		  		break;
	 	  } else if (selectedIndex + columnCount < filesLength) {
			// Example with a page of 12: moving down from 10 to 13 moves firstIndex from 0 to 12.
			if ((selectedIndex + columnCount) >= firstIndex + endCurrentPage)
				firstIndex += endCurrentPage;
				
		    selectedIndex += columnCount;
		  }
   		  break;
   			
   		case LEFT:
   			if (this.filterMenu.isActive()) 
   			{
   				if (this.filterMenu.isEnabled())
					this.leaveFilter();
				else 
				{
					if (this.filterMenu.isActive())
						this.filterMenu.setActive(false);
				}
				break;
  			}
  			
   			--this.selectedIndex;
   			
   			//wrap to the last file, on the page that holds it
   			if (this.selectedIndex < 0)
   			{
   				// Example: with 14 files and a page of 12, the selection wraps from 0 to 13 with
   				// firstIndex 12.
   				this.selectedIndex = filesLength - 1;
   				
   				if (endCurrentPage != 0)
	    	 		this.firstIndex = this.selectedIndex - (this.selectedIndex % endCurrentPage);
   		    }
   			
   			//step back one page when the selection leaves the page drawn
   			if (endCurrentPage != 0 && this.selectedIndex < this.firstIndex)
	   			this.firstIndex -= endCurrentPage;
   			break;
   				
   		case RIGHT:  
   			if (this.filterMenu.isActive())
   			{
   				if (!this.filterMenu.isEnabled()) 
   				{
					// Index 1 of menuItems is "Quick Filter  ", so RIGHT in the main menu opens
					// the quick-filter submenu.
					this.menuIndex = 1;
					activateSelected();
				}
				break;
   			}
   			
   			++this.selectedIndex;
   			
   			//first item of new page
   			if (endCurrentPage != 0 && this.selectedIndex % endCurrentPage == 0)
	   			this.firstIndex += endCurrentPage;
   			
   			if (this.selectedIndex >= filesLength) //wrap to the first file
   				this.selectedIndex = this.firstIndex = 0;
   			
   			break;
   			
   		case FIRE: 
   		   if (this.filterMenu.isActive())
   			this.activateSelected();
   		   else 
   			this.openGame("Open");
   			
   		   break;
	}
	
	switch (Math.abs(key1)) 
   	{
   		case 6: // left soft key: options menu
   		   if (this.filterMenu.isActive())
   		   		this.activateSelected();
   		   else
   		   {
				// Opening the menu always starts at its first item.
				this.currentMenu = PgnBrowserScreen.menuItems;  
				this.menuIndex = 0;
				this.filterMenu.setActive(true);
   		   }
   		   break;
   		
   		case 7: // right soft key: back or exit
   			if (this.filterMenu.isActive()) {
				if (this.filterMenu.isEnabled())
					this.leaveFilter();
				else
					this.filterMenu.setActive(false);
			}
			else
				exitApp();
			break;
			
		case 8: // clear key
			// With no icons left there is nothing to remove.
			if (filesLength == 0)
				break;
			//ask before removing the selected icon
			final Alert alert = new Alert("Confirm", "Remove " + this.files.elementAt(this.selectedIndex) + " icon?", null,
			AlertType.CONFIRMATION);
			// The page size lets the listener repage after removal, and the alert itself lets it
			// detach its commands.
			alert.setCommandListener(new ConfirmRemoveListener(this, endCurrentPage, alert));
			alert.addCommand(Utils.OK_COMMAND);
			alert.addCommand(Utils.CANCEL_COMMAND);
			this.display.setCurrent(alert);
			break;
   	}
   	this.repaint(); 
   }
   
   /**
    * Handles selection from menu or filter option
    */
   private void activateSelected() {
   	// In the submenu the highlighted filter runs at once. On "Quick Filter  " the submenu opens at
   	// its first entry, and any other item runs directly.
   	if (this.filterMenu.isEnabled()) {
 		this.runMenuAction(this.currentMenu[this.filterIndex]);
   		return;
   	}
   	
   	if ("Quick Filter  ".equals(this.currentMenu[this.menuIndex])) {
   		this.currentMenu = Utils.QUICK_FILTERS;
   		this.filterMenu.setEnabled(true);
   		this.filterIndex = 0;
   	}
   	else {
	    if (this.filterMenu.isEnabled())
			this.runMenuAction(this.currentMenu[this.filterIndex]);
	    else
			this.runMenuAction(this.currentMenu[this.menuIndex]);
	}
   }
   
   /**
    * Restores to base menu
    */
   private void leaveFilter() 
   {
   	this.filterMenu.setEnabled(false);
	this.currentMenu = PgnBrowserScreen.menuItems;
   }
   
   /**
    * Preloads selected game or file
    */
   protected final GameListScreen openFile(final int selectedIndex) 
   {
   	// Returns a GameListScreen for the chosen file, or null when no connection could be opened.
   	// The bundled 100Greatest.pgn is read as a class resource. Other files reuse GameListScreen's
   	// open file when its path plus name match; otherwise a new read-only connection is opened
   	// through FileBrowser.
   	InputStream is = null;
   	GameListScreen listScreen = null;
   	
   	currentName = (String)this.files.elementAt(selectedIndex);
   	FileConnection current = null;
   	
   	if (currentName.equals("100Greatest.pgn")) 
   	{
		is = this.getClass().getResourceAsStream("100Greatest.pgn");
		listScreen = new GameListScreen(this, currentName, is);
   	}
	else 
	{
		if ((current = GameListScreen.getFile()) != null &&
			current.isOpen() && this.currentName.equals(current.getPath() + current.getName())) 
		{
			this.connection = current;
		} else {
			try 
			{
				this.connection = FileBrowser.openConnection((String)this.files.elementAt(this.selectedIndex), Connector.READ);
			} catch (final SecurityException se) {
				// The previous file's connection must not stand in for the refused one.
				this.connection = null;
				se.printStackTrace();
			}
		}

		if (this.connection != null)
			listScreen = new GameListScreen(this, this.connection);
   	}
   	return listScreen;
   }
   
   private void runMenuAction(final String menuAction)
   {
  	// Both the menu and the submenu are closed before any action runs, so the next screen appears
  	// without them.
  	this.filterMenu.setActive(false);
	this.filterMenu.setEnabled(false);
	
	if ("Browse".equals(menuAction)) 
	{
		this.openBrowse();
		return;
	}
	
	if ("Settings".equals(menuAction)) 
	{
		final SettingsForm settingsScreen = new SettingsForm(this);
		this.display.setCurrent(settingsScreen);
		return;
	}
   	
   	if (Utils.isQuickFilter(menuAction))
   	{
		// My Repertoire needs a repertoire set in settings; without one, an alert is shown
		// instead.
		if (menuAction.equals("My Repertoire") && (SettingsForm.repertoire == null || "".equals(SettingsForm.repertoire))) 
		{
			final Alert alert = new Alert("Repertoire not set", "Please set repertoire from Settings screen", null, 
			AlertType.INFO);
			
			this.display.setCurrent(alert);
			return;
		}
		
		openGame(menuAction);
	} 
	
	else if ("Adv. Search".equals(menuAction)) 
	{
		this.openAdvancedSearch();
		return;
	} 
	
	else if ("Open".equals(menuAction)) 
	{
		this.openGame(menuAction);
		return;
	} 
	
	else if ("Help".equals(menuAction)) 
	{
		this.display.setCurrent(new HelpCanvas(this, 0));
		return;
	} else if ("About".equals(menuAction)) {
		this.display.setCurrent(new HelpCanvas(this, 2));
		return;
	} else if ("Exit".equals(menuAction)) {
		GameListScreen.closeFile(this.connection);
		exitApp();
	}

   }

   /**
    * Loads file browser screen
    */
   private void openBrowse() 
   {
   	// Browsing runs on its own thread rather than in the key handler, as loading does in openGame.
   	final BrowseThread browseThread = new BrowseThread(this);
   	browseThread.start();
   }
   
   /**
    * Loads Advanced search screen
    */
   private void openAdvancedSearch() 
   {
   	AdvancedSearchScreen searchScreen = new AdvancedSearchScreen(this, this.selectedIndex);
   	display.setCurrent(searchScreen);
   } 
   
   /**
    * Opens the selected file, then runs the menu action on its game list
    *
    * @param menuAction menu action
    */
   private void openGame(final String menuAction)
   {
   	final LoadFileThread loader = new LoadFileThread(this, menuAction);
   	loader.start();
   }
   
   /**
    * Exits from application
    */
   protected final void exitApp() 
   {
   
   	// Closes the open file, if any, before asking the midlet to end.
   	if (connection != null && connection.isOpen()) {
		try {
		   connection.close();
		}
		catch (IOException ex) {ex.printStackTrace(); }
   	}

   	this.midlet.destroyApp(false);	
   }
   
   public final Display getDisplay() {
   	return this.display;
   }
   
   public final Vector getFiles() {
   	return this.files;
   }
   
   /**
    * Adds the name if absent, selects it and moves firstIndex to the start of its page. Example:
    * page 12 and index 25 give two page steps, so firstIndex is 24. With page size 0, firstIndex
    * stays 0; any exception is printed.
    */
   public final void selectFile(final String name) {
   	try {
   	 if (this.files == null) 
   		this.files = new Vector();
	  
	 if (!this.files.contains(name)) {
		this.files.addElement(name);		
		this.selectedIndex = this.files.size() - 1;
	 } else {
		this.selectedIndex = this.files.indexOf(name);
	 }
			
	 final int endCurrentPage = columnCount*rowCount;
			
	 this.firstIndex = 0;
			
	 if (endCurrentPage > 0 && this.selectedIndex >= endCurrentPage)
	 {
		final int pageCount = this.selectedIndex/endCurrentPage;
		
		for (int i = 0; i < pageCount; ++i)
		{
			System.out.println("calculating last index ");
			this.firstIndex += endCurrentPage;
		}
	}
   	} catch (final Exception ex) {
   		ex.printStackTrace();
   	}
   }
   
   public static int getSquareSizeIndex() {
   	return PgnBrowserScreen.squareSizeIndex;
   }
   
   public final int getSelectedIndex() {
   	return selectedIndex;
   }
   
   /**
    * Returns the number of text lines between the title and the footer
    */
   public static int getLinesPerPage() {
   	// Zero until the first paint has measured it.
   	return PgnBrowserScreen.linesPerPage;
   }
   
   static int getSelectedIndex(final PgnBrowserScreen screen) {
   	return screen.selectedIndex;
   }
   
   static Vector getFiles(final PgnBrowserScreen screen) {
   	return screen.files;
   }
   
   /**
    * Removes the file's record from the store and its icon from the list
    */
   static void deleteFile(final PgnBrowserScreen screen, final String name) {
   	RmsStore store = new RmsStore();
   	try {
   		int recordId;
   		// Deletes only the last record keyed "FIL" plus the name, if one exists.
   		if (store.getStore().getNumRecords() > 0 && (recordId = store.lastRecordId("FIL" + name)) != -1)
   			store.getStore().deleteRecord(recordId);
   	} catch (RecordStoreNotOpenException e) {
   		e.printStackTrace();
   	} catch (InvalidRecordIDException e) {
   		e.printStackTrace();
   	} catch (RecordStoreException e) {
   		e.printStackTrace();
   	}
   	store.close();
   	// The icon is removed whether or not a record was found or deleted.
   	screen.files.removeElement(name);
   }
   
   static int decrementSelected(final PgnBrowserScreen screen) {
   	// Returns the index before the decrement.
   	return screen.selectedIndex--;
   }
   
   static int resetFirstIndex(final PgnBrowserScreen screen, final int value) {
   	screen.firstIndex = 0;
   	return 0;
   }
   
   static int resetSelectedIndex(final PgnBrowserScreen screen, final int value) {
   	screen.selectedIndex = 0;
   	return 0;
   }
   
   static int advanceFirstIndex(final PgnBrowserScreen screen, final int pageSize) {
   	// Returns the new first index.
   	return screen.firstIndex += pageSize;
   }
   
   static Display getDisplay(final PgnBrowserScreen screen) {
   	return screen.display;
   }
}
