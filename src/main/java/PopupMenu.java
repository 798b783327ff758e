import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * PopupMenu class.
 */
final class PopupMenu {

	/**
	 * Static, so the arrow position from the last drawMenu pass positions any submenu drawn by
	 * showMenu.
	 */
	private static int arrowY;
	private static String[] items;
	private GameListScreen listScreen;
	private boolean active;
	/**
	 * True while a submenu is shown over the menu.
	 */
	private boolean enabled;

	public PopupMenu() {
		super();
	}

	/**
	 * Creates a new PopupMenu object <br>
	 * @param listScreen screen whose active filters are highlighted
	 */
	public PopupMenu(GameListScreen listScreen) {
		super();
		this.listScreen = listScreen;
	}

	/**
	 * Draws menu to screen <br>
	 * @param g graphics
	 * @param menuItems options available for popup menu
	 * @param menuIndex index of the selected item
	 * @param width screen width
	 * @param height screen height
	 */
	protected final void drawMenu(Graphics g, String[] menuItems, int menuIndex, int width, int height) {
		// Draws a bar along the bottom edge with the soft key labels and, when items are given,
		// the popup just above it.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int fontHeight = g.getFont().getHeight();
		int startY = fontHeight + 5;
		Utils.drawGradient(g, 0, height - startY, width, startY, true, 0xC0C0C0, 0, 0.9);
		g.setColor(0xfafa);
		g.drawString("Cancel", width - 5, height - 5, Graphics.RIGHT | Graphics.BASELINE);
		g.drawString("Select", 5, height - 5, Graphics.LEFT | Graphics.BASELINE);
		if (null != menuItems) {
			items = menuItems;
			drawItems(g, 0, height - startY, menuIndex);
		}
	}

	/**
	 * Draw popup items to screen
	 * @param g graphics
	 * @param x popup menu x coordinate
	 * @param y bottom y coordinate of the popup menu
	 * @param menuIndex index of the selected item
	 */
	private void drawItems(Graphics g, int x, int y, int menuIndex) {
		Font popupFont = g.getFont();
		int fontHeight = popupFont.getHeight();
		String[] menuItems = items;
		int itemIndex;
		int boxHeight = 0;
		int boxWidth = 0;
		g.setColor(0xffffff);
		// The box is as wide as the widest item plus 10 pixels, and each item takes one font
		// height plus 2 pixels.
		for (itemIndex = 0; itemIndex < menuItems.length; itemIndex++) {
			int width = popupFont.stringWidth(menuItems[itemIndex]);
			if (width > boxWidth) {
				boxWidth = width;
			}
			boxHeight += fontHeight + 2;
		}
		boxHeight += 2;
		boxWidth += 10;
		int boundY = y;
		// The popup grows upward from y, so y is the bottom edge passed by the caller.
		y -= boxHeight;
		g.fillRect(x, y, boxWidth, boxHeight);
		g.setColor(0);
		g.drawRect(x, y, boxWidth, boxHeight);
		g.setColor(0x808080);
		int shadowX = x + boxWidth + 1;
		int shadowY = boundY - 1;
		g.drawLine(shadowX, y + 2, shadowX, shadowY);
		g.setColor(0xC0C0C0);
		g.drawLine(shadowX + 1, y + 3, shadowX + 1, shadowY);

		int textY = y + 5;
		int textX = x + 5;
		for (itemIndex = 0; itemIndex < menuItems.length; itemIndex++) {
			if (itemIndex != menuIndex) {
				g.setColor(0);
			} else {
				g.setColor(0xFF);
				g.fillRect(x + 1, textY - 4, boxWidth - 1, fontHeight + 3);
				g.setColor(0xffffff);
			}
			// An item is shown in red when it is a quick filter whose bit (1 << index) is set on
			// the screen. "Clear All", the last item, is never tested.
			if (Utils.isQuickFilter(menuItems[itemIndex]) && ((listScreen != null) && itemIndex < Utils.QUICK_FILTERS.length - 1 && listScreen.hasFilterFlag((byte) (1 << itemIndex)))) {
				g.setColor(0xff0000);
			}
			g.drawString(menuItems[itemIndex], textX, textY - 1, Graphics.TOP | Graphics.LEFT);
			if ("Quick Filter  ".equals(menuItems[itemIndex]) || "Go to".equals(menuItems[itemIndex])
							|| "Copy".equals(menuItems[itemIndex])) {
				// These items open submenus. The submenu is drawn starting one line below this
				// item.
				arrowY = textY + 2 + fontHeight;
				// small arrow pointing right, marking a sub menu
				int halfHeight = fontHeight / 2;
				int arrowWidth = halfHeight - 2;
				int yy = textY + 1;
				int rightWardX = boxWidth - arrowWidth - 1;
				int x1 = rightWardX + arrowWidth - 1;
				int d1 = halfHeight / 2;
				int d2 = d1;
				// Draws the arrow as vertical lines that grow one pixel longer each way as x moves
				// left, forming a triangle that points right.
				while (x1 >= rightWardX) {
					g.drawLine(x1, yy + d1, x1, yy + d2);
					x1--;
					d1--;
					d2++;
				}
			}
			textY += fontHeight + 2;
			// A separator line is drawn after these items to close a group.
			if ("Wins only".equals(menuItems[itemIndex]) || "Adv. Search".equals(menuItems[itemIndex])
							|| "Game Details".equals(menuItems[itemIndex])) {
				int currentColor = g.getColor();
				g.setColor(0x6f6e6e);
				Utils.drawHLine(g, x + 2, boxWidth - 2, textY - 4);
				g.setColor(currentColor);
			}
		}
	}

	public static void drawHeader(Graphics g, int width, int height, String hint) {
		g.setColor(0xfafa);
		g.drawString(hint, width / 2, height - 5, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Shows popup menu to screen
	 * @param g graphics
	 * @param subList array of options to display on popup menu
	 * @param selected index of the selected item
	 */
	public final void showMenu(Graphics g, String[] subList, int selected) {
		items = subList;
		drawItems(g, 10, arrowY, selected);
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
