/*
 * Shows an eight-row search form, with text boxes for players, event, result and an ECO range plus
 * two checkboxes, and turns the entries into a SearchCriteria. The entries live in static arrays
 * and flags, so they persist across instances of the screen. Keys move the selection, open a
 * TextBox for a text row or toggle a checkbox, and the left soft key starts a search. Opened from
 * the file browser, the search runs on a SearchWorker thread; opened from a game list, it runs
 * through startSearch and a ReloadWorker. While a search runs, a repaint timer drives paint, which
 * draws progress read from the game list.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class AdvancedSearchScreen extends TitledCanvas
{
   /**
    * Entered values, indexed like fieldLabels. buildCriteria reads them by position: 0 White, 1
    * Black, 2 Ignore colors, 3 Event, 4 Result, 5 ECO, 6 ECO2, 7 Search Repertoire. Checkbox rows
    * hold "true" or "false" once they have been toggled.
    */
   private static String[] fieldValues;
   
   /**
    * paint and keyPressed also match these labels by string to choose how a row is drawn and
    * edited, so renaming one changes its behaviour.
    */
   private static final String[] fieldLabels = new String[]{"White:","Black:","Ignore colors","Event:","Result:","ECO:","ECO2:","Search Repertoire"};
   
   private static final Command okCommand = new Command("Ok", Command.OK, 0);
   
   private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
   
   private PgnBrowserScreen parent;
   
   private GameListScreen gameList;
   
   /**
    * Row under the cursor, an index into fieldLabels.
    */
   private int selectedItem;
   
   /**
    * Repaint timer started by startSearch; stopSearch cancels it.
    */
   private Timer searchTimer;
   
   private ProgressBar progressPainter;
   
   /**
    * True from startSearch until stopSearch. While it holds, paint shows progress and relabels the
    * right soft key, and the left soft key does nothing.
    */
   private boolean searching;
   
   private int fileIndex;
   
   /**
    * Checkbox states, static like fieldValues and mirrored into it on each toggle.
    */
   private static boolean ignoreColorsFlag;
   
   private static boolean repertoireFlag;
   
   static
   {
   	fieldValues = new String[]{"","","","","","","",""};
   	repertoireFlag = false;
    ignoreColorsFlag = false;
   }
   
   /**
    * Leaves every instance field at its default, including a null progress painter.
    */
   public AdvancedSearchScreen() {}
   
   /**
    * Used from the file browser: gameList stays null, so entry boxes and Close go through the
    * parent's display and a search runs on a SearchWorker.
    */
   public AdvancedSearchScreen(PgnBrowserScreen parent, int fileIndex) {
   	super("Advanced Search", "Search", "Close");
   	this.parent = parent;
   	this.fileIndex = fileIndex;
   	this.searching = false;
   	this.progressPainter = new ProgressBar();
   }
   
   /**
    * Used from a game list: parent stays null and the search runs through startSearch.
    */
   public AdvancedSearchScreen(GameListScreen gameList) {
   	super("Advanced Search", "Search", "Close");
   	this.gameList = gameList;
   	this.searching = false;
   	this.progressPainter = new ProgressBar();
   }
   
   protected final void paint(Graphics g) {
   	if (this.searching)
		setRightText("Cancel");
		
   	super.paint(g);
   	
    int y = 0;
    int x = (width / 4) + 5;
    int cellHeight = this.lineHeight;
    String item = null;
    
    // Example on a 240-pixel-wide screen: boxes start at x = 65 and are 170 wide. ECO is 40 wide,
    // and ECO2 stays on ECO's row with a dash at x = 105 and its box at x = 110.
    for (int i = 0, len = AdvancedSearchScreen.fieldLabels.length; i < len; ++i) {
    	g.setColor(0);
    	
    	item = AdvancedSearchScreen.fieldLabels[i];
    	// ECO2 does not advance y, which is what puts it on ECO's row.
    	if (!"ECO2:".equals(item))
			y += (cellHeight + 10);
    	
    	int width = (this.width - 5 - x);
    	
    	if ("ECO:".equals(item) || "ECO2:".equals(item)) {
    		width = 40;
    		
    		if ("ECO2:".equals(item)) {
    			// the second ECO box sits on the same row, right of the first one
    			x += 40;
    			g.drawString("-", x, y, Graphics.LEFT | Graphics.TOP);
    			// Blank label, so nothing is drawn at the left edge for ECO2.
    			item = "";
    			x += 5;
    		}
    	}
    	
    	if ("Ignore colors".equals(item)) {
			drawCheckbox(g, y, item, AdvancedSearchScreen.ignoreColorsFlag, i == this.selectedItem);    		
		}
		
		else if ("Search Repertoire".equals(item)) {
     		drawCheckbox(g, y, item, AdvancedSearchScreen.repertoireFlag, i == this.selectedItem);
     	}
     	else {
     	
     		if (i == this.selectedItem) 
    			Utils.drawBox(g, x, y, width, cellHeight);
    		else 
				g.drawRect(x, y, width, cellHeight);
		
			g.setColor(0);
			g.drawString(item, 0, y, Graphics.LEFT | Graphics.TOP);
			// item now holds the entered text, drawn inside the box; an empty or null value leaves
			// the box blank.
			item = AdvancedSearchScreen.fieldValues[i];
			
			if (item != null && !"".equals(item))
				g.drawString(item, x, y, Graphics.LEFT | Graphics.TOP);
      	}
    }
    
    if (this.searching) {
    	// Progress is read from gameList, which is set only by the GameListScreen
    	// constructor or setGameList.
    	this.progressPainter.setLabel("Found " + this.gameList.getLoadedCount());
    	this.progressPainter.drawProgress(g, this.gameList.getGamesLoaded(), this.gameList.getCurrentGameNoD(), 
    	this.width, this.height);
    }
   }
   
   /**
    * Draws a square one line height tall at the column where the text boxes start, with the label
    * to its right; a checked box is filled inset by two pixels.
    */
   private void drawCheckbox(Graphics g, final int y, String label, boolean checked, boolean selected) {
	final int size = this.lineHeight;
	final int x = (this.width / 4) + 5;
	
	if (selected)
		Utils.drawBox(g, x, y, size, size);
	else
		g.drawRect(x, y, size, size);
		
	g.setColor(0);
	g.drawString(label, x + size + 5, y, Graphics.LEFT | Graphics.TOP);
	
	if (checked) 
		g.fillRect(x + 2, y + 2, size - 3, size - 3);
   }
   
   protected final void keyRepeated(final int key1) {
	super.keyRepeated(key1);
	if (this.hasRepeatEvents())
	    keyPressed(key1);
		
	// Math.abs matches the key code whether the device reports it as positive or negative.
	switch (Math.abs(key1)) 
	{
		case 8: // clear key held: reset all fields
			for (int i = 0; i < this.fieldValues.length; ++i)
				this.fieldValues[i] = "";
				
			ignoreColorsFlag = repertoireFlag = false;
			break;
	}
   }
   
   protected final void keyPressed(final int key1) {
   	super.keyPressed(key1);
   	final TextBox searchBox;
   
   	// Game actions are handled first, then the raw soft-key codes below, and the screen is
   	// repainted after both.
   	switch (getGameAction(key1)) 
   	{
		case Canvas.UP:
			this.selectedItem = Utils.previousIndex(AdvancedSearchScreen.fieldLabels.length, this.selectedItem);
			break;
			
		case Canvas.DOWN:
		    this.selectedItem = Utils.nextIndex(AdvancedSearchScreen.fieldLabels.length, this.selectedItem);
			break;
			
		case Canvas.FIRE:
		    
		    // Checkbox rows toggle in place and store the new state as the string that
		    // buildCriteria expects.
		    if ("Ignore colors".equals(AdvancedSearchScreen.fieldLabels[this.selectedItem]))
		    {
				ignoreColorsFlag = !ignoreColorsFlag;
				AdvancedSearchScreen.fieldValues[this.selectedItem] = (ignoreColorsFlag ? "true" : "false");
			}
			else if ("Search Repertoire".equals(AdvancedSearchScreen.fieldLabels[this.selectedItem])) {
				AdvancedSearchScreen.repertoireFlag = !AdvancedSearchScreen.repertoireFlag;
				AdvancedSearchScreen.fieldValues[this.selectedItem] = (AdvancedSearchScreen.repertoireFlag ? "true" : "false");
			}
			else 
			{
				// Length limits for the TextBox: 3 for either ECO box, 10 for the result and 50
				// for the rest.
				int maxSize = 50;

				if ("ECO:".equals(AdvancedSearchScreen.fieldLabels[this.selectedItem]) || "ECO2:".equals(AdvancedSearchScreen.fieldLabels[this.selectedItem]))
					maxSize = 3;
				else if ("Result:".equals(AdvancedSearchScreen.fieldLabels[this.selectedItem]))
					maxSize = 10;

				// The box starts with the stored value, so editing continues from the previous
				// entry.
				searchBox = new TextBox(AdvancedSearchScreen.fieldLabels[this.selectedItem], AdvancedSearchScreen.fieldValues[this.selectedItem], maxSize, TextField.ANY);

				// Shown on the display of whichever owner this screen was created with.
				if (this.gameList == null)
		   			this.parent.getDisplay().setCurrent(searchBox);
		   		else {
		   			this.gameList.getMidlet().getDisplay().setCurrent(searchBox);
		   		}
		
				searchBox.addCommand(okCommand);
				searchBox.addCommand(cancelCommand);
				// EntryListener receives this screen and the box and becomes the listener for the
				// Ok and Cancel commands added above.
				searchBox.setCommandListener(new EntryListener(this, searchBox));
			}
		    break;
   	}
   	
   	switch (Math.abs(key1)) 
   	{
		case 6: // left soft key: search
			// The guard keeps a second press from starting another search while one is running.
			if (!this.searching) 
			{
				// Without a game list the search runs on a SearchWorker thread; otherwise
				// startSearch reloads through GameListScreen.
				if (this.gameList == null)
				{
					final SearchWorker searchThread = new SearchWorker(this);
					searchThread.start();
				} 
				else 
					startSearch();
			}
			break;
			
		case 7: // right soft key: close
		   // A running search is stopped before the screen is left.
		   if (this.searching)
		    stopSearch();
		
		   if (this.gameList == null)
		       this.parent.getDisplay().setCurrent(this.parent);
		   else {
		    // The game list's timer is started again before its list is shown.
		    this.gameList.startTimer();
			this.gameList.getMidlet().getDisplay().setCurrent(this.gameList);
		   }
		   break;
		   
		case 8: // clear key: reset selected field
		   // Empties only the stored text; the checkbox flags keep their state.
		   AdvancedSearchScreen.fieldValues[this.selectedItem] = "";
		   break;
   	}	
   	this.repaint();
   }
   
   /**
    * Requires gameList. The stopped flag, selection and page history are reset before the
    * ReloadWorker starts. A repaint timer is also started so progress is shown while the worker
    * runs.
    */
   private void startSearch() 
   {
   	this.searching = true;
   	this.gameList.setStopped(false);
   	GameListScreen.resetSelection(0);
   	// Fresh page history with room for 25 entries and a count of zero.
   	this.gameList.setPageHistory(new int[25]);
   	this.gameList.resetHistoryCount(0);
   		
   	this.searchTimer = ProgressBar.startRepaintTimer(this);
   	final ReloadWorker worker = new ReloadWorker(this);
   	worker.start();
   }
   
   /**
    * Dereferences gameList, so it applies to searches begun by startSearch; the timer is null if
    * none was started.
    */
   private void stopSearch() 
   {
   	if (this.searchTimer != null)
		this.searchTimer.cancel();
		
   	this.searching = false;
   	this.gameList.setStopped(true);
   }
   
   /**
    * Builds criteria from the given array, which need not be the static one; elements 0 to 7 must
    * exist. The ignore-colors entry passes through as a string. Repertoire counts only on the
    * exact value "true", so an empty or "false" entry leaves it off.
    */
   protected final SearchCriteria buildCriteria(String[] fieldValues) 
   {
   	final SearchCriteria crit = new SearchCriteria();
   	
   	crit.setWhite(fieldValues[0]);
   	crit.setBlack(fieldValues[1]);
	crit.setIgnoreColors(fieldValues[2]);
	crit.setEvent(fieldValues[3]);
	crit.setResult(fieldValues[4]);
	crit.setEco(fieldValues[5]);
	crit.setEco2(fieldValues[6]);
	boolean searchRepertoire = "true".equals(fieldValues[7]);
	crit.setSearchRepertoire(searchRepertoire);
	
	// Repertoire search writes filter flag 1 to gameList, so the game list must be set.
	if (searchRepertoire)
		this.gameList.setFilterFlagsOne((byte) 1);
		
   	return crit;
   }
   
   /**
    * Static accessors give other classes of the package the shared arrays and this screen's
    * private state; the setters return the value they store.
    */
   static String[] getFieldValues() {
   	return fieldValues;
   }
   
   static int getSelectedItem(final AdvancedSearchScreen screen) {
   	return screen.selectedItem;
   }
   
   static int setSelectedItem(final AdvancedSearchScreen screen, final int index) {
   	screen.selectedItem = index;
   	return index;
   }
   
   static String[] getFieldLabels() {
   	return fieldLabels;
   }
   
   static GameListScreen getGameList(final AdvancedSearchScreen screen) {
   	return screen.gameList;
   }
   
   static PgnBrowserScreen getParent(final AdvancedSearchScreen screen) {
   	return screen.parent;
   }
   
   static Command getOkCommand() {
   	return okCommand;
   }
   
   static Command getCancelCommand() {
   	return cancelCommand;
   }
   
   static GameListScreen setGameList(final AdvancedSearchScreen screen, final GameListScreen gameList) {
   	screen.gameList = gameList;
   	return gameList;
   }
   
   static int getFileIndex(final AdvancedSearchScreen screen) {
   	return screen.fileIndex;
   }
   
   /**
    * Static entry points to startSearch and stopSearch for other classes of the package.
    */
   static void startSearch(final AdvancedSearchScreen screen) {
   	screen.startSearch();
   }
   
   static void stopSearch(final AdvancedSearchScreen screen) {
   	screen.stopSearch();
   }
}
