/*
 * Full-screen help viewer with three modes held in mode: 0 is the topic list, 1 is a paged topic
 * text and 2 is the about page. paint sets the header and right soft-key label for the mode, lets
 * TitledCanvas draw the frame and compute the metrics, then draws the body. keyPressed moves the
 * red highlight through the list with UP and DOWN, opens the highlighted topic on FIRE, and in
 * text mode pages with UP and DOWN, using pageStarts as a record of where each page began.
 * drawText stores in renderedText what fitted on screen, and keyPressed reads it to find where the
 * next page starts, so a page has to be painted before DOWN can move past it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends TitledCanvas
{
	/**
	 * Screen that soft key 6 puts back on the display when help is closed.
	 */
	private PgnBrowserScreen browser;
	/**
	 * A <b> marker only takes effect at the start of a wrapped line, and each newline here starts
	 * a new line, so every section title comes out bold.
	 */
	private String keysHelp = "<b>Home screen\n"+
	"0 \u2013 Browse PGN\n"+
	"<b>Board window\n"+
	"0 \u2013 View Game Details\n"+
	"1,3 \u2013 Load Previous,Next Game\n"+
	"4,6 \u2013 Move Backward,Forward\n"+
	"5 \u2013 Turn board\n"+
	"* \u2013 Mark Favorite\n"+
	"<b>Games list\n"+
	"0 \u2013 View Game Details\n"+
	"1,3 \u2013 Load Previous,Next Page\n"+
	"2,8 \u2013 Up,Down\n"+
	"5 \u2013 Load Game\n"+
	"Del \u2013 Clear All Filters\n"+
	"# \u2013 Exit\n"+
	"<b>Search screen\n"+
	"Del \u2013 Clear search field";
		
	/**
	 * Has no newline, so it is broken into lines only by width.
	 */
	private String gettingStartedHelp = "The application allows you to load"+
	   							        " a pgn database. Select 'Browse' from the"+
	   							        " Home screen menu to browse for a pgn file."+
	   							        " Use the <Select> option or the <Joystick-Fire>"+
	   							        " or the numeric <5> on your keypad to enter"+
	   							        " into the selected directory. You can move"+
	   							        " Up or Down using the <2,6> or <Joystick>"+
	   							        " keys. Use the <Select>,<Joystick-Fire>"+
	   							        " or <5> key to open the pgn. Note that you"+
	   							        " should permit the application to browse"+
	   							        " data on your mobile's file system.";
	
	private String searchHelp = 	"This screen gives you a powerful way to search for games.\n"+
									"White: Find games of player with White pieces. Enter partial or complete names. E.g. Enter 'Kasp' to search all white games of Kasparov or Kasparyan etc. Enter 'Ana' to search all white games of players having 'ana' in their names (Anand, Anatoly  etc)!\n"+ 
									"Black: Find games of player with Black pieces. Same rules as above apply.\n"+
									"Ignore colors: Select this option to search for the games of white and black players entered above, irrespective of their color.\n" +
									"Event: Find any tournaments. Enter partial or complete name\n" +
									"Result: Enter 1-0 for White wins, 0-1 for Black wins or 1/2-1/2 to search for drawn games. See Tips and Tricks\n" +
									"ECO: Search for any games with a specific ECO code or games between a range of ECO codes. E.g. Enter E98 in both ECO fields to search for specific games with E98. Enter D00 in the first field and leave the second field blank to search for all games in range D00-E99. Enter B14 in the second field and leave the first field blank to search for all games in range A00-B13\n" +
									"Search Repertoire: Select this option to search for all games matching your opening repertoire. You should first set your repertoire ECO codes in Settings.";
	
	private String gamesListHelp = "<b>Games List\n"+	
									"The list of games can be traversed forward or backward in pages. By default the first page is shown. The various options are:\n" +
									"Goto First Page: Use this menu option to view the first page of games in the database.\n"+
									"Goto Previous Page: Use this menu option to view the previous page of games. Alternately, you can use the numeric <1> on your keypad.\n"+
									"Goto Next Page: Use this menu option to view the next page of games. Alternately, you can use the numeric <3> on your keypad." +
									"\nGoto Last Page: Use this menu option to view the last page of games. This option may take a while depending on the number of games in your pgn database.\n" +
									"Enter Game No: Use this option to move to a certain game in the database. You will be prompted to enter the desired game number.\n\n" +
									"<b>View Game Details\n"+
									"This option allows you to view the basic details like notation etc of the game. In the 'Games List' view, use the <View Details> option from the menu or press <0> on the keypad. Press <Up,Down> or <2,8> to load the game details of previous or next game in the list.\n\n" +
									"<b>Load Game\n"+
									"Highlight the game in the Games List view and press <Joystick-Fire> or <5> on your keypad. Once the game is loaded, use <Left,Right> or <4,6> to move backward or forward.";
	
	private String filtersHelp = 		"The application allows you to quickly filter and search for interesting games based on some preset filters." +
										"\nMy Repertoire: Use 'My Repertoire' to filter games that match your opening repertoire. The application searches your games based on ECO codes present in the pgn file. To use this feature, you need to first set your repertoire ECO codes (separated by commas) in the Settings screen. A sample Repertoire ECO: A33,B14,E98,A90,D85\n" +
										"Player >=2700: This filter shows all games of players with ELO rating greater than or equal to 2700 (Super Gms).\nWins <= 15 Moves: This filter shows all games won by White or Black in less than or equal to 15 moves (miniature wins)\n" +
										"Wins only: This filter shows all games won by White or Black (basically any won game).\n"+
										"Combination of various filters can be used together. For example you can use the 'My Repertoire' and 'Wins only' filters together to search for won games in your favorite opening line! Or use 'Player >=2700' and 'Wins <=15 Moves' filter to search for quick games won or loss by super Gms!\n" +
										"Clear All: Use this option to clear all the filters that have currently been set. This will show all the games in the database.";
	
	private String favoritesHelp = "Favorite Database Path: If you like a game, you can add it to a favorite database. The application will automatically create a Favorite.pgn at this location." +
												 	   "\nRepertoire ECO: Set your favorite opening ECO codes separated by commas. E.g. B12,B14,E98,A90,E99,E97\nThis will be used by the 'My Repertoire' quick filter and the 'Search Repertoire' option in advanced search.";
	
	private String tipsHelp = "1. Use an unannotated pgn database for best application performance.\n" +
									   		  "2. Use combination of Quick Filters to search for interesting games.\n" +
									   		  "3. You can use Quick Filters on the search results of the Advanced Search. Say you have searched for all " +
									   		  " games of Anand (ignore colors) using Advanced search. Once the games are loaded, you can use any of the Quick Filters from the menu to filter down the games.\n" +
									   		  "4. In the 'Result' field of Advanced Search screen, simply enter 0 to search for Black wins instead of 0-1. "+
									   		  "Similarly enter 1 to search for games with White wins or draw instead of typing 1-0 or 1/2-1/2.\n" +
									   		  "5. The application marks the recently viewed games in plain font making it easier to keep a visual track of the last few games" +
									   		  " that you would have seen. Note that only the last 20 games per database are marked in gray.\n" +
									   		  "6. Press and hold the <Delete> or equivalent <C> key to clear all the fields on the Advanced Search screen.";
	
	private String copyMarkHelp = "<b>Copy Game/Position\n"+
                                  "This is a handy feature to send the game or the current position (in FEN format) to somebody via email.\n"+
								  "Copy Game: Allows you to see the complete details of the selected game as present in the pgn database. The details are loaded in a text field. Use your mobile's select and copy feature to copy it to phone clipboard. Due to system restriction, the application cannot directly copy to your phone's clipboard.\n" +
								  "Copy game option is also available in the games list menu.\n"+
								  "Copy Position:Allows you to see the current position in FEN notation. As above, please use your mobile's select and copy feature.\n\n" +
								  "<b>Mark Favorite\n" +
								  "You can mark the currently loaded game as favorite. The game will be copied to a Favorite.pgn database. The path to this favorite database needs to be set in the Settings. If the database does not exist, it will be created. Subsequent games marked as favorite will be appended to the end of the database. The favorite database can then be viewed in any standard desktop or mobile software that can read pgn files. This feature is not in Demo version";
		
	/**
	 * Text of the open topic, set on FIRE; its length is compared with scrollOffset plus
	 * renderedText to decide whether more pages follow.
	 */
	private String currentText;
	/**
	 * The untrimmed wrapped lines drawn on the last paint, joined together, so its length is
	 * exactly the number of characters used from scrollOffset onward.
	 */
	private String renderedText;
	/**
	 * The order of these texts must match Utils.HELP_TOPICS, since the same topicIndex indexes both.
	 */
	private String[] topics = {gettingStartedHelp, gamesListHelp, filtersHelp, searchHelp, copyMarkHelp, favoritesHelp, tipsHelp, keysHelp};
	
	/**
	 * Start offset in currentText of each page visited so far; slot 0 stays 0. Example: with 5
	 * slots and pageIndex 4, the next DOWN grows the array to 10 slots and stores the new start in
	 * slot 5.
	 */
	private int[] pageStarts = new int[5];
	
	/**
	 * pageIndex is the slot in pageStarts of the page on screen, scrollOffset is the character
	 * where drawing begins, and lineY is the top of the next line drawText will draw.
	 */
	private int pageIndex, scrollOffset, lineY;
	
	// 0 = main menu, 1 = text, 2 = about
	private int mode;
	/**
	 * Highlighted topic; it wraps at both ends of the list and also picks the text and the header
	 * suffix.
	 */
	private int topicIndex;

	/**
	 * Graphics of the current paint call, kept so drawTopicMenu and drawText can draw without
	 * taking it as a parameter.
	 */
	private Graphics g;
	private String[] aboutLines;
	
	/**
	 * viewMode sets the first mode shown; the left label stays Close and the right label is chosen
	 * per mode in paint.
	 */
	public HelpCanvas(PgnBrowserScreen browser, int viewMode)
	{
		super("Help", "Close", "");
		mode = viewMode;
		this.browser = browser;
	}
	
	protected final void paint(Graphics g)
	{
		this.g = g;
		
		// Header and labels are set before super.paint, because that call is what draws them.
		if(mode == 1)
		{
			setHeaderTitle("Help - "+Utils.HELP_TOPICS[topicIndex]);
			setRightText("Back");
		}
		else
		{
			// The topic list takes back its own title after a topic has been shown.
			setHeaderTitle(mode == 2 ? "About" : "Help");
			setRightText("");
		}
		
		// Has to run before the body: it clears the screen and sets font, lineHeight, width and
		// height, which the drawing below reads.
		super.paint(g);
		
		// Black is the default body colour; the menu and the arrows set their own colours.
		g.setColor(0x0);
		
		switch(mode)
		{
			case 0:
				// draw the main menu
				drawTopicMenu();
				break;
				
			case 1:
				// draw the topic
				drawText(currentText);				
				break;
				
			case 2: // about
				// Built on the first About paint and reused after that.
				if(aboutLines == null)
				{
					aboutLines = new String[]{
							"PGNReader Demo",
							"\u00a9 2010 Example Author",
							"Browsing games made easy!!",
							"",
							"author@mail.example",
							"http://www.author.example"
						};
				}
				drawLines(g, aboutLines);				
				break;
		}
	}
	
	private void drawLines(Graphics g, String[] text)
	{
		// Text starts one line below the top plus a 10 pixel gap, clear of the title bar.
		int yPosn = lineHeight + 10;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(text[0], 5, yPosn, Graphics.LEFT | Graphics.TOP);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        for(int i = 1; i < text.length; i++)
        {
            yPosn += lineHeight;
            // A line is drawn only if its bottom stays at least one lineHeight above the screen
            // bottom, which keeps it off the soft-key bar. With height 200 and lineHeight 15,
            // lines are drawn while yPosn is at most 170, and later lines are skipped, not
            // wrapped.
            if(yPosn+lineHeight <= height-lineHeight)
            {
            	g.drawString(text[i], 5, yPosn, Graphics.LEFT | Graphics.TOP);
            }
        }
	}
	
	private void drawTopicMenu()
	{
		int xPosn, xPosn2, yPosn;
		
		// Same start position as the other pages, under the title bar.
		yPosn = lineHeight + 10;
	
	    for(int i = 0; i < Utils.HELP_TOPICS.length; i++)
	    {
	    	// Highlighted topic in red, the others in blue.
	    	if(i != topicIndex)
	    	{
	    		g.setColor(0xFF);
	    	}
	    	else
	    	{
	    		g.setColor(0xFF0000);
	    	}
	    	
	    	xPosn = 5;
	    	g.drawString(Utils.HELP_TOPICS[i], xPosn, yPosn, Graphics.LEFT | Graphics.TOP);
	    	// Underline runs from the left edge of the title to its last pixel, one pixel below
	    	// the baseline.
	    	xPosn2 = font.stringWidth(Utils.HELP_TOPICS[i]);
	        g.drawLine(xPosn, yPosn+1+font.getBaselinePosition(),xPosn2+xPosn-1, yPosn+1+font.getBaselinePosition());
	        yPosn += lineHeight;
	    }
	}
	
	private void drawText(String text)
	{
		// Reset so renderedText counts only the lines of this paint.
		renderedText = "";
		lineY = lineHeight + 10;
		// Wrapping starts at scrollOffset and leaves room for one space, because each line is
		// drawn with a leading space.
		LineWrapEnumerator enumerator = new LineWrapEnumerator(font, text, width - font.charWidth(' '), scrollOffset);
		
		while(enumerator.hasMoreElements())
		{
			String line = enumerator.nextElement().toString();
			
			// Lines that do not fit are still consumed but neither drawn nor added to
			// renderedText, so the next page starts at the first line not drawn.
			if(lineY+lineHeight <= height-lineHeight) 
			{
				// trim removes the line's trailing space or newline and any leading blanks, so the
				// <b> check sees the real start of the line.
				String shown = line.trim();
			
				if(shown.startsWith("<b>"))
				{
					shown = shown.substring("<b>".length());
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));					
				}
				else
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				
				g.drawString(" "+shown, 0, lineY, Graphics.LEFT | Graphics.TOP);
				// keep the raw text so the next page starts at the right offset
				renderedText += line;
				// Moves down by the height of the font just used, bold or plain, while the fit
				// test above uses lineHeight.
				lineY += g.getFont().getHeight();
			}
		}
		
		// Arrow size is half the height of the last font set.
		int arrowSize = g.getFont().getHeight() / 2;
	    
	    // Both arrows use the same spot, centred in the bottom bar.
	    int triY = height - arrowSize;
	    int triX = (width/2)-(arrowSize/2);
		g.setColor(0xFAFA);
	    
	    // More text remains when the page start plus the characters shown falls short of the whole
	    // text. Example: 900 characters, offset 0 and 400 shown gives 400 < 900, so the down arrow
	    // is drawn.
	    if(scrollOffset + renderedText.length() < currentText.length())
	    	// draw down arrow
	    	Utils.drawArrow("DOWN", g, triX, triY, arrowSize);	    
	    
	    // The up arrow is drawn on any page after the first.
	    if(pageIndex > 0)
	    	// draw up arrow
	    	Utils.drawArrow("UP", g, triX, triY, arrowSize);
	}
	
	protected final void keyRepeated(int keyCode)
	{
		// Repeats are turned into presses only when the device reports repeat events.
		if(hasRepeatEvents())
		{
			keyPressed(keyCode);
		}
	}
	
	protected final void keyPressed(int keyCode)
	{
		int key;
		int length = Utils.HELP_TOPICS.length;
		
		if((key = getGameAction(keyCode)) == UP)
		{
			if(mode == 0)
			{
				// Moving up from the first topic wraps to the last.
				topicIndex = (topicIndex-1);
				
				if(topicIndex < 0)
					topicIndex = length-1;
			}
			else if(mode == 1)
			{
				// Goes back to the start of the previous page. Slots past pageIndex stay as they
				// are until a later DOWN writes over them.
				if(pageIndex > 0)
					scrollOffset = pageStarts[--pageIndex];				
			}
		}
		else if(key == DOWN)
		{
			
			if(mode == 0)
			{
				topicIndex = (topicIndex+1);
			
				if(topicIndex >= length)
					topicIndex = 0;
			}
			else if(mode == 1)
			{
				// Uses renderedText from the last paint, so this test matches the down arrow on
				// screen.
				if(scrollOffset + renderedText.length() < currentText.length())
				{
					// The next page starts just after the last character that was drawn.
					scrollOffset = scrollOffset + renderedText.length();
					
					// Doubles the array when the next slot would be past its end.
					if(pageIndex + 1 >= pageStarts.length)
					{
						int[] grown = new int[pageStarts.length * 2];
						System.arraycopy(pageStarts, 0, grown, 0, pageStarts.length);
						pageStarts = grown;
					}
					
					pageStarts[++pageIndex] = scrollOffset;
				}
			}
		}
		else if(key == FIRE)
		{
			// FIRE in any mode opens the highlighted topic and leaves scrollOffset and pageStarts
			// as they are; key 7 resets them when a topic is left.
			currentText = topics[topicIndex];
			mode = 1;
		}
		
		// soft keys: 6 closes help, 7 returns from a topic to the list
		if((key = Math.abs(keyCode)) == 6)
		{
			// Key codes are compared by absolute value, so both 6 and -6 close help and give the
			// display back to the browser.
			browser.getDisplay().setCurrent(browser);
		}
		else if(key == 7)
		{
			// Key 7 does nothing in list or about mode.
			if(mode == 1)
			{
				// Paging state goes back to the first page, so the next topic opened starts at the
				// top.
				mode = 0;
				scrollOffset = 0;
				pageStarts = new int[5];
				pageIndex = 0;
			}
		}
		
		// Repaints after every key, including keys that changed nothing.
		repaint();
	}
}
