/*
 * Closes a text box shown over the chess board screen. Any command returns the display to the
 * board, then the box's cancel command and this listener are detached.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextBoxCloseListener implements CommandListener {
	private final TextBox textBox;
	private final ChessBoardScreen owner;

	TextBoxCloseListener(ChessBoardScreen chessBoardScreen, TextBox textBox) {
		super();
		owner = chessBoardScreen;
		this.textBox = textBox;
	}

	public final void commandAction(Command c, Displayable d) {
		ChessBoardScreen.getNavigator(owner).getMidlet().getDisplay().setCurrent(owner);
		textBox.removeCommand(Utils.CANCEL_COMMAND);
		textBox.setCommandListener(null);
	}
}
