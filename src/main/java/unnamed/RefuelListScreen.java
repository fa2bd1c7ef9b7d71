package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.braviNix.CarManager;

/**
 * Shows a form that lets a user edit a setting
 */
public final class RefuelListScreen extends Form implements CommandListener {

    /**
     * Our internal hashtable.
     */
    private Hashtable labels;

    /**
     * The setting being edited.
     */
    private int settingType;

    /**
     * Holds the commands showed at the bottom.
     */
    private Command cancelCommand;
    private Command saveCommand;

    /**
     * The items in the form.
     */
    private ChoiceGroup levelChoice;
    private ChoiceGroup toggleChoice;

    /**
     * Constructor.
     *
     * @param settingType Identifies the setting to edit.
     */
    public RefuelListScreen(int settingType) {
        super(CarManager.getInstance().getManageResource().getString(49));
        try {
            // Save the setting type
            this.labels = new Hashtable();
            // settingType picks the pair edited: 0 is refuelSortField and refuelSortAscending, 1 is
            // expenseSortField and expenseSortAscending, 2 is tripSortField and tripSortAscending.
            // After saving it is also passed as the RecordListCanvas tab.
            this.settingType = settingType;

            // Configure shortcut text => labels
            int firstValues = 0;
            int secondValues = 0;
            // Keys 0 to 2 match the choice indices, so a setting value maps straight to its label.
            // Key 0 uses resource 87 for every type.
            labels.put(new Integer(0),
                    CarManager.getInstance().getManageResource().getString((settingType == 0) ? 87 : ((settingType == 1) ? 87 : 87)));
            labels.put(new Integer(1),
                    CarManager.getInstance().getManageResource().getString((settingType == 0) ? 88 : ((settingType == 1) ? 90 : 92)));
            labels.put(new Integer(2),
                    CarManager.getInstance().getManageResource().getString((settingType == 0) ? 89 : ((settingType == 1) ? 91 : 93)));

            // Create choice group and populate with values
            int activeIndex = 0;
            this.levelChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(94), ChoiceGroup.EXCLUSIVE);

            int value = (settingType == 0) ? CarManager.getInstance().getImpostazione().refuelSortField : ((settingType == 1) ? CarManager.getInstance().getImpostazione().expenseSortField : CarManager.getInstance().getImpostazione().tripSortField);
            // Choices are appended in index order, so the index saved later equals the stored
            // value. A value outside 0 to 2 matches no choice, and the first choice is selected.
            for (int i = 0; i < 3; i++) {
                if (value == i) {
                    activeIndex = this.levelChoice.append(String.valueOf(labels.get(new Integer(i))), null);
                } else {
                    this.levelChoice.append(String.valueOf(labels.get(new Integer(i))), null);
                }
            }

            // Select the index that is active
            this.levelChoice.setSelectedIndex(activeIndex, true);

            // Create list
            this.toggleChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(95), ChoiceGroup.EXCLUSIVE);
            boolean activeValue = (this.settingType == 0) ? CarManager.getInstance().getImpostazione().refuelSortAscending : ((this.settingType == 1) ? CarManager.getInstance().getImpostazione().expenseSortAscending : CarManager.getInstance().getImpostazione().tripSortAscending);
            // true maps to the first choice and false to the second; saveSettings reverses this
            // mapping.
            secondValues = (activeValue) ? 0 : 1;
            this.toggleChoice.append(CarManager.getInstance().getManageResource().getString(96), null);
            this.toggleChoice.append(CarManager.getInstance().getManageResource().getString(97), null);
            this.toggleChoice.setSelectedIndex(secondValues, true);

            // Create the commands
            this.saveCommand =
                    new Command(CarManager.getInstance().getManageResource().getString(41),
                    Command.OK, 1);
            this.cancelCommand =
                    new Command(CarManager.getInstance().getManageResource().getString(42),
                    Command.CANCEL, 2);
            this.addCommand(saveCommand);
            this.addCommand(cancelCommand);

            // Append
            this.append(this.levelChoice);
            this.append(this.toggleChoice);

            // Listen for user selections
            this.setCommandListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Performs required actions on invocation of the given command.
     *
     * @param c The command that the user has invoked.
     * @param s The Displayable that the command is invoked in.
     */
    public final void commandAction(Command c, Displayable s) {
        try {
            // Take action depending on the type of command
            if (c == this.saveCommand) {
                this.saveSettings();
            } else if (c == this.cancelCommand) {
                // Cancel goes back one screen and leaves the settings untouched.
                CarManager.getInstance().getDisplayManager().goBack();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the new value.
     */
    public final void saveSettings() {
        try {
            // Current settings
            Settings newSettings = CarManager.getInstance().getImpostazione();

            // Save changes
            switch (this.settingType) {
                case 0:
                    // The selected index, 0 to 2, is stored directly as the setting value.
                    newSettings.refuelSortField = this.levelChoice.getSelectedIndex();
                    newSettings.refuelSortAscending = (this.toggleChoice.getSelectedIndex() == 0) ? true : false;
                    break;

                case 1:
                    newSettings.expenseSortField = this.levelChoice.getSelectedIndex();
                    newSettings.expenseSortAscending = (this.toggleChoice.getSelectedIndex() == 0) ? true : false;
                    break;

                case 2:
                    newSettings.tripSortField = this.levelChoice.getSelectedIndex();
                    newSettings.tripSortAscending = (this.toggleChoice.getSelectedIndex() == 0) ? true : false;
                    break;
            }

            // Save them to the RMS
            SettingsStore.getInstance().updateSetting(newSettings);
            // The settings are persisted first, then set as the current settings.
            CarManager.getInstance().setImpostazione(newSettings);

            // Show the record list again
            CarManager.getInstance().getDisplayManager().removeAllElements();
            // The display stack is cleared, and settingType doubles as the record list tab.
            CarManager.getInstance().getDisplayManager().navigateTo(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), this.settingType));
        } catch (Exception ex) {
        }
    }
}
