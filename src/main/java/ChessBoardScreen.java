import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Chessboard screen
 * 
 */
final class ChessBoardScreen extends TitledCanvas {
	
	private String[] squareNames;
	
	private GameFilter gameInfo;
	
	private GameListScreen navigator;
	
	private PopupMenu menu;
	
	private Timer timer;	// repaints the copy progress
	
	private ProgressBar statusBar;	// copying 	
	
	private int gameIndex;		
	
	private int menuIndex;
	
	private int subMenuIndex;
	
	private String[] currentMenu;	
			
	private int squareSize;
	
	private byte[] board = new byte[64];
	
	/**
	 * from row
	 */
	private int fromRow;
	
	/**
	 * from column
	 */
	private int fromCol;
	
	/**
	 * to row
	 */
	private int toRow;
	
	/**
	 * to column
	 */
	private int toCol;
	
	/**
	 * target row	
	 */
	private int targetRow;
	
	/**
	 * target column	
	 */
	private int targetCol;
	
	
	/**
	 * bottom player is white/black ("White"/"Black")
	 */
	private String playerColor;
	
	/**
	 * side to move, "Black"/"White"
	 */
	private String sideToMove;
	
	/**
	 * message shown at the top of the board
	 */
	private String statusMessage;
	
	/**
	 * bit flags for ChessBoardScreen status
	 */
	private static byte flags = 0;
		
	 	
	private int moveIndex;
    
    // en passant square as row and column digits; empty when there is none
    private String enPassantSquare = "";
    
    private static final byte COPYING     = 0x10;
    private static final byte SHOW_DETAIL = 0x08;
    private static final byte FLIPPED = 0x02;    
	private static final byte CASTLING = 0x04;
	private static final byte OVERWRITE = 0x01; //overwrite killed capture
	private static final byte ENPASSANT = 0x20; //for storing enpassant square position	 	
      
    
    /**
     * white piece images, cut from the top row of the piece sheet
     */    
    private static Image[] whitePieceImages = null;
    
    /**
     * black piece images, cut from the second row of the piece sheet
     */
    private static Image[] blackPieceImages = null;
    
    // Game detail popup menu items
    private static final String[] gameMenuItems = {"Mark Favorite", "Copy", 
													"Game Details", "Prev. Game", 
													"Next Game", "Games"};
   
    /**
     * key hints for the items of gameMenuItems, in the same order
     */	
    private static final String[] menuHints = {"[*]", "", "[0]", "[1]",
														"[3]", ""};

    // Copy submenu
	private static final String[] copyMenuItems = {"Copy Game", "Copy Position"};    
	
	/**
	 * String for piece order
	 */
	private static final char[] pieceLetters = {'P', 'N', 'B', 'R', 'Q', 'K'};	
	
	 /**
     * Pieces on Board. Notation = [(Colour # 10)+pieceNo]. Example:
     * a white king is 16.
     */
    // Pawn -> P -> 1; Knight -> N -> 2; Bishop -> B -> 3; Rook -> R -> 4;
    // Queen -> Q -> 5; King -> K -> 6
    private static final byte PAWN = 1;
    private static final byte KNIGHT = 2;
    private static final byte BISHOP = 3;
    private static final byte ROOK = 4;
    private static final byte QUEEN = 5;
    private static final byte KING = 6;
    private static final byte WHITE = 10;
    private static final byte BLACK = 20;
    private static final byte EMPTY = 0;	
	
	/**
	 *   Formatted String for each move 
	 *   Length == number of moves
	 *  
	 *  Contains data to undo move
	 */
	private static String[] moveNotations; 
	
	/**
	 * Strings for storing the games moves 
	 * Full game
	 */
	private static Vector moveList;
	
