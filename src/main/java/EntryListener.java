import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class EntryListener implements CommandListener {

    private final TextBox entryBox;
    private final AdvancedSearchScreen owner;

    EntryListener(final AdvancedSearchScreen owner, final TextBox entryBox) {
        this.owner = owner;
        this.entryBox = entryBox;
    }

    /**
     * On OK the upper-cased text is stored and selection moves to the next field; Cancel only
     * returns.
     */
    public void commandAction(final Command c, final Displayable d) {
        if (c.getCommandType() == Command.OK) {
            owner.getFieldValues()[owner.getSelectedItem()] = entryBox.getString().toUpperCase();
            owner.setSelectedItem(Utils.nextIndex(AdvancedSearchScreen.getFieldLabels().length, owner.getSelectedItem()));
        }

        // Returns to the search screen through whichever display is reachable: the parent's before
        // any loader exists, else the loader's midlet.
        if (owner.getRepertoireLoader() == null) {
            owner.getParent().getDisplay().setCurrent(owner);
        } else {
            owner.getRepertoireLoader().getMidlet().getDisplay().setCurrent(owner);
        }

        // Detaches commands and listener so the text box holds no reference back to this screen.
        entryBox.removeCommand(AdvancedSearchScreen.getOkCommand());
        entryBox.removeCommand(AdvancedSearchScreen.getCancelCommand());
        entryBox.setCommandListener(null);
    }

}
