/*
 * Canvas for two settings, a favorite database path and a repertoire ECO list, kept in static
 * fields that other code reads, as GameFilter does with repertoire. values mirrors those fields
 * for drawing. Keys move the selection, edit the selected value (the path through a file browser
 * thread, the repertoire through a TextBox), clear it, or close the form. Close writes one record
 * combining both values only when changed is set, then shows a confirmation; otherwise it returns
 * to the browser screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreNotOpenException;

final class SettingsForm extends TitledCanvas {

	private PgnBrowserScreen menu;
	private static final String[] labels = {"Favorite Database Path", "Repertoire ECO e.g. E98,B14"};
	private int selectedIndex;

	protected static String favoritePath = "";
	protected static String repertoire = "";

	private String[] values;
	private boolean changed;
	
	public SettingsForm(PgnBrowserScreen menu) {
		super("Settings", "Select", "Close");
		this.menu = menu;
		// favoritePath starts as "", so this default built from the browser's last path applies
		// only once something has set the field to null.
		if (favoritePath == null) {
			favoritePath = FileBrowser.lastPath + "Favorite.pgn";
		}
		// A fresh array of the current static values; editors can replace it through setValues.
		values = new String[]{favoritePath, repertoire};
	}


	protected final void paint(Graphics g) {
		super.paint(g);
		int y = 0;
		for(int i = 0; i < labels.length; i++) {
			g.setColor(0);
			// Each row places its label a line plus 10 pixels below the previous row and its box
			// half a line under the label.
			y += lineHeight + 10;
			g.drawString(labels[i], 5, y, Graphics.LEFT|Graphics.TOP );
			y += lineHeight + (lineHeight/2);
			if (i == selectedIndex) {
				Utils.drawBox(g, 5,y,width-10, lineHeight);
			} else {
				g.drawRect(5, y, width-10, lineHeight);
			}
			
			g.setColor(0);
			String str = " " + values[i];
			char[] chars = str.toCharArray();
			int x = 5;
			// Characters are drawn one at a time until x reaches within an ellipsis width of the
			// right margin, where "..." stands for the rest.
			for(int j = 0; j < chars.length; j++) {
				int ellipsisWidth = font.stringWidth("...");
				if (x >= width - 10 - ellipsisWidth) {
					g.drawString("...", x,y,Graphics.LEFT|Graphics.TOP );
					break;
				}
				g.drawChar(chars[j], x, y,Graphics.LEFT|Graphics.TOP );
				x += font.charWidth(chars[j]);
			}
		}
	}

	protected final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
		// Held keys act as fresh presses only on devices that report repeat events.
		if (hasRepeatEvents()) {
			keyPressed(keyCode);
		}
	}

	// keyCode is positive for digits; negative for special keys
	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);		
		switch (keyCode) {
		// "#" exits the whole application from this screen.
		case KEY_POUND:
			menu.exitApp();
			break;
		}

		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
		case UP:
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = labels.length - 1;
			}
			break;
		case DOWN:
			selectedIndex++;
			if (selectedIndex >= labels.length) {
				selectedIndex = 0;
			}
			break;
		case FIRE:
			editSelected();
			break;
		}

		// soft key codes, compared without their sign
		switch (Math.abs(keyCode)) {
		// Code 6 edits the selected value, as FIRE does, code 8 clears it and code 7 closes the
		// form.
		case 6:
			editSelected();
			break;
		case 8:
			// Like the editors, clearing writes the static setting at once and marks a change,
			// so Close saves it.
			if (values[selectedIndex].length() > 0) {
				changed = true;
			}
			values[selectedIndex] = "";
			if (selectedIndex == 0) {
				favoritePath = "";
			} else {
				repertoire = "";
			}
			break;
		case 7:
			if (changed) {
				RmsStore rs = new RmsStore();
				System.out.println("saving #SET" + favoritePath + "REP" + repertoire);
				int id = -1;
				try {
					// id stays -1 if the store is not open, and is passed to saveRecord as it is.
					id = rs.lastRecordId("SET");
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				}
				// Layout is "SET" + path + "REP" + repertoire, e.g. "/a.pgn" and "E98" give
				// "SET/a.pgnREPE98", so the "SET" prefix identifies the record.
				rs.saveRecord("SET" + favoritePath + "REP" + repertoire, id);
				rs.close();
				Alert alert = new Alert("Settings saved", "Settings saved", null, AlertType.INFO);
				alert.setCommandListener(new BackCommandListener(this));
				menu.getDisplay().setCurrent(alert);
			} else {
				menu.getDisplay().setCurrent(menu);
			}
			break;
		}
		repaint();
	}

	private void editSelected() {
		switch(selectedIndex) {
		case 0: 
			// The path is chosen in a file browser started on its own thread, which is handed this
			// form.
			OpenBrowserThread thread = new OpenBrowserThread(this);
			thread.start();
			return;
		case 1: 
			// Prefilled with the current value and limited to 200 characters; TextInputListener
			// receives this form and the box.
			TextBox tb = new TextBox(labels[selectedIndex], values[selectedIndex], 200, TextField.ANY);
			menu.getDisplay().setCurrent(tb);
			tb.addCommand(Utils.OK_COMMAND);
			tb.addCommand(Utils.CANCEL_COMMAND);
			tb.setCommandListener(new TextInputListener(this, tb));
			break;
		}
	}

	public final PgnBrowserScreen getMenu() {
		return menu;
	}

	public final void setValues(String[] values) {
		this.values = values;		
	}

	public final void markChanged(boolean b) {
		changed = true;		
	}

	/**
	 * Returns the form's changed flag after marking it.
	 */
	static boolean markChangedOf(SettingsForm form, boolean changed) {
		form.markChanged(changed);
		return form.changed;
	}

	static String[] valuesOf(SettingsForm form) {
		return form.values;
	}

	static int selectedIndexOf(SettingsForm form) {
		return form.selectedIndex;
	}


}