	@Override
	protected final void paint(final Graphics g) {   		 
		setLeftText("Options");
		setRightText("Games");
		
		super.paint(g);
		
		g.setColor(255, 0, 0);
		
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if ((row + col) % 2 == 0) {
					g.setColor(Utils.GRADIENT_LIGHT[0]);
				} else {
					g.setColor(Utils.GRADIENT_DARK[0]);
				}
				
				g.fillRect(col * squareSize, row * squareSize, squareSize, squareSize);
			}		
		}	
				
		for (int row = 0; row < 8; row++) {			
			for (int col = 0; col < 8; col++) {
				// Board squares are (row << 3) + col, row 0 at the top of the screen. Each value
				// is colour*10 + piece, so % 10 gives the piece (1..6) and / WHITE gives 1 for
				// white, 2 for black, 0 for an empty square.
				int piece = board[(row << 3) + col] % 10;
				
				// An empty square gives 0 here, so neither branch draws and whitePieceImages[piece -
				// 1] is never reached with piece 0.
				if ((board[(row << 3) + col] / WHITE) == 1 ) { 
					g.drawImage(whitePieceImages[piece - 1],col * squareSize, row * squareSize, 0);			
				} else if ((board[(row << 3) + col] / WHITE) == 2 ) { 
					g.drawImage(blackPieceImages[piece - 1],col * squareSize, row * squareSize, 0);
				}
			}
		}	
		
		g.setColor(255, 0, 0);

		int midSquare = squareSize / 2;

		// draw line from src to dest
		if (fromRow != toRow || fromCol != toCol) {
			// The line joins the centres of the from and to squares: with squareSize 20, column 4
			// gives 20*5 - 10 = 90.
			g.drawLine(squareSize * (fromCol + 1) - midSquare,
					squareSize * (fromRow + 1) - midSquare, squareSize * (toCol + 1) -
					midSquare, squareSize * (toRow + 1)- midSquare);
		}
		
		int y = squareSize * 8; 
		
		g.setColor(0);
		
		// Text lines start just below the board and are drawn only while they stay above the soft
		// key bar.
		if (y < (height - barHeight)) {
			g.drawString(gameInfo.getWhite() + "-" + gameInfo.getBlack() + " " + 
							gameInfo.getResult(), 5, y, Graphics.TOP | Graphics.LEFT);   
		}
		y += lineHeight;				
		
		
		if (y < (height - barHeight)) {
			String eco  = "";
			
			if ((gameInfo.getEco() != null) && (gameInfo.getEco().length() > 0)) {
				eco = gameInfo.getEco() + " ";
			} 
			g.drawString(eco + gameInfo.getEvent(), 5, y, Graphics.TOP | Graphics.LEFT);   
		}
		
		
		//current game status (watch how many moves and who moved last)
		if (moveList != null && moveIndex <= moveList.size() && moveIndex > 0) {		
			int moveNo = 0;
			if ("White".equals(playerColor)) {
				// The move number counts from the game's starting number. With White at the
				// bottom, moveIndex 3 gives ceil(1.5) + start - 1, which is start + 1. With
				// Black at the bottom, floor(1.5) + start is also start + 1. Integer.parseInt
				// throws if getStartMoveNumber is not a number.
				moveNo = Utils.ceilToInt((moveIndex/2.0)) + 
							Integer.parseInt(gameInfo.getStartMoveNumber()) - 1;
			} else {
				moveNo = (int) Utils.floorToLong(moveIndex/2.0) + 
							Integer.parseInt(gameInfo.getStartMoveNumber());
			}
			String moveNotation;
			
			// sideToMove has already been toggled after the last move, so "White" to move means
			// Black just played, which takes the "n..." form.
			if ("White".equals(sideToMove)) {
				moveNotation = moveNo + "...";
			} else {
				moveNotation = moveNo + ".";
			}
			
			g.setColor(0xFAFA);
			g.drawString(moveNotation + (String) moveList.elementAt(moveIndex-1), 
					width / 2, height-5, Graphics.BASELINE | Graphics.HCENTER);    		
		}
		
		
        if (statusMessage != null && statusMessage.length() > 0) {
        	int x = 2;
	        int y1 = 3;
	       
	        g.setColor(255, 0, 0);
	        int left = (width - x)/2 + 5; 
	        
	        g.drawString(statusMessage, left, y1, Graphics.TOP | Graphics.LEFT);          
        }     
        
        // The bar is drawn over the board while a copy thread runs. COPYING is cleared from
        // outside through clearCopyingFlag.
        if (isFlagSet(COPYING))  {    	
    		statusBar.drawProgress(g, navigator.getGamesLoaded(), 
    						navigator.getCurrentGameNoD(), width, height);
    	} 
        
		// Details mode paints the title bar again with the "Close" soft key and draws the game
		// card on top of the board.
		if (isFlagSet(SHOW_DETAIL)) {
			setRightText("Close");
			setLeftText("");			
			
			super.paint(g);									
			
			navigator.drawGameCard(g, gameInfo);
		} else {     		
	        if (menu.isActive()) {
	    		menu.drawMenu(g, gameMenuItems,  menuIndex, width, height);
	    		
	    		// menu.isEnabled() means the Copy submenu is open. Its items are drawn over the
	    		// main menu entry.
	    		if (menu.isEnabled() && "Copy".equals(gameMenuItems[menuIndex])) {
	    			menu.showMenu(g, copyMenuItems, subMenuIndex);
	    		}
	    		
	    		// menuHints is indexed by menuIndex, so it must stay the same length and
	    		// order as gameMenuItems.
	    		String title = menuHints[menuIndex];
	    		if (!"".equals(title)) {	    		
	    			PopupMenu.drawHeader(g, width, height, title);
	    		} 
	    	}
		}
	}	
	
	
	public ChessBoardScreen() {}
	
	/**
	 * Constructor.
	 * 
	 * @param info - Selected game
	 * @param navigator - game list, used to step between games
	 */
	public ChessBoardScreen(final GameFilter info, final GameListScreen navigator) {
		super("", "Options", "Games");
        
        gameInfo = info;
        
        this.navigator = navigator;      
        
        gameIndex = info.getNumber();       
        
        menu = new PopupMenu();
        
        statusBar = new ProgressBar();
        
        squareSize = Utils.SQUARE_SIZES[PgnBrowserScreen.getSquareSizeIndex()];
       
        loadPieceImages();        
        
        // Default = White
        playerColor = "White";
        
        // flags is static and shared by every instance. Clearing FLIPPED here resets the
        // orientation a previous board screen may have left flipped.
        clearFlag(FLIPPED);
        
        moveIndex = 0;        
        
        // squareNames must exist before parseMoveList and the FEN setup, because moves are matched
        // against these names.
        buildSquareNames();
        
        String moveText = info.getMoves();
        
        parseMoveList(moveText, false);
        
        
        // This parses only the placement field of a FEN plus the side letter after the first
        // space. Ranks run top to bottom from row 0. Digits skip empty squares, and lowercase
        // letters are black pieces. A string ending in a space would make chars[i+1] throw.
        if (gameInfo.getFen() != null && !"".equals(gameInfo.getFen())) {     
            String fen = gameInfo.getFen();
        
	    	char[] chars = fen.toCharArray();
	    	
	    	int squareNo = 0;
	    	int row = 0;
	    	for (int i = 0; i < chars.length; i++) {
	    		char ch = chars[i];
	    		
	    		if (ch==' ') {    			
	    			if (chars[i+1] == 'b') {
	    				playerColor = "Black";
	    			} else if (chars[i+1] == 'w') {
	    				playerColor = "White";
	    			}
	    			break;
	    		}		   		
	    		
	    		// '/' is not a digit and pieceCode returns -1 for it, so it only moves to the next
	    		// row and puts nothing on the board.
	    		if (ch == '/') {
	    			squareNo = 0;
	    			row++;
	    		}
	    		if (!Utils.isDigitChar(ch)) {
	    			int value = pieceCode(ch);	    			
	    			
	    			if (value != -1) {
	    				if (Character.isLowerCase(ch)) {
	    					board[ (row << 3) + squareNo] = (byte) (BLACK + value);
	    				} else {
	    					board[ (row << 3)  + squareNo] = (byte) (WHITE + value);
	    				}
	    								
	    				squareNo++;
	    			}	    
	    		} else {
	    			squareNo += Character.digit(ch, 10);
	    		}     		    		
	    	}		  
	    	
	    	// If Black is to move in the FEN, the board is turned so Black is at the bottom.
	    	// flipBoard toggles FLIPPED and rebuilds the names, and the call after it does
	    	// that again.
	    	if ("Black".equals(playerColor)) {
	    		flipBoard();
	    	}		
	    	
	    	buildSquareNames();
        } else {    	
			board = new byte[] {ROOK+BLACK, KNIGHT+BLACK, BISHOP+BLACK, QUEEN+BLACK, KING+BLACK, BISHOP+BLACK, KNIGHT+BLACK, ROOK+BLACK, 
						PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, PAWN+BLACK, 
						EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
						EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
						EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
						EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
						PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, PAWN+WHITE, 
						ROOK+WHITE, KNIGHT+WHITE, BISHOP+WHITE, QUEEN+WHITE, KING+WHITE, BISHOP+WHITE, KNIGHT+WHITE, ROOK+WHITE};
        }
        // The side at the bottom is also taken as the side to move first.
        sideToMove = playerColor;   
	}	
	
	/**
	 * Store squarenames (board notation) in array	 
	 */
	private void buildSquareNames() {
		squareNames = new String[64];
		
    	// In the unflipped view row 0 is rank 8 and col 0 is file a. In the flipped view row 0 is
    	// rank 1 and col 0 is file h. Move matching and the undo records depend on these names.
    	if (!isFlagSet(FLIPPED)) {    		
    		int rowNo = 8;
    		for (int row = 0; row < 8; row++) {
    			int squareNo = 0;
    			for (int col = 'a'; col < 'i'; col++) {
    				squareNames[ (row << 3) + squareNo] = (char) col + "" + rowNo;    				
    				squareNo++;
    			} 
    			
    			rowNo--;
    		}  
    	} else {    		
    		int rowNo = 1;
    		for (int row = 0; row < 8; row++) {
    			int squareNo = 0;
    			for (int col = 'h'; col >= 'a'; col--) {    				
    				squareNames[ (row << 3) + squareNo] = (char) col + "" + rowNo;    				
    				squareNo++;
    			}  
    			
    			rowNo++;
    		}
    	} 	    	 	    	    
	}
	
	
	/**
	 * Create array of Strings new Vector containing moves if countOnly 
	 * is false, else return a count.
	 * 
	 * @param moveText
	 *            list of chess moves in algebraic notation
	 * 
	 */
	protected static int parseMoveList(final String moveText, boolean countOnly) {
		int moveCount = 0;
		
		if (moveText != null) {	
			int lastIndex = 0;
			
	        boolean comment = false;		
	        boolean prevIsBracket = false;		
	        int depth = 0;
			// Tokens are cut at single spaces. The text after the last space is added separately
			// below.
			int index = moveText.indexOf(' ');
	        String token;
			
	        if (!countOnly) {
	        	moveList = new Vector();
	        }
			
			
	        while (index >= 0) {		
	        	token = moveText.substring(lastIndex, moveText.indexOf(' ', lastIndex));
	        	

				// Tags starting with '[' are skipped. Comments in braces and variations in
				// brackets are tracked so their tokens are left out.
				if (token.length() > 0 && '[' != token.charAt(0)) {
					
					if ('{' == token.charAt(0)) {	
						comment = true;
					}
					if ('(' == token.charAt(0) && comment == false) {
						depth++;
					}

					if (token.indexOf('}') >= 0 ) { 
						comment = false;		
						prevIsBracket = true;
					}

					// Each trailing ')' closes one level, so "e5))" lowers depth by 2.
					if (')' == token.charAt(token.length() - 1) && comment == false) {
						depth--;
						prevIsBracket = true;
						if (token.length() >= 2) {
							for (int j = token.length() - 2; j >= 0; j--) {
							    if (')' == token.charAt(j)) {
							    	depth--;		                          
				              	} else {
				                  break;
				              	}
				            }
						}
					}
					// skip variations and comments
					if (depth == 0 && comment == false) {
						// get rid of full stops and nag symbols, only
						// really want to see moves
						String moveToken = token;
						// Tokens that start with a digit (move numbers, results) or '$' (NAGs) are
						// dropped. So is the token right after a closing '}' or ')', because
						// prevIsBracket is still set for it.
						if 	(   (token.length() > 0 && !Character.isDigit(moveToken.charAt(0)) 
								&&  '$' != moveToken.charAt(0)) && !prevIsBracket) {
							
							if (countOnly) {
								moveCount++;
							} else {
								moveList.addElement(token);
							}
						}
					}		                    
				}    
				// This reset runs after the check above, so prevIsBracket only affects the token
				// that sets it.
				prevIsBracket = false;		
				lastIndex += token.length() + 1;	  
				index = moveText.indexOf(' ', lastIndex);
			}

			if (countOnly) {
				// The count is in full moves: 5 half-moves give ceil(2.5) = 3.
				moveCount = Utils.ceilToInt(moveCount/2.0);
			}
			
			// The last token, usually the result, is always added when it is not empty.
			String result = moveText.substring(lastIndex);
			if (!"".equals(result) && !countOnly) {					
				moveList.addElement(result);			
			} 
			
			if (!countOnly) {				
				// moveNotations holds one undo record for each entry in moveList and is refilled
				// as moves are played.
				moveNotations = new String[moveList.size()];
			}
		}
		return moveCount;
	}	
	
	
	
	/**
	 * Load and split piece icons
	 */	
	private void loadPieceImages() {
		try {				
			// The images are static and cut only once. Later screens reuse them even if squareSize
			// changes.
			if (whitePieceImages == null || blackPieceImages == null) {				
				// The sheet has one row of six pieces per colour, in the order P N B R Q K, with
				// each cell squareSize pixels wide.
				Image sheet = Utils.loadImage("/pieces" + squareSize + ".png");

				whitePieceImages = new Image[6];
				blackPieceImages = new Image[6];

				for (int i = 0; i < 6; i++) {
					whitePieceImages[i] = Image.createImage(sheet, i * squareSize, 0, 
											squareSize, squareSize, Sprite.TRANS_NONE);
					blackPieceImages[i] = Image.createImage(sheet, i * squareSize, 
											squareSize, squareSize, squareSize, 
											Sprite.TRANS_NONE);
				} 
			} else {
				System.out.println("reusing images");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rotate the board by 180 degrees
	 */
	private void flipBoard() {	
	
	byte[] tmpBoard = new byte[64];	
        
        int j = 0;
        for (int i=7;i>=0;i--) {
            int k = 0;
            for (int l=7;l>=0;l--) {
               tmpBoard[(j<<3)+k] = board[(i<<3)+l];
               k++;
            }
            j++;
        }
        
        board = tmpBoard;      
        // Rotating the board swaps the view flag and the square names, so each name still points
        // at the same physical square.
        toggleFlag(FLIPPED);
        buildSquareNames();
        
        // The last-move line is mirrored so it stays on the same squares after the turn.
        fromRow = 7 - fromRow;
        fromCol = 7 - fromCol;
        toRow = 7 - toRow;
        toCol = 7 - toCol;
    }	 	
   
    /**
     * Toggle a flag (bit can be flipped on or off).
     * 
     * @param mask bit field of flag
     */
    private static void toggleFlag(final byte mask) {
        flags ^= mask;
    }
    
    
    /**
     * Clear a flag.
     * 
     * @param mask bit field of flag
     */
    private static void clearFlag(final byte mask) {
        flags &= ~mask;
    }

    /**
     * Set a flag.
     * 
     * @param mask bit field of flag
     */
    private static void setFlag(final byte mask) {
        flags |= mask;
    }

    
    /**
     * Check if flag is set
     * 
     * @param mask flag to check
     * @return true/false
     */
     private static boolean isFlagSet(final byte mask) {
         // This is true only when every bit in mask is set.
         return ((flags & mask) == mask);
     }

	/**
	 * Handle repeated keys like key presses
	 *
	 */
	protected final void keyRepeated(final int keyCode) {    	
		super.keyRepeated(keyCode);
		
		// keyPressed is called again for held keys only on devices that send repeat events.
		if (hasRepeatEvents()) {
			keyPressed(keyCode);
		}    	
	}	
	
	
	/**
	 * keypress actions
	 */
	protected final void keyPressed(final int keyCode) {
		// number keys
        switch (keyCode) {	        	
	        case Canvas.KEY_STAR:
	        	showDemoAlert();
				break;
	        case Canvas.KEY_NUM0:
	        	toggleFlag(SHOW_DETAIL);
	        	break;
	        case Canvas.KEY_NUM1:
	        	navigator.selectPrevGame();
	        	break;	        	
	        case Canvas.KEY_NUM3:
	        	navigator.selectNextGame();
	        	break;
			case Canvas.KEY_NUM5:
				flipBoard();
				break;				
				
		}
        
        
        // key code independent of device
        switch (getGameAction(keyCode)) {
        	case Canvas.UP:
        		if (menu.isActive()) { // select menu item above / scroll
        			if (menu.isEnabled()) {
        				subMenuIndex = Utils.previousIndex(currentMenu.length, subMenuIndex);
        			} else {
        				menuIndex = Utils.previousIndex(currentMenu.length, menuIndex);
        			}
        		} else if (isFlagSet(SHOW_DETAIL)) { 
	        		navigator.selectPrevGame();
	        	}
        		break;
        	case Canvas.LEFT:
        		if (!isFlagSet(SHOW_DETAIL)) {
        			if (menu.isEnabled()) {
        				closeSubMenu();
        			} else if (menu.isActive()) {
        				menuIndex = 0;
        				menu.setActive(false);
        			} else {
        		
		        		if (moveNotations == null || moveIndex <= 0) {
	        				break;
	        			}
        		
		        		// Undo: take back the record of the previous move and restore the squares
		        		// it saved. sideToMove flips back first.
		        		String move = moveNotations[--moveIndex];
	        			sideToMove = ("White".equals(sideToMove)) ? "Black" : "White";
	        			
		 				applyMove(move);
		 				
		 				int dashPos = move.indexOf("-");
		 				
		 				// A record with a '-' holds a second square pair: the rook for castling,
		 				// or the captured pawn for en passant.
		 				if (dashPos != -1) {	                    	
		                	applyMove(move.substring(dashPos + 1));	                    									
		                }
        			}
        		}
        		break;
        	case Canvas.DOWN:
        		if (menu.isActive()) { // select menu item below / scroll
        			if (menu.isEnabled()) {
	        			subMenuIndex = Utils.nextIndex(currentMenu.length, subMenuIndex);
        			} else {
        				menuIndex = Utils.nextIndex(currentMenu.length, menuIndex);
        			}
        		} else if (isFlagSet(SHOW_DETAIL)) { 
	        		navigator.selectNextGame();
	        	}
        		break;
	        case Canvas.RIGHT:         	
	        	
	        	if (isFlagSet(SHOW_DETAIL) || menu.isActive()) {
	        		if (menu.isActive() && !menu.isEnabled()) {
	    				menuIndex = 1;
	    				activateSelected();	
	    			}
	        		break;
	        	} else if (moveList == null || moveList.size() - 1 <= moveIndex) {	        		
	        		statusMessage = "End";
	        		
	        		Timer timer = new Timer();	        		
	        		OwnerRepaintTask task = new OwnerRepaintTask(this, timer);
	    	        timer.schedule(task, 1500);
	    	        break;
	        	}
	        	
	        	String moveNotation;	
	        	int pieceCode;
	            int srcPiece;
	            
	           // ENPASSANT marks that the previous move was a double pawn step. The en passant
	           // square is kept for one move only and is cleared otherwise.
	           if (!isFlagSet(ENPASSANT)) {
	            	enPassantSquare = "";
	            } 
	           clearFlag(ENPASSANT);	           
	            	            	
            	moveNotation = (String) moveList.elementAt(moveIndex);
            	
            	String moveText = Utils.stripMoveMarks(moveNotation);
            	
            	char[] chars = moveText.toCharArray();
            	char piece = chars[0];
            	
            	// A lowercase first letter is a pawn move given by its file, as in "e4" or "exd5".
            	if (Character.isLowerCase(piece)) {
            		pieceCode = PAWN;
            	} else {
            		pieceCode = pieceCode(piece);
            	}
            	
            	// BLACK or WHITE plus piece
            	srcPiece = ("White".equals(sideToMove)) ? (WHITE+pieceCode) 
            								: (BLACK+pieceCode);
            	
            	
            	// least index for a move is 2
            	int moveLen = moveText.length();
           	
            	if (!moveText.startsWith("O-O")) {	            		
            		String destination;
            		
            		// For a promotion the target square comes before "=X": "e8=Q" gives e8, and
            		// "exd8=Q" (length 6 after the capture mark is stripped to 5) gives d8.
            		if (moveText.charAt(moveLen - 2) == '=') {
            			// promotion
            			if  (moveLen == 5) {
            				destination = moveText.substring(1, 3);
            			} else {
            				destination = moveText.substring(0, 2);
            			}
            		} else {
            			destination = moveText.substring(moveLen - 2, moveLen);
            		}            		
            		
            		TOP_LOOP:
	            	for (int row = 0; row < 8; row++) {		            		
	            		for (int col = 0; col < 8; col++) {		            						            			
	            			if (destination.equals(squareNames[ (row << 3) + col])) {
	            				targetRow = row;
	            				targetCol = col;
	            				break TOP_LOOP;
	            			}
	            		}
	            	}    
            	}           		
            		
            	boolean match = false;
            	
            	if (piece != 'O') {
            		int srcRow = 0;
            		int srcCol = 0;
            		
            		// This scans for a piece of the moving colour that can reach targetRow and
            		// targetCol. The first match found is used.
            		OUTER: for (int row = 0; row < 8; row++) {
	            		for (int col = 0; col < 8; col++) {
	            			if (board[(row << 3) + col] == srcPiece) {
	            				// are dest row & column reachable
	            				if (Character.isLowerCase(piece)) {
	            					int sRow = row;
	            					int sCol = col;
	            					boolean forward;
	            					boolean doubleStep;
	            					
		            				// A pawn's forward direction depends on which colour is at the
		            				// bottom of the screen: Black when flipped, else White. Rows
		            				// grow downward, so the bottom side moves toward smaller rows.
		            				// A double step is allowed only from row 6 or row 1.
		            				if (isFlagSet(FLIPPED)) { 
		            					if ("Black".equals(sideToMove)) {
		            						forward = (sRow - targetRow == 1);
		            						doubleStep = (sRow - targetRow == 2) && (sRow == 6);
		            					} else {		            				
			            					forward = (targetRow - sRow == 1);
			            					doubleStep = (targetRow - sRow == 2) && (sRow == 1);
		            					}	            					
		            				} else if ("White".equals(sideToMove)) { 
	            						forward = (sRow - targetRow == 1);
	            						doubleStep = (sRow - targetRow == 2) && (sRow == 6);
	            					} else {		            				
		            					forward = (targetRow - sRow == 1);
		            					doubleStep = (targetRow - sRow == 2) && (sRow == 1);
	            					}            					
		            			
		            				// Pawn 
		            				if (chars.length == 3 || chars.length == 5) {		            					
		            					char sourceSquare = squareNames[ (sRow << 3) + sCol].charAt(0);
		            					
		            					if (sourceSquare == chars[0] && forward) {
		            						match = true;
		            				
		            						// A capture onto the stored en passant square sets
		            						// OVERWRITE, so makeMove also removes the pawn that
		            						// was passed.
		            						if ((enPassantSquare.length() == 2) &&
		            								enPassantSquare.equals(targetRow + ""+ targetCol)) {
		            							System.out.println("time to overwrite");		            								
		            							setFlag(OVERWRITE);
		            						}
		            					}	            					
		            				} else if (sCol == targetCol && forward) {
		            					match = true;
		            				} else if (sCol == targetCol && doubleStep && isStraightReachable(sRow, sCol)) {		        
		            					// check for a pawn of the other colour next to the target square
		            					
		            					int rowTo = targetRow;
		            					int colTo = targetCol;
		            					
		            					String enPassant = "";
		            					
		            					// A double step next to an enemy pawn records the skipped
		            					// square as row and column digits, for example (4+6)/2 = 5
		            					// with column 4 gives "54". A pawn value minus an enemy
		            					// pawn value differs by exactly 10.
		            					if ((colTo < 7) &&  Math.abs(board[(rowTo << 3) + colTo +1] - board[(sRow << 3) + sCol]) == 10) {
		            						enPassant = (rowTo + sRow)/2 + "" + colTo;
		            						System.out.println("Enpass square is " + enPassant);
		            						setFlag(ENPASSANT);
		            					} else if ((colTo > 0) && Math.abs(board[(rowTo << 3) + colTo - 1] - board[(sRow << 3) + sCol]) == 10) {
		            						enPassant = (rowTo + sRow)/2 + "" + colTo;
		            						System.out.println("Enpass square is " + enPassant);		            						
		            						setFlag(ENPASSANT);
		            					}  
		            					
		            					enPassantSquare = enPassant;
		            					match = true;
		            				}		            					            			            			            			
	            				} else if (chars.length == 4 && Character.isDigit(chars[1])){		            			
	            					// piece with its rank given, e.g. N1d2
	            				
	            					// check if row is correct
	            					
	            					int rowKey = Integer.parseInt(chars[1] + "");	            					
	            					
	            					// The rank digit is changed to a row index: with White at the
	            					// bottom (not flipped), rank 2 gives 9 - 2 = 7, which is row 6.
	            					if (!isFlagSet(FLIPPED)) {
	            						rowKey = 9 - rowKey;
	            					} 	            					
	            					if (rowKey - 1 != row) {
	            						continue;
	            					}         		            					
	            				} else if (chars.length == 4 && Character.isLowerCase(chars[1]) 
	            						&& chars[1] != squareNames[ (row << 3) + col].charAt(0)){		            					
		            					continue;
		            			}	            			
		            			
	            				// check piece type
	            				if (piece == 'N') {	
	            					
	            					int sRow = row;
	            					int sCol = col;
	            					
	            					//2 squares in 1 direction 1 square perpendicular to that direction
	            					match = (Math.abs(sRow - targetRow) == 1 && Math.abs(sCol - targetCol) == 2) 
	            								|| (Math.abs(sRow - targetRow) == 2 && Math.abs(sCol - targetCol) == 1);
	            				} else if (piece == 'B') {	            				
	            					match = isDiagonalReachable(row, col);	            					
	            				} else if (piece == 'R') {
	            					match = isStraightReachable(row, col);
	            				} else if (piece == 'Q') {
	            					// diagonal or straight
	            					match = isStraightReachable(row, col) || isDiagonalReachable(row, col);
	            				} else if (piece == 'K') {
	            					// A king move is accepted without a distance check, so the
	            					// first king of that colour matches.
	            					match = true;
	            				}
	            				if (match) {	 
	            					srcRow = row;
	            					srcCol = col;
	            					break OUTER;
	            				}	            					            				
	            			} 
	            		}	 
            			if (match) {
	            			break OUTER;
	            		}
            		}   
            		if (match) {
            			makeMove(srcPiece, chars, srcRow, srcCol, targetRow, targetCol);
            		}		            		
            	} else {	            		
            		int srcRow = 0;
            		int srcCol = 4;
            		boolean flipped = isFlagSet(FLIPPED);
            		
            		int destCol;
            		int rookCol;
            		int rookDestCol;
            		// This castling branch sets fixed squares for the king and rook. It starts at
            		// row 0 and adds 7 for the side at the bottom.
            		boolean isLong = moveText.equals("O-O-O");
            		
            		boolean black;
            		
            		if (flipped) {
            			srcCol = 3;
            			black =  "Black".equals(sideToMove);
            			if (black) {
	            			srcRow += 7;
	            		}
        				
	            		if (isLong) { // queenside
	            			destCol = 5;
	            			rookDestCol = 4;
	            			rookCol = 7;
	            		} else { // O-O
	            			destCol = 1;
	            			rookDestCol = 2;
	            			rookCol = 0;
	            		}
            		} else {            			
	            		black =  "White".equals(sideToMove);
	            		if (black) {
	            			srcRow += 7;
	            		}
	            		
	            		if (isLong) { // queenside
	            			destCol = 2;
	            			rookDestCol = 3;
	            			rookCol = 0;
	            		} else { // O-O
	            			destCol = 6;
	            			rookDestCol = 5;
	            			rookCol = 7;
	            		}
            		}	            		
            		
            		// The king's record is written first. The rook's move is then added to the
            		// same record, because CASTLING is set.
            		makeMove(("White".equals(sideToMove)) ? (WHITE+KING) : (BLACK+KING), chars, srcRow, srcCol, srcRow, destCol);
            		
            		setFlag(CASTLING);
            		
	            	makeMove(("White".equals(sideToMove)) ? (WHITE+ROOK) : (BLACK+ROOK), chars, srcRow, rookCol, srcRow, rookDestCol);
            	}	            	
	            	
	            sideToMove = ("White".equals(sideToMove)) ? "Black" : "White";
		 		moveIndex++;	
	        	break;	       	       
	    	case Canvas.FIRE:
	    		if (menu.isActive()) {
	    			activateSelected();	
	    		}    			
	    }
        
		// soft keys
		switch(Math.abs(keyCode)) {
			case 6:
				if (!isFlagSet(SHOW_DETAIL)) {
					if (menu.isActive()) {
						activateSelected();
					} else {    				
						currentMenu = gameMenuItems;
						menuIndex = 0;
						menu.setActive(true);    				
					}        			
				}
				break; 	
			case 7:	        	
				if (isFlagSet(SHOW_DETAIL)) {
					// turn off game details
					toggleFlag(SHOW_DETAIL);
				} else if (menu.isActive()) {
					if (menu.isEnabled()) {
						closeSubMenu();
					} else {
	    				menuIndex = 0;		    			
	    				menu.setActive(false);
	    			}
				} else {
					showGameList();
				}
				break;		
		}		
		
		repaint();
	}		
	
	/**
	 * Navigate back to the list
	 */
	private void showGameList() {
		navigator.setBoardScreen(this);
		navigator.startTimer();
	
		navigator.getMidlet().getDisplay().setCurrent(navigator);
	}
	
	/**
	 * Execute item for currently selected menu item.
	 */
	private void activateSelected() {
		if (menu.isEnabled()) {
			// When the Copy submenu is open, the submenu item runs. Opening "Copy" only switches
			// to the submenu.
			handleMenuAction(currentMenu[subMenuIndex]);
		} else if ("Copy".equals(currentMenu[menuIndex])) {
			currentMenu = copyMenuItems;
			menu.setEnabled(true);
			subMenuIndex = 0;			
		} else if (menu.isEnabled()) {
			handleMenuAction(currentMenu[subMenuIndex]);
		} else {
			handleMenuAction(currentMenu[menuIndex]);
		}
	}		
	
	
	/**
	 * Display an alert indicating that function is unsupported in demo version
	 */
	private void showDemoAlert() {
		Alert alert = new Alert("Demo version", "Feature not in demo version", null, AlertType.INFO);
		navigator.getMidlet().getDisplay().setCurrent(alert);
	}
	
	/**
	 * Close submenu and go back to menu items
	 */
	private void closeSubMenu() {
		menu.setEnabled(false);
		currentMenu = gameMenuItems;
	}
	
	/**
	 * return 2 digits 1st digit row, 2nd column.
	 * 
	 * @param square square name, e.g. e4
	 * @return row and column digits, or "" if not found
	 */
	private String squareToIndex(String square) {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (square.equals(squareNames[ (row << 3) + col])) {
					System.out.println("square " + square + " found at " + row + "," + col);
					return row + "" + col;
				} 
			} 
		}
		
		// An empty result makes the parseInt calls in applyMove throw.
		return "";
	}
		
	/**
	 * restore two board squares from a stored move record
	 * 
	 * @param move
	 */
	private void applyMove(String move) {      	
		// A record has two squares, then the two square values with no separator, and may end with
		// "-" and a second record. substring(4, 6) assumes the first value has two digits.
		clearFlag(OVERWRITE);
		clearFlag(CASTLING);			      	 		 
		
		if (!"".equals(move)) {
			String from = squareToIndex(move.substring(0, 2));
			String to  = squareToIndex(move.substring(2, 4));
			
			fromRow = Integer.parseInt(from.substring(0, 1));
			fromCol = Integer.parseInt(from.substring(1, 2));
			toRow = Integer.parseInt(to.substring(0, 1));
			toCol = Integer.parseInt(to.substring(1, 2));	                
			
			int srcPiece = Integer.parseInt(move.substring(4, 6));
			int destPiece;
			
			if (move.indexOf("-") == -1) {
		        destPiece = Integer.parseInt(move.substring(6));		        		        
			} else {		    
				destPiece = Integer.parseInt(move.substring(6, move.indexOf("-")));
	        				
				String moveText = (String) moveList.elementAt(moveIndex);
				
			    // For undo, moveIndex already points at the move being reversed.
			    if ("O-O".equals(moveText) || "O-O-O".equals(moveText))  {
			    	setFlag(CASTLING);
			    } else {
			    	setFlag(OVERWRITE);                    	
				}
			    
	        }
			
			System.out.println("src peice " + srcPiece);
			System.out.println("dest peice " + destPiece);
	        
			// The from square gets back the moving piece, and the to square gets back what stood
			// there before.
			board[ (fromRow << 3) + fromCol] = (byte) srcPiece;	                
			board[ (toRow << 3) + toCol] = (byte)  destPiece;
		}	
	}	
	
	/**
	 * checks whether the target square is reachable diagonally (i.e. bishop or queens move)
	 * from [row], [col]
	 * 
	 * @param row - row from
	 * @param col - col from
	 * @return true/false
	 */
	private boolean isDiagonalReachable(final int row, final int col) {      
        int sRow = row;
        int sCol = col;
        boolean blocking = false;
        
        if (sRow > targetRow && sCol > targetCol) {
        	// Walk one diagonal step at a time toward the target, stopping one square short, and
        	// mark a block on any occupied square. The edge checks can stop the walk early, and
        	// the equal-distance test below then fails.
        	while (sRow > targetRow + 1 && sRow - 1> 0 && sCol - 1 > 0 ) {		        		
        		sRow--;
        		sCol--;
        		if (board[ (sRow << 3) + sCol] != EMPTY) {
        			blocking = true;
        			break;
        		}        		
        	}	        	
        } else if (sRow > targetRow && sCol < targetCol) {
        	while (sRow > targetRow + 1 && sRow - 1> 0 && sCol + 1 < 8) {
        		sRow--;
        		sCol++;
        		if (board[ (sRow << 3) + sCol] != EMPTY) {
        			blocking = true;
        			break;
        		}
        	}	        	
        } else if (sRow < targetRow && sCol > targetCol) {
        	while (sRow < targetRow - 1 && sRow + 1 < 8 && sCol - 1 > 0) {
        		sRow++;
        		sCol--;
        		if (board[ (sRow << 3) + sCol] != EMPTY) {
        			blocking = true;
        			break;
        		}
        	}	        	
        } else if  (sRow < targetRow && sCol < targetCol) {
        	while (sRow < targetRow - 1 && sRow + 1 < 8 && sCol + 1 < 8) {
        		sRow++;
        		sCol++;
        		if (board[ (sRow << 3) + sCol] != EMPTY) {
        			blocking = true;
        			break;
        		}
        	}	        	
        }
        
        // The result counts only if the walk ended exactly on the target's diagonal.
        boolean diffRow = (Math.abs(sRow - targetRow) == Math.abs(sCol - targetCol));
        
        return (diffRow && !blocking);
    }
	
	/**
     * has to go in a straight line to dest square (i.e. rook or queens move)
     * Pos from is row [row], [col]
     * 
     * @param row - row from
     * @param col - column from
     * @return true/false
     */  
    private boolean isStraightReachable(final int row, final int col) {  
        boolean blocking = false;                	

        if (row == targetRow) {
        	if (col > targetCol) {
        		for (int i = targetCol + 1; i < col; i++) {
        			if (board[(row <<3) + i] != EMPTY) {
        				blocking = true;
        				break;
        			}
        		}
        	} else {
        		for (int i = col + 1; i < targetCol; i++) {
        			if (board[(row <<3) + i] != EMPTY) {
        				blocking = true;
        				break;
        			}
        		}	        		
        	}
        	return (!blocking);
        	
        } else if (col == targetCol) {
        	
        	// This vertical check only walks downward from row to targetRow. When the target is
        	// above, the loop does not run and nothing blocks.
        	for (int i = row + 1; i < targetRow; i++) {
        			if (board[(i <<3) + col] != EMPTY) {
        				blocking = true;
        				break;
        			}
        	}
        	return (!blocking);
        }
        return false;
    }	
	
	/**
	 * make move on board
	 * @param srcPiece
	 * @param chars
	 * @param srcRow
	 * @param srcCol
	 * @param destRow
	 * @param destCol
	 */
	private void makeMove(int srcPiece, char[] chars, int srcRow, int srcCol,  int destRow, int destCol) {
		// set last history and current position and if promotion piece
		// clear old square
		board[ (srcRow << 3) + srcCol] = EMPTY;				
		
		// The old target value is saved for the undo record. It is EMPTY unless a capture
		// happened.
		byte destPiece = board[(destRow << 3) + destCol]; 
		
		int currentPiece = srcPiece;
		
		// A trailing "=X" replaces the pawn with the promoted piece of the mover's colour.
		if (chars[chars.length - 2] == '=') {
			//Promotion
			int promotionPiece = pieceCode(chars[chars.length -1]);
			currentPiece = ("White".equals(sideToMove)) ? promotionPiece+WHITE 
										: promotionPiece+BLACK;
		}  
		
		board[(destRow << 3) + destCol] = (byte) currentPiece;	
		
		fromRow = srcRow;
		fromCol = srcCol;
		
		toRow = destRow;
		toCol = destCol;	
		
		// En passant: the captured pawn stands on the source row in the target column. Its square
		// is restored on undo through the "-" part of the record.
		if (isFlagSet(OVERWRITE)) {
			byte destPiece2 = board[(fromRow << 3) + toCol];
			
			moveNotations[moveIndex] = "" + 
					squareNames[ (fromRow << 3) + fromCol] + squareNames[ (toRow << 3) + toCol] + 
				 				currentPiece + EMPTY + "-" + squareNames[ (fromRow << 3) + toCol] + 
				 				squareNames[ (toRow << 3) + toCol] + destPiece2 + EMPTY;		        				
		 	
			// clear old square
			board[ (fromRow << 3) + toCol] = EMPTY;

			clearFlag(OVERWRITE);
		} else if (isFlagSet(CASTLING)) {
			// The rook record is appended to the king record written just before it.
			moveNotations[moveIndex] = moveNotations[moveIndex] + "-" + 
			squareNames[ (fromRow << 3) + fromCol] + squareNames[ (toRow << 3) + toCol] + 
			srcPiece + destPiece;
			
			clearFlag(CASTLING);				
		} else {
			moveNotations[moveIndex] = "" +
					squareNames[ (fromRow << 3) + fromCol] + squareNames[ (toRow << 3) + toCol] + 
								srcPiece + destPiece;
		}
	}	
	
	
	
	/**
	 * return 1-6 to represent a piece, -1 for other characters
	 * 
	 * @param c - character to parse
	 * @return - piece code
	 */
	private static int pieceCode(final char c) {
		int pieceCode = -1;
		
		// Both cases of each letter are mapped, so FEN pieces and SAN piece letters share this
		// table.
		switch (c) {
			case 'p':
			case 'P':
				pieceCode = PAWN;				
				break;
			case 'n':	
			case 'N':
				pieceCode = KNIGHT;				
				break;
			case 'b':
			case 'B':
				pieceCode = BISHOP;			
				break;
			case 'r':
			case 'R':
				pieceCode = ROOK;
				break;
			case 'q':
			case 'Q':
				pieceCode = QUEEN;				
				break;
			case 'k':
			case 'K':
				pieceCode = KING;			
		}
		
		return pieceCode;
	}	
	
	/**
	 * Handle selected menu item
	 * 
	 * @param menuItem
	 */
	private void handleMenuAction(final String menuItem) {   		
		
		// Any menu action closes both the menu and the submenu first.
		menuIndex = 0;
		menu.setActive(false);
		menu.setEnabled(false);
		
		if ("Mark Favorite".equals(menuItem)) {
			showDemoAlert();
		} else if ("Copy Game".equals(menuItem)) {											
			
			setFlag(COPYING);
			statusBar.setLabel("Copying");
			timer = ProgressBar.startRepaintTimer(this);
			SearchThread thread = new SearchThread(this);
			thread.start();	
			
		} else if ("Copy Position".equals(menuItem)) {
			StringBuffer buf = new StringBuffer();
			
			// The FEN runs from rank 8 and file a. The flipped board is turned by 180 degrees, so
			// there square s of the unflipped view is square 63 - s.
			boolean flipped = isFlagSet(FLIPPED);
				for (int i=0; i<=7;i++) {
	                int count = 0;
	                for (int j=0;j<=7;j++) {
	                	int square = flipped ? 63 - ((i << 3) + j) : (i << 3) + j;
	                	int piece = board[square] % 10;
	                	System.out.println("piece value " + piece);
	                	
	                    if (piece == 0) { 
	                        count++;  
	                    } else {
	                        if (count != 0) { 
	                            buf.append(count); 
	                            count=0;
	                        } 
	                        char si = pieceLetters[piece-1];
	                        if (board[square]/WHITE == 2) {
	                        	si = Character.toLowerCase(si);
	                        }
	
	                        buf.append(si);
	                    }
	                }
	
	                if (count != 0) { 
	                	buf.append(count); 
	                }
					
	                if (i != 7) {
						buf.append("/");	                     
	                }                
				}
                
			
			
			
			if ("White".equals(sideToMove)) {
				buf.append(" w");
			} else {
				buf.append(" b");
			}
			
			
			// The text box is sized exactly to the FEN so it can be copied with the phone's own
			// copy feature.
			TextBox tb = new TextBox("Use phone's Copy feature", buf.toString(), 
										buf.length(), TextField.ANY);	
			
			navigator.getMidlet().getDisplay().setCurrent(tb);
			tb.addCommand(Utils.CANCEL_COMMAND);
			tb.setCommandListener(new TextBoxCloseListener(this, tb));
		} else if ("Game Details".equals(menuItem)) {
			toggleFlag(SHOW_DETAIL);
		} else if ("Next Game".equals(menuItem)) {
			navigator.selectNextGame();
		} else if ("Prev. Game".equals(menuItem)) {
			navigator.selectPrevGame();
		} else if ("Games".equals(menuItem)) {
			showGameList();
		}       
	}


	/**
	 * @return the gameIndex
	 */
	public final int getGameIndex() {
		return gameIndex;
	}


	/**
	 * @param screen board screen
	 * @return its game list
	 */
	static GameListScreen getNavigator(ChessBoardScreen screen) {
		return screen.navigator;
	}


	/**
	 * @param screen board screen
	 * @return its copy progress timer
	 */
	static Timer getTimer(ChessBoardScreen screen) {
		return screen.timer;
	}


	/**
	 * Clears the copying flag; both arguments are ignored.
	 * 
	 * @param screen board screen
	 * @param mask unused
	 */
	static void clearCopyingFlag(ChessBoardScreen screen, byte mask) {
		// COPYING lives in the static flags, so this clears it for every board screen.
		clearFlag(COPYING);
	}


	/**
	 * @param screen board screen
	 * @param message status message to show
	 * @return the message
	 */
	static String setStatusMessage(ChessBoardScreen screen, String message) {
		return screen.statusMessage = message;
	}
}
