package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.braviNix.CarManager;

/**
 * Form used to enter or edit a car's manufacturer, model, creation date and
 * odometer reading, either all together or one at a time.
 */
public final class ExpenseForm extends Form implements CommandListener {

    private Car entry;
    /**
     * 0 shows all four fields; 1 to 4 show only the manufacturer, model, creation date or
     * odometer.
     */
    private int mode;

    private Command saveCommand;
    private Command cancelCommand;

    private TextField nameField;
    private TextField noteField;
    private DateField dateField;
    private TextField amountField;

    /**
     * Creates the form for a car record.
     *
     * @param expense car to edit; null to create a new one
     * @param field field identifying the value being edited, 0 for all
     */
    public ExpenseForm(Car expense, int field) {

        super(CarManager.getInstance().getManageResource().getString(35));

        try {

            this.entry = expense;
            this.mode = field;

            buildForm();

        } catch (Exception e) {

        }
    }

    /**
     * Configures and lays out the form with the appropriate controls depending
     * on the field being edited.
     */
    private void buildForm() {

        try {

            if (mode == 1 || mode == 0) {
                String item = (entry == null) ? "" : entry.manufacturer;
                nameField = new TextField(CarManager.getInstance().getManageResource().getString(36), item, 20, TextField.ANY);

                this.append(nameField);
            }

            if (mode == 2 || mode == 0) {
                String note = (entry == null) ? "" : entry.model;
                noteField = new TextField(CarManager.getInstance().getManageResource().getString(37), note, 20, TextField.ANY);
                this.append(noteField);

            }

            if (mode == 3 || mode == 0) {
                // A new car defaults to the current time.
                long current = (entry == null) ? System.currentTimeMillis() : entry.createdAt;

                dateField = new DateField(CarManager.getInstance().getManageResource().getString(38), DateField.DATE);
                dateField.setDate(new Date(current));
                this.append(dateField);
            }

            if (mode == 4 || mode == 0) {
                long valore = (entry == null) ? 0 : entry.odometer;
                // Numeric input limited to 6 characters.
                amountField = new TextField(CarManager.getInstance().getManageResource().getString(39), Long.toString(valore), 6, TextField.NUMERIC);
                this.append(amountField);
            }

            saveCommand = new Command(CarManager.getInstance().getManageResource().getString(43), Command.OK, 1);
            cancelCommand = new Command(CarManager.getInstance().getManageResource().getString(42), Command.BACK, 2);

            this.addCommand(saveCommand);
            this.addCommand(cancelCommand);

            this.setCommandListener(this);
        } catch (Exception e) {

        }
    }

    /**
     * Standard command handler
     *
     * @param c command that is being executed
     * @param s displayable associated to the command
     */
    public final void commandAction(Command c, Displayable s) {

        try {

            if (c == saveCommand) {
                save();
            } else if (c == cancelCommand) {
                CarManager.getInstance().getDisplayManager().goBack();
            }
        } catch (Exception e) {
            
        }
    }

    private void save() {

        try {

            // collectInput creates entry when it is null, so entry is non-null by the time it is
            // read here. Nothing happens unless manufacturer and model are both non-empty after
            // trimming.
            if (collectInput() && entry.manufacturer != null && !entry.manufacturer.trim().equals("") && entry.model != null && !entry.model.trim().equals("")) {

                // The full form shows the summary directly; single-field edits call pop() first.
                if (mode == 0) {
                    CarManager.getInstance().display(new CarSummaryList(entry));
                } else {
                    CarManager.getInstance().getDisplayManager().pop();
                    CarManager.getInstance().display(new CarSummaryList(entry));
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Copies the visible fields into entry, creating a Car if none was given. Returns false only
     * for a negative or unreadable odometer; values stored before that point remain in entry.
     */
    public final boolean collectInput() {

        boolean valore = true;

        try {

            if (entry == null) {
                entry = new Car();
            }

            switch (mode) {

                case 1:
                    entry.manufacturer = this.nameField.getString().trim();
                    break;
                case 2:
                    entry.model = this.noteField.getString().trim();
                    break;
                case 3:
                    entry.createdAt = dateField.getDate().getTime();
                    break;
                case 4:
                    if (Long.parseLong(amountField.getString()) >= 0) {
                        entry.odometer = Long.parseLong(amountField.getString());
                    } else {
                        valore = false;
                    }
                    break;
                case 0:
                    
                    entry.manufacturer = this.nameField.getString().trim();
                    entry.model = this.noteField.getString().trim();
                    entry.createdAt = dateField.getDate().getTime();
                    if (Long.parseLong(amountField.getString()) >= 0) {
                        entry.odometer = Long.parseLong(amountField.getString());
                    } else {
                        valore = false;
                    }

                    break;

            }

        } catch (Exception e) {
            valore = false;
        }

        return valore;
    }
}
