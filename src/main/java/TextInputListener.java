/*
 * Handles commands from the text box that edits the settings form's repertoire. OK stores the
 * upper-cased text in the form's value at its selected index and in the shared repertoire setting.
 * Any command then returns to the form and detaches the box's commands and listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputListener implements CommandListener {
	private final TextBox textBox;
	private final SettingsForm owner;

	TextInputListener(SettingsForm settingsForm, TextBox textBox) {
		super();
		owner = settingsForm;
		this.textBox = textBox;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == Utils.OK_COMMAND) {
			// This check must come before repertoire is overwritten below. Retyping "e4" over "E4"
			// counts as no change.
			if (!SettingsForm.repertoire.equals(textBox.getString().toUpperCase())) {
				SettingsForm.markChangedOf(owner, true);
			}
			SettingsForm.valuesOf(owner)[SettingsForm.selectedIndexOf(owner)] = textBox.getString().toUpperCase();
			SettingsForm.repertoire = SettingsForm.valuesOf(owner)[SettingsForm.selectedIndexOf(owner)];
		}
		Display display = owner.getMenu().getDisplay();
		display.setCurrent(owner);
		textBox.removeCommand(Utils.OK_COMMAND);
		textBox.removeCommand(Utils.CANCEL_COMMAND);
		textBox.setCommandListener(null);
	}
}
