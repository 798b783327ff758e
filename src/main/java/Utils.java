import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Collection of utility methods, constants, and images.
 */
public final class Utils {

	/**
	 * Packed 0xRRGGBB color values.
	 */
	protected final static int[] GRADIENT_DARK = new int[] { 4227200, 6121638, 12486215, 8421504, 4890697 };
	protected final static int[] GRADIENT_LIGHT = new int[] { 14150357, 10861536, 15192231, 14671839, 15130824 };
	/**
	 * Board square sizes in pixels, one for each pieces image.
	 */
	protected final static int[] SQUARE_SIZES = new int[] { 12, 16, 22, 30, 32, 44 };
	public static final Command OK_COMMAND = new Command("Ok", Command.OK, 0);
	public static final Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL, 0);

	protected final static String[] QUICK_FILTERS = new String[] { "My Repertoire", "Player >=2700",
									"Wins <=15 Moves", "Wins only", "Clear All" };
	protected final static String[] PAGE_NAV_ITEMS = new String[] { "First Page", "Prev. Page",
									"Next Page", "Last Page", "Enter Game No" };
	/**
	 * Index-matched key hints for the PAGE_NAV_ITEMS entries; an empty string means the item has
	 * none.
	 */
	protected final static String[] PAGE_NAV_HINTS = new String[] { "", "[1]", "[3]", "", "" };
	public final static String FILE_SEPARATOR = System.getProperty("file.separator");
	protected final static String[] HELP_TOPICS = {"Browse PGN", "Games List/Details", "Quick Filters", "Advanced Search", "Copy/Favorite Game", "Settings", "Tips N Tricks", "Keypad Shortcuts"};

	/**
	 * Loads an image from the resources of this MIDlet (returns null if the
	 * image cannot be loaded).
	 */
	public static Image loadImage(String filename) {
		Image image = null;
		try {
			image = Image.createImage(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Extract from header tag the quoted value
	 * 
	 * @param	propertyValue	Header tag property value to be extracted
	 * @return	Value of the property between quotation marks
	 */
	public static String extractQuoted(String propertyValue) {
		// Text between the first and last double quote. With no quote, startQ is 0 and endQ is -1,
		// which throws StringIndexOutOfBoundsException.
		int startQ = propertyValue.indexOf("\"") + 1;
		int endQ = propertyValue.lastIndexOf('"');
		return propertyValue.substring(startQ, endQ);
	}
	
	/**
	 * Draw gradient to graphics. Lines always start at x = 0 and the gradient
	 * always uses a power of 0.9.
	 * 
	 * @param graphics	graphics interface
	 * @param xStart	not used
	 * @param yStart	top of the gradient
	 * @param gradientWidth	width of the gradient
	 * @param gradientHeight	height of the gradient
	 * @param isVertical	true to draw horizontal lines from top to bottom
	 * @param startColorVal	Start color value
	 * @param endColorVal	Final color value
	 * @param power	not used
	 */
	protected static void drawGradient(Graphics graphics, int xStart, int yStart, int gradientWidth, int gradientHeight, boolean isVertical, int startColorVal, int endColorVal, double power) {
		// get start color
		int startColorR = (startColorVal >> 16) & 0xff;
		int startColorG = (startColorVal >> 8) & 0xff;
		int startColorB = startColorVal & 0xff;
		// get end color
		int endColorR = (endColorVal >> 16) & 0xff;		
		int endColorG = (endColorVal >> 8) & 0xff;
		int endColorB = endColorVal & 0xff;
		
		int range = (isVertical ? gradientHeight : gradientWidth);
		for (int i = 0; i < range; i++) {
			// gradient direction
			// positive -> from endColor to startColor, negative -> startColor to endColor
			double direction = 0.9 - ((double)i/range);
			// get abs(direction)
			double absDir = (direction < 0 ? -direction : direction);
			// calculate gradiant
			int newColorR = (int)(startColorR*absDir + endColorR*(1-absDir));
			int newColorG = (int)(startColorG*absDir + endColorG*(1-absDir));
			int newColorB = (int)(startColorB*absDir + endColorB*(1-absDir));
			graphics.setColor(newColorR, newColorG, newColorB);
			if (isVertical) {
				// The x argument is ignored; lines always start at x=0.
				graphics.drawLine(0, yStart + i, 0 + gradientWidth, yStart + i);
			} else {
				graphics.drawLine(i + 0, yStart, i + 0, yStart + gradientHeight);
			}
		}
	}

	/**
	 * Strips 'x' (representing a capture), '+' (representing a check), and '#'
	 * (representing a checkmate) from moves.
	 * @param move the move to be stripped of symbols
	 * @return the move without the symbols
	 */
	protected static String stripMoveMarks(String move) {
		String cleanedSan = move.trim();
		for (int i = 0; i < cleanedSan.length(); i++) {
			char charAtI = cleanedSan.charAt(i);
			if (charAtI == 'x' || charAtI == '+' || charAtI == '#') {
				cleanedSan = cleanedSan.substring(0, i) + cleanedSan.substring(i + 1, cleanedSan.length());
				// Stepping back keeps i on the character that moved into the removed slot.
				i--;
			}
		}
		return cleanedSan;
	}

	/**
	 * Finds the index of the first element that is not positive, in an array
	 * whose positive elements all come first.
	 * @param elements the array of integers to examine
	 * @return the index of the first non-positive number
	 */
	public static int findFirstNonPositive(int[] elements) {
		int begin = 0;
		int end = elements.length;
		while (begin < end) {
			int middle = (begin + end) / 2;
			if (elements[middle] <= 0) {
				end = middle;
			} else {
				begin = middle + 1;
			}
		}
		return begin;
	}

	/**
	 * Returns true if <code>item</code> is a quick filter
	 * @param item menu item that will be checked
	 * @return <code>boolean</code> indicates whether <code>item</code> is a
	 *         quick filter
	 */
	protected static boolean isQuickFilter(String item) {
		for (int index = 0; index < QUICK_FILTERS.length; index++) {
			String menuItem = QUICK_FILTERS[index];
			if (menuItem.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param intListString comma-delimited list of integers
	 * @return int array representation of <code>intListString</code>
	 */
	public static int[] parseIntList(String intListString) {
		int count = 0;
		int previousIndex = 0;
		// Fixed capacity of 20: a list with more values throws ArrayIndexOutOfBoundsException, and
		// unused slots stay 0.
		int[] parsedIntArray = new int[20];
		if (null != intListString) {
			while (intListString.indexOf(',', previousIndex) >= 0) {
				String token = intListString.substring(previousIndex, intListString.indexOf(',', previousIndex));
				// Moves past the token and its comma. An empty token, as in "1,,2", makes parseInt
				// throw NumberFormatException.
				previousIndex += token.length() + 1;
				parsedIntArray[count++] = Integer.parseInt(token);
			}
			String lastNumber = intListString.substring(previousIndex);
			if (!"".equals(lastNumber)) {
				parsedIntArray[count] = Integer.parseInt(lastNumber);
			}
		}
		return parsedIntArray;
	}

	/**
	 * @param intList integer array
	 * @return comma delimited list of integers in <code>intList</code>
	 */
	public static String joinIntList(int[] intList) {
		StringBuffer joinedStrBuffer = new StringBuffer();
		if (null != intList) {
			// Entries equal to -1 are skipped. An empty array throws at intList[-1], and a -1 in
			// last place leaves a trailing comma.
			int lastGameIndex = intList.length - 1;
			for(int index = 0; index < lastGameIndex; index++) {
				if (intList[index] != -1) {
					joinedStrBuffer.append(intList[index]).append(",");
				}
			}
			if (intList[lastGameIndex] != -1) { // ignore if -1
				joinedStrBuffer.append(intList[lastGameIndex]);
			}
		}
		return joinedStrBuffer.toString();
	}

	/**
	 * Checks if a string is not null and not empty.
	 * @param string the string to be checked
	 * @return <code>true</code> if the string is not null and has length
	 *         greater than 0; <code>false</code> otherwise
	 */
	public static boolean isNotEmpty(String string) {
		if (null != string && string.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next integer up to a specified bound in a circular fashion.
	 * @param bounds the number of items (e.g., 8, for an 8 item array)
	 * @param index the number to increment
	 * @return the next index in a circular fashion
	 */
	protected static int nextIndex(int bounds, int index) {
		if (++index >= bounds) {
			index = 0;
		}
		return index;
	}

	/**
	 * Returns the previous integer up to a specified bound in a circular
	 * fashion.
	 * @param bounds the number of items (e.g., 8, for an 8 item array)
	 * @param index the number to decrement
	 * @return the previous index in a circular fashion
	 */
	protected static int previousIndex(int bounds, int index) {
		if (--index < 0) {
			index = bounds - 1;
		}
		return index;
	}

	/**
	 * @param aFloat the value that will be rounded
	 * @return the value of <code>aFloat</code> rounded half up to a whole
	 *         integer
	 */
	public static long roundHalfUp(double aFloat) {
		// Adds 0.5 and then floors, so 2.5 becomes 3 and -2.5 becomes -2. Casting to int limits
		// the result to the int range.
		return floorToLong(aFloat + 0.5);
	}
	
	  /**
	   * Returns the integer part of a non-negative or whole value; for a
	   * negative value with a fraction, the integer part minus one.
	   *
	   * @param x <code>double</code> to be converted
	   * @return the converted value
	   */
	 public static long floorToLong(double x) {
		 if (x < 0 && x != (int) x) return (int) (x - 1);
		 return (int) x;
	 }
	 
	  /**
	   * @param x x coordinate
	   * @param width width of line
	   * @param y y coordinate of the line
	   */
	  public static void drawHLine(Graphics g, int x, int width, int y) {
		  g.drawLine(x, y, x+width, y);		  
	  }
	  
	  /**
	   * "UP" draws a triangle pointing up above y0; any other value points down from y0. Each line
	   * is one pixel shorter on both ends.
	   */
	  public static void drawArrow(String dir, Graphics g, int x0, int y0, int width) {
		  int y1 = 0, x1 = x0 + width, yDir = 1;
		  if ("UP".equals(dir)) { y1 = -5; yDir = -1; }
		  while (x0 <= x1) {
			  g.drawLine(x0, y0 + y1, x1, y0 + y1);
			  y1+=yDir;
			  x1--;
			  x0++;
		  }
	  }
	 
	  public static boolean isDigitChar(char keyChar) {
		return Character.isDigit(keyChar);
	 }

	/**
	 * Draws a rectangle with a blue outer border.
	 * @param g graphic object
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param width width of the rectangle
	 * @param height height of the rectangle
	 */
	public static void drawBox(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
		// Leaves the graphics color set to blue afterward.
		g.setColor(0xff);
		g.drawRect(x - 1, y - 1, width + 2, height + 2);
	}
	
	/**
	 * @param stringArray array to search
	 * @param stringElement string to find
	 * @return index of the string in the array, or -1 if not found
	 */
	public static int indexOfString(String[] stringArray, String stringElement) {
		for (int index = 0; index < stringArray.length; index++) {
			if (stringElement.equals(stringArray[index])) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * @param games games array
	 * @return number of entries before the first null entry
	 */
	public static int countGames(GameFilter[] games) {
		int count = 0;
		if (null != games) {
			for (int index = 0; index < games.length; index++) {
				if (null != games[index]) {
					count++;
				} else {
					// Counting stops at the first null, so entries after a gap are ignored.
					break;
				}
			}
		}
		return count;
	}
	
	/**
	 * @param x value to convert
	 * @return the smallest whole number not below x: 2.0 gives 2, 2.5 gives 3
	 */
	public static int ceilToInt(double x) {
		if (x < 0 || x == (int) x) return (int) x;
		return (int)(x + 1);
	}
}
