/*
 * Shows the games of one PGN chess file as a paged list on a MIDP canvas, with a popup menu, quick
 * filters and a details card for the highlighted game. The constructors restore saved state from
 * the record store: the numbers of games already opened and, for files, the game total. If no
 * total was saved, the file constructor counts "[Event " lines. startLoad streams the file one
 * character at a time, builds a GameFilter from each game's tag lines and moves, and keeps up to
 * pageSize games that match the current SearchCriteria. loadPage and applyFilter run loads on a
 * LoadThread or ReloadThread. The input stream stays open between pages, so a forward page
 * continues where the last one stopped, while closeInput resets gamesLoaded and forces the next
 * read to start from the top of the file.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameListScreen extends TitledCanvas
{
	/**
	 * paint, keyPressed and activateMenuItem compare menu entries by these exact strings,
	 * including the two trailing spaces of "Quick Filter  ", so a change to a label must be made
	 * in all of those places.
	 */
	private static final String[] menuItems =
	{
		"Load Game", "Copy Game", "Game Details",
		"Go to", "Quick Filter  ", "Adv. Search", "Home", "Exit"
	};

	/**
	 * Matches menuItems by index. A non-empty hint shows the shortcut key as a header while that
	 * entry is highlighted: 0 toggles details, 7 opens search and # exits in keyPressed.
	 */
	private static final String[] menuHints =
	{
		"", "", "[0]", "", "", "[7]", "", "[#]"
	};

	/**
	 * Index into games of the highlighted row. It is static so that other classes can read and
	 * reset it through the static accessors.
	 */
	private static int selectedIndex;

	/**
	 * Highlighted row of the main menu. UP and DOWN wrap it within currentMenu.length.
	 */
	private static int menuIndex;

	/**
	 * Set through setBoardScreen. When it is non-null, the right soft key returns to it, and
	 * openGame reuses it if it already shows the selected game number.
	 */
	private ChessBoardScreen board;
	
	/**
	 * One page with pageSize slots. Matching games fill it from index 0, and the slots after them
	 * stay null.
	 */
	private GameFilter[] games;

	/**
	 * Count of pageHistory entries in use: goNextPage pushes one and goPrevPage pops one in
	 * filtered mode.
	 */
	private int historyCount = 0;
	private String pgn;
	private String[] currentMenu;
	/**
	 * Target passed to the progress bar next to gamesLoaded, and the number of the game that
	 * readVariation copies.
	 */
	private int currentGameNo;
		
	private PgnBrowserScreen app;
	
	private boolean detailsVisible;
	/**
	 * Number of "[Event " headers passed in the current stream since the last closeInput. Each
	 * game's number is this count at the moment its header is read, so the number is its position
	 * in the file.
	 */
	private int gamesLoaded;
	/**
	 * Games stored into the page by the current load.
	 */
	private int loadedCount;

	// Timer tasks
	private Timer pageTimer;
	/**
	 * Marquee that moves scrollOffset for the selected row. Its paused flag is set while menus,
	 * search or other screens are shown.
	 */
	private MarqueeTask scrollTask;
	
	// Current scrolling offset of selected item
	protected int scrollOffset = 5;

	/**
	 * Upper bound for the load loop. It comes from the saved record, from the constructor's count,
	 * or is fixed at 100 for a stream.
	 */
	private static int totalGames;
	/**
	 * Numbers of opened games, drawn in the plain font instead of bold. The array has a fixed size
	 * and is written circularly by openGame.
	 */
	private int[] gameIds;
	private int gameIdCount;
	/**
	 * First game number of each page left in filtered mode, used by goPrevPage.
	 */
	private int[] pageHistory = new int[25];
	
	/**
	 * Games with a number up to this value are skipped by startLoad. During a load it follows the
	 * last game begun, so the next forward page continues after it.
	 */
	private int pageStart;
	private ProgressBar progress;
	private Timer loadingTimer;
		
	private SearchCriteria filter;
	/**
	 * Quick filter bits: 1 repertoire, 2 Elo 2700, 4 short wins, 8 wins only.
	 */
	private byte filterFlags = 0;
	private static int pageSize;
	
	private PopupMenu menu;
	private int menuSubIndex;
	private boolean loading;
	/**
	 * Checked at every character in startLoad. setStopped and stopLoading end a load running on
	 * another thread.
	 */
	private boolean stopped;
	
	private static long bytesRead;
	/**
	 * Set when any game failed the filter. It keeps isFiltered true even with no quick filter
	 * flags, for example after an advanced search has been applied through setFilterState.
	 */
	private boolean limitReached;
	private static FileConnection file;
	/**
	 * Stays open between page loads so forward paging need not reread the file.
	 */
	private InputStream input;
	
	public GameListScreen()
	{
	}
	
	public GameListScreen(PgnBrowserScreen app, FileConnection file)
	{
		super(file.getName(), "Options", "Home");
		this.app = app;
		GameListScreen.file = file;
		
		// pgn file name
		pgn = file.getName();
		// The name must contain ".pgn". For "Games.pgn" this gives "Games"; without it indexOf
		// returns -1 and substring throws.
		pgn = pgn.substring(0, pgn.indexOf(".pgn"));
		initState();
		// The browser's selected entry is the path used as the record key for saved state.
		Vector files = app.getFiles();
		String path = (String)files.elementAt(app.getSelectedIndex());
		loadGameInfo(path);
		// Without a saved total, the file is read once and its "[Event " lines counted. The load
		// loop uses totalGames as its upper bound. totalGames and bytesRead move the
		// browser's scan bar while this runs.
		if (totalGames == 0)
		{
			// Holds the current line without '\r', so files with CRLF line ends are counted too.
			StringBuffer buffer = new StringBuffer(50);
			try
			{
				openInput();
				int ch;
				while ((ch = input.read()) != -1)
				{
					bytesRead++;
					char val = (char)ch;
					if (val == '\n')
					{
						if (buffer.toString().startsWith("[Event "))
						{
							totalGames++;
						}
						buffer.delete(0, buffer.length());
					}
					else if (val != '\r')
					{
						buffer.append(val);
					}
				}
			}
			catch (Exception ex)
			{
				// On a read error the count made so far is kept.
				ex.printStackTrace();
			}
			// Leaves input null and gamesLoaded at 0, so the first load reopens the file from the
			// start.
			closeInput();
		}
	}
	
	/**
	 * Reads games from a stream that is already open instead of a FileConnection.
	 */
	public GameListScreen(PgnBrowserScreen app, String name, InputStream input)
	{
		super(name, "Options", "Home");
		this.app = app;
		
		// pgn file name
		pgn = name;
		initState();
		Vector files = app.getFiles();
		String path = (String)files.elementAt(app.getSelectedIndex());
		loadGameInfo(path);
		// Assigned after loadGameInfo, so a saved total does not replace this fixed bound.
		totalGames = 100;
		// Kept as the open stream, so openInput does not try to reopen it.
		this.input = input;
	}
	
	/**
	 * selectedIndex, menuIndex and pageSize are static. They are reset here because a new list screen
	 * must not inherit them from the previous one.
	 */
	private void initState()
	{
		menu = new PopupMenu(this);
		progress = new ProgressBar();
		filter = new SearchCriteria();
		// Replaced by loadGameInfo when a saved record exists.
		gameIds = new int[20];
		gameIdCount = 0;
		// Starts the constructor's scan progress at zero.
		bytesRead = 0;
		selectedIndex = 0;
		menuIndex = 0;
		pageSize = PgnBrowserScreen.getLinesPerPage();
		limitReached = false;
	}

	/**
	 * The soft-key labels are chosen again at each paint from the loading and board state.
	 */
	protected final void paint(Graphics g)
	{
		setLeftText("Options");
		if (loading)
		{
			setRightText("Cancel");
		}
		else if (board != null)
		{
			setRightText("Board");
		}
		else
		{
			setRightText("Home");
		}

		// For example, "Games" with 120 games gives the title "Games: 120 Games".
		StringBuffer buffer = new StringBuffer(100);
		buffer.append(pgn);
		buffer.append(": ");
		buffer.append(totalGames);
		buffer.append(" Games");
		setHeaderTitle(buffer.toString());
		super.paint(g);
		drawGameList(g);
		if (loading)
		{
			// Drawn over the list while a load or copy runs.
			progress.drawProgress(g, gamesLoaded, currentGameNo, width, height);
		}
		if (menu.isActive())
		{
			menu.drawMenu(g, menuItems, menuIndex, width, height);
			if (menu.isEnabled())
			{
				// The submenu is drawn only while menu.isEnabled(). The "Go to" hint uses
				// menuSubIndex into PAGE_NAV_HINTS, which matches PAGE_NAV_ITEMS by index.
				if ("Quick Filter  ".equals(menuItems[menuIndex]))
				{
					menu.showMenu(g, Utils.QUICK_FILTERS, menuSubIndex);
				}
				else if ("Go to".equals(menuItems[menuIndex]))
				{
					menu.showMenu(g, Utils.PAGE_NAV_ITEMS, menuSubIndex);
					String hint = Utils.PAGE_NAV_HINTS[menuSubIndex];
					if (!"".equals(hint))
					{
						PopupMenu.drawHeader(g, width, height, hint);
					}
				}
			}
			// Drawn after any submenu, so the main entry's shortcut header stays on top.
			String hint = menuHints[menuIndex];
			if (!"".equals(hint))
			{
				PopupMenu.drawHeader(g, width, height, hint);
			}
		}
		else
		{
			// The details card replaces the soft-key labels. The right key then closes the card.
			// A page without games has no card to show.
			if (detailsVisible && games[selectedIndex] != null)
			{
				setRightText("Close");
				setLeftText("");
				// Drawn again with the changed labels before the card covers the list.
				super.paint(g);
				drawGameCard(g, games[selectedIndex]);
			}
		}
	}

	/**
	 * Draws a rounded card inset 5 pixels, starting one font line plus 10 pixels below the top and
	 * leaving the same margin at the bottom. Lines are centred: "White - Black", then the result
	 * with ECO, then the event with its date, then the wrapped moves.
	 */
	protected final void drawGameCard(Graphics g, GameFilter game)
	{
		g.setColor(0xfafa);
		int top = 10 + font.getHeight();
		int width = this.width - 10;
		int height = this.height - top * 2;
		g.drawRoundRect(5, top, width, height, 5, 5);
		g.setColor(0x6f6e6e);		
		g.fillRoundRect(5, top, width, height, 5, 5);
		g.setColor(0xffffff);
		int y = top + font.getHeight();
		String eventDate = game.getEventDate();
		// Optional fields get a ", " prefix only when present. For example, result "1-0" with ECO
		// "B90" becomes "1-0, B90", and with no ECO it stays "1-0".
		if (eventDate == null || "".equals(eventDate))
		{
			eventDate = "";
		}
		else
		{
			eventDate = ", " + eventDate;
		}
		String eco = game.getEco();
		if (eco == null || "".equals(eco))
		{
			eco = "";
		}
		else
		{
			eco = ", " + eco;
		}
		String moves = game.getMoves();
		if (moves == null || "".equals(moves))
		{
			moves = "";
		}
		// The game number goes in the top-left corner of the card.
		g.drawString(game.getNumber() + "", 5, top, Graphics.LEFT | Graphics.TOP);
		// The arrows are half a font line long and centred horizontally.
		int len = g.getFont().getHeight() / 2;
		Utils.drawArrow("UP", g, this.width / 2 - len / 2, y, len);
		StringBuffer buffer = new StringBuffer();
		buffer.append(game.getWhite());
		buffer.append(" - ");
		buffer.append(game.getBlack());
		g.drawString(buffer.toString(), this.width / 2, y, Graphics.HCENTER
				| Graphics.TOP);
		buffer.delete(0, buffer.length());
		y = y + font.getHeight();
		buffer.append(game.getResult());
		buffer.append(eco);
		g.drawString(buffer.toString(), this.width / 2, y, Graphics.HCENTER
				| Graphics.TOP);
		buffer.delete(0, buffer.length());
		y = y + font.getHeight();
		buffer.append(game.getEvent());
		buffer.append(eventDate);
		g.drawString(buffer.toString(), this.width / 2, y, Graphics.HCENTER
				| Graphics.TOP);
		buffer.delete(0, buffer.length());
		// Once the moves text would reach the bottom margin, the line drops its last 8 characters
		// and gets "...(moveCount)". For example, a 20-character line keeps 12 characters and
		// becomes "...(34)" for 34 moves. Lines below the margin are not drawn.
		LineWrapEnumerator lines = new LineWrapEnumerator(font, moves, this.width - 15);
		while (lines.hasMoreElements())
		{
			moves = lines.nextElement().toString();
			y += font.getHeight();
			if (y + font.getHeight() >= this.height - top - font.getHeight())
			{
				int diff = 8;
				int end = 0;
				if (moves.length() < diff)
				{
					end = moves.length();
				}
				else
				{
					end = moves.length() - diff;
				}
				moves = moves.substring(0, end) + "..." + "(" 
					+ game.getMoveCount() + ")";					
			}
			// Only lines whose top still lies above the bottom margin are drawn.
			if (y <= this.height - top - font.getHeight())
			{
				g.drawString(moves.trim(), 5, y, Graphics.LEFT | Graphics.TOP);
			}
		}		
		Utils.drawArrow("DOWN", g, this.width / 2 - len / 2, this.height - top
				- 5, len);
	}

	/**
	 * Rows start half a bold line from the top, and each row first moves down one font height.
	 * Unselected rows alternate grey and white by index, and the selected row is dark with white
	 * text drawn at scrollOffset so the marquee can shift it.
	 */
	private void drawGameList(Graphics g)
	{
		Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		int y = boldFont.getHeight() / 2;

		final int count = Utils.countGames(this.games);
		if (count > 0)
		{
			for (int i = 0; i < count; i++)
			{
				GameFilter game = this.games[i];
				if (game != null)
				{
					int number = game.getNumber();
					boolean viewed = false;
					int[] ids = gameIds;
					// Only entries before the index findFirstNonPositive returns are checked for
					// this game's number.
					final int filled = Utils.findFirstNonPositive(ids);
					for (int k = 0; k < filled; k++)
					{
						if (ids[k] == number)
						{
							viewed = true;
							break;
						}
					}
					// Opened games are drawn in the list font, and games not yet opened in bold.
					if (viewed)
					{
						g.setFont(font);
					}
					else
					{
						g.setFont(boldFont);
					}
					y += font.getHeight();					
					String text = game.toString();
					if (i != selectedIndex)
					{
						// Draw alternate cell background
						if (i % 2 == 0)
						{
							g.setColor(0xe0dddd);
						}
						else
						{
							g.setColor(0xffffff);
						}
						g.fillRect(0, y, width - 1, font.getHeight());
						g.setColor(0);
						g.drawString(text, 5, y, Graphics.LEFT | Graphics.TOP);
						continue;
					}
					g.setColor(0x6f6e6e);
					g.fillRect(0, y, width - 1, font.getHeight());
					g.setColor(0xffffff);
					g.drawString(text, scrollOffset, y, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		else
		{
			g.setColor(0);
			g.drawString("No Games Found", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	/**
	 * Restores the opened-game list and, unless the file is the favourites path, the saved game
	 * total from the "FIL" record written by saveFilterState. The markers are searched from the
	 * end, as the path before them may hold the same letters.
	 */
	private void loadGameInfo(String selectedPgn)
	{
		RmsStore store = new RmsStore();
		// Only the first record found for the key "FIL" plus the path is used. Its layout is the
		// one saveFilterState builds, for example "FIL/x.pgnGMS<list>TOT120" gives a total of 120.
		String[] result = store.findRecords("FIL" + selectedPgn);
		if (result != null && result.length > 0)
		{
			String recId = result[0];
			String gamesText = 
				recId.substring(recId.lastIndexOf("GMS")
					+ "GMS".length(), recId.lastIndexOf("TOT"));
			gameIds = null;
			gameIds = Utils.parseIntList(gamesText);
			gameIdCount = Utils.findFirstNonPositive(gameIds);
			// file is static and can be null when the screen was built from a stream.
			if (file != null)
			{
				String curPath = file.getPath() + file.getName();
				if (!curPath.equals(SettingsForm.favoritePath))
				{
					totalGames = Integer.parseInt(recId.substring(recId
							.lastIndexOf("TOT") + "TOT".length()));
				}
			}
		}
	}

	/**
	 * Does nothing while a stream is open, so a forward load continues from the current position.
	 */
	private void openInput()
	{
		if (input == null)
		{
			// This name is read as a resource from the application's own jar.
			if (pgn.equals("100Greatest.pgn"))
			{
				input = getClass().getResourceAsStream(pgn);
				return;
			}
			try
			{
				input = file.openInputStream();
			}
			catch (IOException ioe)
			{
				// Said on screen, so the empty list is not taken for a file without games
				Alert alert = new Alert("Sorry", "Cannot read " + pgn, null, AlertType.ERROR);
				app.getDisplay().setCurrent(alert, this);
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Fills one page. It skips games numbered up to pageStart, collects each remaining game's tags
	 * until the blank line after them, then reads its moves and keeps the game if it matches the
	 * filter.
	 */
	protected final void startLoad()
	{
		// The new page opens with its first row selected.
		selectedIndex = 0;
		stopped = false;
		loading = true;
		if (progress != null)
		{
			progress.setLabel("Loading");
		}
		// Repaints the progress bar while the load runs.
		loadingTimer = ProgressBar.startRepaintTimer(this);
		
		// pageStart below gamesLoaded means the wanted page lies behind the stream position.
		// closeInput rewinds by dropping the stream and zeroing gamesLoaded, and the null check
		// below reopens it. For example, after games 11-20, going back with pageStart 0 rewinds,
		// while going forward with pageStart 20 and gamesLoaded 20 keeps reading.
		if (pageStart < gamesLoaded)
		{
			closeInput();
		}
		else
		{
			openInput();
		}
		loadedCount = 0;
		GameFilter[] games = null;
		// Tag values are reset at every header, so a game without some tag gets "" for it.
		String white = "";
		String black = "";
		String result = "";
		String eco = "";
		String blackElo = "";
		String whiteElo = "";
		String fen = "";
		String eventDate = "";
		StringBuffer buffer = new StringBuffer(50);
		InputStream input = this.input;
		GameFilter game = null;
		games = new GameFilter[pageSize];
		try
		{
			if (input == null)
			{
				openInput();
			}
			input = this.input;
			int ch;
			// The loop stops when the load is stopped, the page is full, the stream ends, or
			// gamesLoaded goes above totalGames.
			while (!stopped && (loadedCount < pageSize) 
					&& ((ch = input.read()) != -1)
					&& (gamesLoaded <= totalGames))
			{
				char val = (char)ch;
				if (val == '\n')
				{
					String line = buffer.toString();
					if (line.startsWith("[Event "))
					{
						white = "";
						black = "";
						result = "";
						eco = "";
						blackElo = "";
						whiteElo = "";
						fen = "";
						eventDate = "";
						gamesLoaded++;
						// Headers of skipped games are counted but build no GameFilter, so their
						// tags are never stored. With pageStart 10 the first game built is number
						// 11, and pageStart then follows each new game.
						if (gamesLoaded > pageStart)
						{
							game = new GameFilter();
							// A non-empty event name is what lets the blank-line check below
							// complete the game.
							String eventName = Utils.extractQuoted(line);
							game.setEvent(eventName);							
							pageStart = gamesLoaded;
						}
					}
					else if (line.startsWith("[White "))
					{
						white = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[Black "))
					{
						black = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[Result "))
					{
						result = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[ECO "))
					{
						eco = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[WhiteElo "))
					{
						whiteElo = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[BlackElo "))
					{
						blackElo = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[FEN "))
					{
						fen = Utils.extractQuoted(line);
					}
					else if (line.startsWith("[EventDate"))
					{
						eventDate = Utils.extractQuoted(line);
					}
					// A blank line ends the tag section of the game being built.
					if (game != null && game.getEvent() != null &&
							!"".equals(game.getEvent()) && line != null &&
							line.trim().length() == 0)
					{
						game.setWhite(white);
						game.setBlack(black);
						game.setResult(result);
						game.setEco(eco);
						game.setWhiteElo(whiteElo);
						game.setBlackElo(blackElo);
						game.setFen(fen);
						// Kept as the start move number: for example, "... w - - 0 12" gives "12",
						// and a value of "0" is not used.
						if (!"".equals(fen))
						{
							// Takes the last space-separated field of the FEN. With FEN "... w - -
							// 0 12" this is "12". A value of "0" is not used.
							String moveNumber = fen
								.substring(fen.lastIndexOf(' ') + 1);
							if (!"0".equals(moveNumber))
							{
								game.setStartMoveNumber(moveNumber);
							}
						}
						game.setEventDate(eventDate);
						// Reads the movetext from the same stream, so the outer loop resumes after
						// the game's moves.
						String moves = readMoves(input);
						game.setMoves(moves);
						int moveCount = ChessBoardScreen
							.parseMoveList(moves, true);
						game.setMoveCount(moveCount);
						// The game number is the header count, which is its position in the file.
						game.setNumber(gamesLoaded);
						if (game.matches(filter))
						{
							games[loadedCount++] = game;
						}
						else
						{
							// One game failing the filter switches paging to history mode through
							// isFiltered.
							limitReached = true;
						}
						game = null;
					}
					buffer.delete(0, buffer.length());
				}
				else if (val != '\r')
				{
					buffer.append(val);
				}
				// Published at every character, so a repaint during the load shows games as they
				// arrive.
				this.games = games;
			}
			// The stream is kept for the next forward page.
			this.input = input;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// The marquee restarts and loading ends after a normal finish and after an exception.
		startTimer();
		stopLoading();	
		repaint();
	}
	
	/**
	 * Cancels any earlier timer so only one marquee runs. The new task first runs after 1500 ms
	 * and then every 3 ms.
	 */
	protected final void startTimer()
	{
		if (pageTimer != null)
		{
			pageTimer.cancel();
			pageTimer = null;
		}
		scrollOffset = 5;
		pageTimer = new Timer();
		scrollTask = new MarqueeTask(this);
		pageTimer.schedule(scrollTask, 1500, 3);
	}
	
	public final void setStopped(boolean stop)
	{
		stopped = stop;
	}

	/**
	 * Rereads the file from the start and returns the full text of the selected game, from its
	 * "[Event " line up to the next header, with '\r' dropped. It returns "" if that game is not
	 * found and null on an IOException.
	 */
	private String readVariation()
	{
		String result = null;
		try
		{
			int selectedGameNo = games[selectedIndex].getNumber();
			currentGameNo = selectedGameNo;
			closeInput();	
			int ch;
			StringBuffer buffer = new StringBuffer();
			openInput();
			boolean targetFound = false;
			StringBuffer current = new StringBuffer();
			while ((ch = input.read()) != -1)
			{
				char val = (char)ch;				
				if (val == '\n')
				{
					buffer.append(val);
					String line = buffer.toString();
					if (line.startsWith("[Event "))
					{
						if (targetFound)
						{
							break;
						}
						// gamesLoaded starts at 0 after closeInput, so game N is the header met
						// while gamesLoaded equals N-1. For N = 3 that is the third header.
						if (gamesLoaded == (selectedGameNo - 1))
						{
							targetFound = true;
						}
						gamesLoaded++;
					}
					if (targetFound)
					{
						current.append(buffer);
					}
					buffer.delete(0, buffer.length());
				}
				else if (val != '\r')
				{
					buffer.append(val);
				}
			}
			if (targetFound)
			{
				// Closing here resets gamesLoaded, so the next page load starts from the top of
				// the file.
				closeInput();
				buffer.delete(0, buffer.length());
			}
			result = current.toString();
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		return result;
	}

	protected final void closeInput()
	{
		// The position counter belongs to the stream, so it is reset even when no stream is open.
		gamesLoaded = 0;
		InputStream input = this.input;
		if (input != null)
		{
			try
			{
				input.close();
				this.input = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins lines with single spaces until a blank line and returns the trimmed result. For
	 * example, "1. e4 e5" and "2. Nf3" give "1. e4 e5 2. Nf3". It returns null if a "[Result "
	 * line comes first, and at the end of the stream any unfinished last line is added too.
	 */
	private static String readMoves(InputStream input)
	{
		String moves = "";
		StringBuffer buffer = new StringBuffer(80);
		StringBuffer intermediate = new StringBuffer(80);
		int ch;
		try
		{
			while ((ch = input.read()) != -1)
			{
				char val = (char)ch;
				if (val == '\n')
				{
					String line = buffer.toString();
					if (line.startsWith("[Result "))
					{
						return null;
					}
					if (line.length() == 0)
					{
						return moves.trim();
					}
					intermediate.append(moves);
					intermediate.append(" ");
					intermediate.append(line);
					moves = intermediate.toString();
					intermediate.delete(0, intermediate.length());
					buffer.delete(0, buffer.length());
				}
				else if (val != '\r')
				{
					buffer.append(val);
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		intermediate.append(moves);
		intermediate.append(" ");
		intermediate.append(buffer);
		moves = intermediate.toString();
		intermediate.delete(0, buffer.length());
		System.out.println("variation is " + moves);
		moves = moves.trim();
		return moves;
	}

	public final Font getListFont()
	{
		return font;
	}

	public static int getTotalGames()
	{
		return totalGames;
	}

	public final int getScrollOffset()
	{
		return scrollOffset;
	}
	
	/**
	 * Puts the selected row back at the 5-pixel left margin.
	 */
	public final void resetScroll(int scrollOffset)
	{
		this.scrollOffset = 5;
	}

	public static FileConnection getFile()
	{
		return file;
	}	
	
	protected final void keyRepeated(int keyCode)
	{
		super.keyRepeated(keyCode);
		// A held key repeats the press action only on devices that report repeat events.
		if (hasRepeatEvents())
		{
			keyPressed(keyCode);
		}
	}

	/**
	 * Three switches run in turn: number keys, game actions from getGameAction, then soft keys by
	 * absolute code. A key can match more than one of them, and the screen repaints after every
	 * key.
	 */
	protected final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_POUND:
				if (!loading)
				{
					saveAndExit();
				}
				break;
			case Canvas.KEY_NUM7:
				if (menu.isActive())
				{
					menu.setActive(false);
				}
				// The menu closes first so it is not shown behind the search screen.
				openSearch();
				break;
			case Canvas.KEY_NUM0:
				if (!loading)
				{
					detailsVisible = !detailsVisible;
				}
				break;
			case Canvas.KEY_NUM3:
				// Keys 3 and 1 page forward and back, and are ignored while a load runs.
				if (!loading)
				{
					goNextPage();
				}
				break;
			case Canvas.KEY_NUM1:
				if (!loading)
				{
					goPrevPage();
				}
				break;
			default:
				break;
		}
		switch (getGameAction(keyCode))
		{
			case Canvas.FIRE:				
				if (!loading)
				{
					// FIRE closes the details card, then either runs the highlighted menu entry or
					// opens the selected game.
					detailsVisible = false;
					if (menu.isActive())
					{
						activateMenuItem();
					}
					else
					{
						openGame();
					}
				}	
				break;
			case Canvas.RIGHT:
				// RIGHT opens a submenu only on the two entries that have one.
				if (menu.isActive() && 
					(menuIndex == Utils.indexOfString(menuItems, "Quick Filter  ")
					|| menuIndex == Utils.indexOfString(menuItems, "Go to")))
				{
					activateMenuItem();
				}
				break;
			case Canvas.UP:
				if (menu.isActive())
				{
					// While a submenu is open, currentMenu is the submenu, so the wrap uses its
					// length.
					int max = currentMenu.length;
					if (menu.isEnabled())
					{
						menuSubIndex = Utils.previousIndex(max, menuSubIndex);
					}
					else
					{
						menuIndex = Utils.previousIndex(max, menuIndex);
					}
				}
				else
				{
					scrollOffset = 5;
					int count = Utils.countGames(this.games);
					// On a page without games the selection stays on the first slot.
					if (count > 0)
					{
						selectedIndex = Utils
							.previousIndex(count, selectedIndex);
					}
				}
				break;
			case Canvas.DOWN:
				if (menu.isActive())
				{
					int max = currentMenu.length;
					if (menu.isEnabled())
					{
						menuSubIndex = Utils.nextIndex(max, menuSubIndex);
					}
					else
					{
						menuIndex = Utils.nextIndex(max, menuIndex);
					}
				}
				else
				{					
					scrollOffset = 5;
					int count = Utils.countGames(this.games);
					selectedIndex = Utils.nextIndex(count, selectedIndex);
				}
				break;
			case Canvas.LEFT:
				// LEFT closes the submenu first, and the main menu on the next press.
				if (menu.isEnabled())
				{
					closeSubMenu();
				}
				else if (menu.isActive())
				{
					hideMenu();
				}
				break;
			default:
				break;
		}
		// Soft keys, matched by absolute key code
		switch (Math.abs(keyCode))
		{
			case 8:
				if (!loading && hasActiveFilter())
				{
					clearFilters();
				}
				break;
			case 6:
				// The first press opens the main menu and pauses the marquee, and a second press
				// runs the highlighted entry.
				if (!detailsVisible && !loading)
				{
					if (menu.isActive())
					{
						activateMenuItem();
					}
					else
					{
						currentMenu = menuItems;
						menuIndex = 0;
						menu.setActive(true);
						scrollTask.paused = true;
					}
				}
				break;
			case 7:			
				// The right soft key closes the details card, the submenu or the menu, in that
				// order; otherwise it cancels a load, or returns to the board or the home screen.
				if (detailsVisible)
				{
					detailsVisible = !detailsVisible;
				}
				else if (menu.isActive())
				{
					if (menu.isEnabled())
					{
						closeSubMenu();
					}
					else
					{
						hideMenu();
					}
				}
				else
				{
					if (loading)
					{
						stopLoading();
					}
					else
					{
						scrollTask.paused = true;
						// If a chess board is open, show it
						if (board != null)
						{
							app.getDisplay().setCurrent(board);
						}
						else
						{
							goHome();
						}
					}
				}
				break;
			default:
				break;
		}
		repaint();
	}

	private void saveAndExit()
	{
		closeFile(file);
		// Saves the opened-game list and the total before the application exits.
		saveFilterState(app.getFiles(), gameIds, totalGames, app.getSelectedIndex());
		app.exitApp();
	}

	private void hideMenu()
	{
		menu.setActive(false);
		scrollTask.paused = false;
	}

	/**
	 * Closes the connection only if it is open, so a second call does nothing.
	 */
	protected static void closeFile(FileConnection file)
	{
		// Close the file connection
		if (file != null && file.isOpen()) 
		{
			try
			{
				file.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * In filtered mode, page start numbers can't be computed, so the first game number of each
	 * page is popped from pageHistory. Subtracting 1 makes that game the first one loaded again.
	 */
	private void goPrevPage()
	{
		// An empty page has no first game; then only the page history leads back.
		int startNo = games[0] == null ? 0 : games[0].getNumber();
		if (isFiltered())
		{
			if (historyCount > 0)
			{
				// For example, with history [1, 12] and a count of 2, 12 is popped and pageStart
				// 11 reloads the page that starts at game 12.
				pageStart = pageHistory[--historyCount] - 1;
			}
			else if (startNo > 1)
			{
				pageStart = 0;
			}
			// Filtered loads may scan the whole file, so the progress target is the total.
			currentGameNo = totalGames;
			loadPage();
		}
		else if (startNo > 1)
		{
			// Without a filter, the start is computed: with pageSize 10 and a first game of 21,
			// pageStart becomes 10 and the page shows games 11 to 20.
			currentGameNo = pageStart;
			pageStart = startNo - pageSize - 1;
			if (pageStart < 0)
			{
				pageStart = 0;
			}
			loadPage();
		}
	}

	private void goNextPage()
	{
		boolean filtered = isFiltered();
		if (filtered)
		{
			// pageHistory grows by 25 slots when full and keeps the earlier entries. The first
			// game number of the current page is recorded before moving on.
			int[] temp = pageHistory;
			int historyMax = temp.length;
			if (historyCount >= historyMax)
			{
				pageHistory = new int[historyMax + 25];
				for (int i = 0; i < historyMax; i++)
				{
					pageHistory[i] = temp[i];
				}
			}
			GameFilter currentGame = games[0];
			if (currentGame != null)
			{
				pageHistory[historyCount] = currentGame.getNumber();
			}
		}
		if (!loading)
		{
			// Loads only while games remain unread and the file has more than one page. With 8
			// games and a pageSize of 10, nothing loads.
			if (gamesLoaded < totalGames && totalGames > pageSize)
			{
				if (filtered)
				{
					currentGameNo = totalGames;
				}
				else
				{
					// For example, pageStart 10 with a pageSize of 10 gives a progress target of
					// 20.
					currentGameNo = pageStart + pageSize;
				}
				historyCount++;
				loadPage();				
			}
			if (scrollTask != null && scrollTask.paused)
			{
				scrollTask.paused = false;
			}
		}
	}

	private boolean isFiltered()
	{
		return hasActiveFilter() || limitReached;
	}

	/**
	 * On "Quick Filter  " or "Go to" the first activation opens the submenu; while a submenu is
	 * open, its highlighted entry is handled.
	 */
	private void activateMenuItem()
	{
		if (!menu.isEnabled() && "Quick Filter  ".equals(currentMenu[menuIndex]))
		{
			showSubMenu(Utils.QUICK_FILTERS);
		}
		else if (!menu.isEnabled() && "Go to".equals(currentMenu[menuIndex]))
		{
			showSubMenu(Utils.PAGE_NAV_ITEMS);
		}
		else
		{
			if (menu.isEnabled())
			{
				handleMenuItem(currentMenu[menuSubIndex]);
			}
			else
			{
				handleMenuItem(currentMenu[menuIndex]);
			}
		}
	}

	private void loadPage()
	{
		scrollOffset = 5;
		// Set before the thread starts, so that a key pressed again at once finds the load running.
		loading = true;
		LoadThread thread = new LoadThread(this);
		thread.start();
	}

	private void closeSubMenu()
	{
		menu.setEnabled(false);
		currentMenu = menuItems;
	}

	private void showSubMenu(String[] items)
	{
		currentMenu = items;
		menu.setEnabled(true);
		menuSubIndex = 0;
	}

	private void openSearch()
	{
		// The first load makes the scroll task when it ends.
		if (scrollTask != null)
		{
			scrollTask.paused = true;
		}
		AdvancedSearchScreen advancedSearch = new AdvancedSearchScreen(this);
		app.getDisplay().setCurrent(advancedSearch);
	}

	protected final void showCopyDialog(TitledCanvas returnTo)
	{
		// Copies the selected game by rereading it, in a TextBox whose maximum size is the text
		// length, so the phone's own copy function can be used.
		String buffer = readVariation();
		TextBox box = new TextBox("Use phone's Copy feature", buffer, buffer.length(), TextField.ANY);
		app.getDisplay().setCurrent(box);
		box.addCommand(Utils.CANCEL_COMMAND);
		box.setCommandListener(new BackListener(this, returnTo, box));
	}

	/**
	 * Stores "FIL" plus the path, "GMS" plus the joined game numbers, and "TOT" plus the total,
	 * which loadGameInfo parses. lastId stays -1 when the lookup throws, and the store is closed
	 * even when there are no files.
	 */
	protected static void saveFilterState(Vector files, int[] filled, int total, 
			int activeIndex)
	{
		int files_size = files.size();
		RmsStore store = new RmsStore();
		if (files_size > 0)
		{
			String entry = (String)files.elementAt(activeIndex);
			StringBuffer sb = new StringBuffer();
			sb.append("FIL");
			sb.append(entry);
			sb.append("GMS");
			sb.append(Utils.joinIntList(filled));
			sb.append("TOT");
			sb.append(total);
			int lastId = -1;			
			try
			{
				lastId = store.lastRecordId("FIL" + entry);
			}
			catch (RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			store.saveRecord(sb.toString(), lastId);
		}
		store.close();
	}

	protected final void handleMenuItem(String choice)
	{
		// Menus are closed first so the chosen action runs with no menu shown.
		hideMenu();
		menu.setEnabled(false);
		if ("Load Game".equals(choice))
		{
			openGame();
		}
		else if ("Home".equals(choice))
		{
			goHome();
		}
		else if ("Adv. Search".equals(choice))
		{
			openSearch();
		}
		else if ("My Repertoire".equals(choice))
		{
			String repertoire = SettingsForm.repertoire;
			if (repertoire == null || "".equals(repertoire))
			{
				Alert alert = new Alert("Repertoire not set",
						"Please set repertoire in Settings", null, AlertType.INFO);
				app.getDisplay().setCurrent(alert);
			}
			else
			{
				// Each quick filter toggles its bit, updates the criteria from the bit's new
				// state, and reloads from the first page through applyFilter.
				toggleFilterFlag((byte) 1);
				boolean enabled = hasFilterFlag((byte) 1);
				filter.setSearchRepertoire(enabled);
				applyFilter(filter);
			}
		}
		else if ("Player >=2700".equals(choice))
		{
			toggleFilterFlag((byte) 2);
			boolean enabled = hasFilterFlag((byte) 2);
			if (enabled)
			{
				filter.setWhiteElo("2700");
				filter.setBlackElo("2700");
			}
			else
			{
				filter.setWhiteElo("");
				filter.setBlackElo("");
			}
			applyFilter(filter);
		}
		else if ("Wins <=15 Moves".equals(choice))
		{
			toggleFilterFlag((byte) 4);
			boolean enabled = hasFilterFlag((byte) 4);
			if (enabled)
			{
				// A maximum of 0 is what turns the move limit off.
				filter.setMaxMoves(15);
			}
			else
			{
				filter.setMaxMoves(0);
			}
			// Flags 4 and 8 share one wins-only switch on the criteria. It is changed only when the
			// other flag is off, so turning one off leaves it on while the other is still set.
			if (!hasFilterFlag((byte) 8))
			{
				filter.setWinsOnly(hasFilterFlag((byte) 4));
			}
			applyFilter(filter);
		}
		else if ("Wins only".equals(choice))
		{
			toggleFilterFlag((byte) 8);
			if (!hasFilterFlag((byte) 4))
			{
				filter.setWinsOnly(hasFilterFlag((byte) 8));
			}
			applyFilter(filter);			
		}
		else if ("Clear All".equals(choice))
		{
			clearFilters();
		}
		else if ("First Page".equals(choice))
		{
			pageStart = 0;
			currentGameNo = totalGames;
			loadPage();
		}
		else if ("Prev. Page".equals(choice))
		{
			goPrevPage();
		}
		else if ("Next Page".equals(choice))
		{
			goNextPage();
		}
		else if ("Last Page".equals(choice))
		{
			if (isFiltered())
			{
				Alert alert = new Alert("Sorry",
						"Not possible when games are filtered", null, AlertType.INFO);
				app.getDisplay().setCurrent(alert);
				return;
			}
			if (gamesLoaded != totalGames)
			{
				if (totalGames > pageSize)
				{
					// For example, with 95 games and a pageSize of 10, pageStart 85 shows games 86
					// to 95. Nothing loads when gamesLoaded already equals the total.
					pageStart = totalGames - pageSize;
				}
				else
				{
					// All games fit on one page, which is then the last.
					pageStart = 0;
				}
				currentGameNo = totalGames;
				loadPage();
			}
		}
		else if ("Enter Game No".equals(choice))
		{
			if (isFiltered())
			{
				Alert alert = new Alert("Sorry",
						"Not possible when games are filtered", null, AlertType.INFO);
				app.getDisplay().setCurrent(alert);
				return;
			}
			TextBox box = new TextBox("Enter Game No.", "", 10, TextField.NUMERIC);
			app.getDisplay().setCurrent(box);
			box.addCommand(Utils.OK_COMMAND);
			// The typed number is handled by PageNumberListener.
			box.setCommandListener(new PageNumberListener(this, box));
		}
		else if ("Copy Game".equals(choice) && games[selectedIndex] != null)
		{
			// Copying reuses the loading state, so keys are blocked and the progress bar shows
			// "Copying" while ScreenInitThread runs.
			loading = true;
			progress.setLabel("Copying");
			loadingTimer = ProgressBar.startRepaintTimer(this);
			ScreenInitThread thread = new ScreenInitThread(this);
			thread.start();
		}
		else if ("Game Details".equals(choice))
		{
			detailsVisible = !detailsVisible;			
		}
		else if ("Exit".equals(choice))
		{
			saveAndExit();
		}
	}

	private void toggleFilterFlag(byte flag)
	{
		// XOR flips one bit. For example, flags 6 toggled by 2 become 4.
		filterFlags = (byte)(filterFlags ^ flag);
	}

	protected final boolean hasFilterFlag(byte flag)
	{
		return (filterFlags & flag) == flag;
	}

	private void clearFilters()
	{
		// Clearing limitReached brings back computed paging.
		limitReached = false;
		filter = new SearchCriteria();
		filterFlags = 0;
		applyFilter(filter);
	}

	private boolean hasActiveFilter()
	{
		return filterFlags > 0;
	}

	/**
	 * Starts again from the first page with empty history and reloads on a ReloadThread. It
	 * expects scrollTask to exist, which startTimer creates when a load ends.
	 */
	private void applyFilter(SearchCriteria newFilter)
	{
		currentGameNo = totalGames;
		pageStart = 0;
		pageHistory = new int[25];
		historyCount = 0;
		scrollTask.paused = true;
		filter = newFilter;
		ReloadThread thread = new ReloadThread(this);
		thread.start();
	}

	private void goHome()
	{
		// The marquee stops with the screen; the board and the search screen start it again when
		// they show the list.
		if (pageTimer != null)
		{
			pageTimer.cancel();
			pageTimer = null;
		}
		// State is saved before it is cleared. totalGames is static and set to 0, so the next list
		// screen counts or restores its own total.
		saveFilterState(app.getFiles(), gameIds, totalGames, app.getSelectedIndex());
		games = null;
		totalGames = 0;
		gameIds = null;
		closeInput();
		app.getDisplay().setCurrent(app);
	}

	private void openGame()
	{	
		// The marquee stops while another screen is shown.
		if (pageTimer != null)
		{
			pageTimer.cancel();
			pageTimer = null;
		}

		GameFilter selected = games[selectedIndex];
		// A page without games has none to open.
		if (selected == null)
		{
			return;
		}
		// Shows the open board again if it already holds this game, instead of building a new one.
		if (board != null && board.getGameIndex() == selected.getNumber())
		{
			app.getDisplay().setCurrent(board);
			return;
		}
		int number = games[selectedIndex].getNumber();
		int[] array = gameIds;
		int l = array.length;
		// gameIds is used as a ring. When all slots are full, the next new number overwrites slot
		// 0, and a number already present anywhere is not added again.
		if (gameIdCount >= l)
		{
			gameIdCount = 0;
		}
		boolean found = false;
		for (int i = 0; i < l; i++)
		{
			if (array[i] == number)
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			array[gameIdCount++] = number;
		}
		ChessBoardScreen screen = new ChessBoardScreen(selected, this);
		app.getDisplay().setCurrent(screen);
	}

	/**
	 * Moves within the current page only, and then opens the game. Nothing happens at the first
	 * row.
	 */
	protected final void selectPrevGame()
	{
		if (selectedIndex > 0)
		{
			selectedIndex--;
			openGame();
		}
	}

	/**
	 * Nothing happens at the last filled row of the page, and no new page is loaded.
	 */
	protected final void selectNextGame()
	{
		int index = selectedIndex;
		if (index < Utils.countGames(games) - 1)
		{
			selectedIndex++;
			openGame();
		}
	}

	public final PgnBrowserScreen getMidlet()
	{
		return app;
	}

	public final void setBoardScreen(ChessBoardScreen board)
	{
		this.board = board;
	}

	public final int getGamesLoaded()
	{
		return gamesLoaded;
	}

	public final int getLoadedCount()
	{
		return loadedCount;
	}

	private void stopLoading()
	{
		if (loadingTimer != null)
		{
			loadingTimer.cancel();
		}
		loadingTimer = null;
		loading = false;
		// Setting stopped makes a running load loop exit at its next character.
		stopped = true;
	}

	public final void setCurrentGameNo(int currentGameNoInRange)
	{
		this.currentGameNo = currentGameNoInRange;
	}

	/**
	 * Returns the progress target widened to double.
	 */
	public final double getCurrentGameNoD()
	{
		return currentGameNo;
	}

	public final void resetPageStart(int pageStart)
	{
		this.pageStart = 0;
	}

	public final void setFilterState(SearchCriteria filterState)
	{
		this.filter = filterState;
	}

	public static long getBytesRead()
	{
		return bytesRead;
	}

	public static void resetSelection(int selectedIndex)
	{
		GameListScreen.selectedIndex = 0;
	}

	public static int getSelectedIndex()
	{
		return selectedIndex;
	}

	public final GameFilter[] getGames()
	{
		return games;
	}

	/**
	 * Turns on only the repertoire bit, clearing any other quick filter.
	 */
	public final void setFilterFlagsOne(byte byte1)
	{
		this.filterFlags = 1;
	}

	public static int getPageSize()
	{
		return pageSize;
	}

	public final void setPageHistory(int[] pageHistory)
	{
		this.pageHistory = pageHistory;
	}

	public final void resetHistoryCount(int historyCount)
	{
		this.historyCount = 0;
	}

	/**
	 * Static accessors that let other classes read and set this screen's private paging and
	 * loading state. Each setter returns the value it assigned.
	 */
	static int setPageStart(GameListScreen screen, int pageStart)
	{
		return screen.pageStart = pageStart;
	}

	static int setCurrentGame(GameListScreen screen, int currentGameNo)
	{
		return screen.currentGameNo = currentGameNo;
	}

	static int getPageStartOf(GameListScreen screen)
	{
		return screen.pageStart;
	}

	static void callLoadPage(GameListScreen screen)
	{
		screen.loadPage();
	}

	static PgnBrowserScreen getAppOf(GameListScreen screen)
	{
		return screen.app;
	}

	static boolean clearLoadingFlag(GameListScreen screen, boolean loading)
	{
		return screen.loading = loading;
	}

	static Timer getLoadingTimerOf(GameListScreen screen)
	{
		return screen.loadingTimer;
	}
}
