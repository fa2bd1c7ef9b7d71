package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.CarManager;

/**
 * Screen that shows the details of a selected entry.
 */
public final class EntryDetailScreen extends List implements CommandListener {

    /**
     * Holds the current state of editing.
     */
    private boolean editing = false;

    /**
     * The fuel entry shown when the entry type is 1.
     */
    private FuelEntry fuelEntry;

    /**
     * The expense entry shown when the entry type is 2.
     */
    private ExpenseRecord expenseEntry;

    /**
     * The trip entry shown when the entry type is 3.
     */
    private Expense serviceEntry;

    /**
     * Command that returns to the record list.
     */
    private Command cancelCommand;

    /**
     * Command that stores the entry.
     */
    private Command modifyCommand;

    /**
     * Command that leaves the edit mode.
     */
    private Command saveCommand;

    /**
     * Holds the current entry type: 1 fuel, 2 expense, 3 trip.
     */
    private int entryType;

    /**
     * Row indices in edit mode.
     */
    private int firstEditRow;
    /**
     * secondEditRow to fifthEditRow hold indices returned by append in edit mode. Expense entries
     * never assign the fourth and fifth, and trip entries never assign the fifth, so those stay 0.
     */
    private int secondEditRow;
    private int thirdEditRow;
    private int fourthEditRow;
    private int fifthEditRow;

    /**
     * Row indices outside edit mode.
     */
    private int amountRow;
    /**
     * In view mode these rows, with amountRow, sit at 0 to 4 in this order: amount, description,
     * date, edit, action.
     */
    private int descriptionRow;
    private int dateRow;
    private int editRow;
    private int actionRow;

    /**
     * Constructor for the Fuel entry
     *
     * @param fuelEntry The selected entry to display details about.
     */
    public EntryDetailScreen(FuelEntry fuelEntry) {
        super(CarManager.getInstance().getManageResource().getString(53), List.IMPLICIT);
        try {
            this.fuelEntry = fuelEntry;
            // editing starts false so rebuildList builds the view rows and the modify and cancel
            // commands.
            this.editing = false;
            // entryType must be set before rebuildList, which switches on it for every label,
            // value and row count.
            this.entryType = 1;

            // Not part of the main chain
            CarManager.getInstance().setIsMainChain(false);

            // Add the parts
            rebuildList();
        } catch (Exception ex) {
        }
    }

    /**
     * Constructor for the Expense entry
     *
     * @param expenseEntry The selected entry to display details about.
     */
    public EntryDetailScreen(ExpenseRecord expenseEntry) {
        super(CarManager.getInstance().getManageResource().getString(54), List.IMPLICIT);
        try {
            this.expenseEntry = expenseEntry;
            this.editing = false;
            // Type 2 selects the expense branches; its edit mode has only three rows.
            this.entryType = 2;

            // Not part of the main chain
            CarManager.getInstance().setIsMainChain(false);


            // Add the parts
            rebuildList();
        } catch (Exception ex) {
        }
    }

    /**
     * Constructor for the Service entry
     *
     * @param serviceEntry The selected entry to display details about.
     */
    public EntryDetailScreen(Expense serviceEntry) {
        super(CarManager.getInstance().getManageResource().getString(55), List.IMPLICIT);
        try {
            this.serviceEntry = serviceEntry;
            this.editing = false;
            // Type 3 selects the trip branches; its edit mode has four rows, no fifth.
            this.entryType = 3;

            // Not part of the main chain
            CarManager.getInstance().setIsMainChain(false);

            // Add the parts
            rebuildList();
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuild the list
     */
    private void rebuildList() {
        // Going into edit mode expects the five view rows to be present. Going back expects
        // saveCommand to have deleted the edit rows first, since both branches only append.
        try {
            String runValue = "";
            String literValue = "";
            String dateValue = "";

            String startValue = "";
            String stopValue = "";
            String descValue = "";
            String dateString = "";
            String liqValue = "";

            Object object = null;
            Object input = null;
            // Only the view branch uses the calendar, to turn stored millisecond time stamps into
            // date text.
            Calendar calendar = Calendar.getInstance();

            // Are we in edit mode? Then lets generate the editable version
            if (this.editing) {
                // Each type fills only the slots its edit rows show; the other slots stay empty
                // strings.
                switch (entryType) {
                    case 1:
                        startValue = FixedPointMath.formatRounded(fuelEntry.volume, 2);
                        stopValue = Long.toString(fuelEntry.kilometers);
                        descValue = fuelEntry.halfFillup ? CarManager.getInstance().getManageResource().getString(61) : CarManager.getInstance().getManageResource().getString(60);
                        dateString = fuelEntry.privateUse ? CarManager.getInstance().getManageResource().getString(62) : CarManager.getInstance().getManageResource().getString(63);
                        liqValue = fuelEntry.comment;
                        break;

                    case 2:
                        startValue = Long.toString(expenseEntry.mileage);
                        stopValue = (expenseEntry.privateUse) ? CarManager.getInstance().getManageResource().getString(62) : CarManager.getInstance().getManageResource().getString(63);
                        descValue = expenseEntry.extra;
                        break;

                    case 3:
                        startValue = Long.toString(serviceEntry.startKm);
                        stopValue = Long.toString(serviceEntry.endKm);
                        descValue = serviceEntry.privateUse ? CarManager.getInstance().getManageResource().getString(62) : CarManager.getInstance().getManageResource().getString(63);
                        dateString = serviceEntry.notes;
                        break;
                }

                // First of all remove the old ones.
                this.delete(actionRow);
                this.delete(editRow);
                this.delete(dateRow);
                this.delete(descriptionRow);
                this.delete(amountRow);

                // With the view rows gone, append places the edit rows at 0, 1, 2 and, where
                // present, 3 and 4. The label resource is picked by entryType and the value is
                // appended to it.
                this.firstEditRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 58 : ((entryType == 2) ? 39 : 82))).append(startValue).toString(), null);
                this.secondEditRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 39 : ((entryType == 2) ? 65 : 83))).append(stopValue).toString(), null);
                this.thirdEditRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 64 : ((entryType == 2) ? 75 : 65))).append(descValue).toString(), null);

                // Expense entries have no fourth and fifth rows
                if (entryType != 2) {
                    fourthEditRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 65 : ((entryType == 2) ? 65 : 75))).append(dateString).toString(), null);

                    // Only fuel entries have a fifth row
                    if (entryType != 3) {
                        fifthEditRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 75 : ((entryType == 2) ? 75 : 75))).append(liqValue).toString(), null);
                    }
                }

                // Select the first row
                this.setSelectedIndex(0, true);

                // Prepare the commands
                saveCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 1);

                // Remove the old commands and add the new ones specific for this state
                this.removeCommand(modifyCommand);
                // Only saveCommand stays, so the BACK key returns to view mode instead of leaving
                // the screen.
                this.removeCommand(cancelCommand);
                this.addCommand(saveCommand);
            } else {
                switch (entryType) {
                    case 1:
                        // With the useDecimals setting on, amounts go through formatRounded with
                        // 2 and quantities with 3; otherwise both use formatWhole.
                        runValue = (CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(fuelEntry.amount, 2) : FixedPointMath.formatWhole(fuelEntry.amount);
                        literValue = ((CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(fuelEntry.price, 3) : FixedPointMath.formatWhole(fuelEntry.price));
                        // Dates are stored as milliseconds, so they are wrapped in a Date before
                        // formatting.
                        calendar.setTime(new Date(fuelEntry.date));
                        dateValue = DateFormatter.formatCalendar(calendar);
                        break;

                    case 2:
                        runValue = (CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(expenseEntry.amount, 2) : FixedPointMath.formatWhole(expenseEntry.amount);
                        literValue = expenseEntry.description;
                        calendar.setTime(new Date(expenseEntry.date));
                        dateValue = DateFormatter.formatCalendar(calendar);
                        break;

                    case 3:
                        // Trip rows show the description first and the amount as a plain long,
                        // with no formatting setting applied.
                        runValue = serviceEntry.description;
                        literValue = Long.toString(serviceEntry.amount);
                        calendar.setTime(new Date(serviceEntry.date));
                        dateValue = DateFormatter.formatCalendar(calendar);
                        break;
                }

                // Not editing, create list and produce the right commands
                this.amountRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 56 : ((entryType == 2) ? 59 : 81))).append(runValue).toString(), null);
                this.descriptionRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 57 : ((entryType == 2) ? 76 : 86))).append(literValue).toString(), null);
                this.dateRow = this.append(new StringBuffer().append(CarManager.getInstance().getManageResource().getString((entryType == 1) ? 66 : ((entryType == 2) ? 66 : 66))).append(dateValue).toString(), null);

                this.editRow = this.append(CarManager.getInstance().getManageResource().getString(67), null);
                this.actionRow = this.append(CarManager.getInstance().getManageResource().getString(40), null);
                // The action row, which saves, is preselected so a single select stores the entry.
                this.setSelectedIndex(this.actionRow, true);

                // New command objects are made on each rebuild. commandAction compares by
                // identity, so these fields must hold the ones currently added.
                this.modifyCommand = new Command(CarManager.getInstance().getManageResource().getString(41), Command.OK, 1);
                this.cancelCommand = new Command(CarManager.getInstance().getManageResource().getString(42), Command.BACK, 2);

                // Add the commands
                this.addCommand(modifyCommand);
                this.addCommand(cancelCommand);
            }

            // Listen for commands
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
        // Any exception from a handler is swallowed and the screen stays as it was.
        try {
            // Did the user select an item?
            if (c == List.SELECT_COMMAND) {

                // Are we in the editable mode?
                if (editing) {
                    // The first row is tested first. Row fields that are never assigned stay 0, so
                    // they can never match ahead of it.
                    if (this.getSelectedIndex() == firstEditRow) {
                        if (entryType == 1) {
                            // Form numbers differ between view and edit rows and between types;
                            // keep them in step with the rows built in rebuildList.
                            CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(fuelEntry, false, 3));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 4, false));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 3, false));
                        }

                    } else if (this.getSelectedIndex() == secondEditRow) {
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 5));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 5, false));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 4, false));
                        }
                    } else if (this.getSelectedIndex() == thirdEditRow) {
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 6));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 6, false));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 7, false));
                        }
                    } else if (this.getSelectedIndex() == fourthEditRow) {
                        // Reached only for fuel and trip entries, since expense entries never
                        // append this row.
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 7));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 8, false));
                        }
                    } else if (this.getSelectedIndex() == fifthEditRow) {
                        // Only fuel entries append a fifth row.
                        CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 8));
                    }

                } else {

                    // Check for which row that was selected
                    if (this.getSelectedIndex() == amountRow) {
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(fuelEntry, false, 2));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(expenseEntry, false, 4));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 2, false));
                        }
                    } else if (this.getSelectedIndex() == descriptionRow) {
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(fuelEntry, false, 1));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 2, false));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 6, false));
                        }
                    } else if (this.getSelectedIndex() == dateRow) {
                        if (entryType == 1) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 3));
                        } else if (entryType == 2) {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 3, false));
                        } else {
                            CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(serviceEntry, 5, false));
                        }
                    } else if (this.getSelectedIndex() == actionRow) {
                        // Selecting the action row saves, the same as modifyCommand.
                        saveEntry();

                    } else if (this.getSelectedIndex() == editRow) {
                        // Set the editing state to true
                        this.editing = true;

                        // Rebuild the list now
                        rebuildList();
                    }
                }
            } else if (c == cancelCommand) {
                // The display stack is cleared so back does not return here. The tab is entryType
                // minus one: fuel 0, expense 1, trip 2.
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), ((entryType == 1) ? 0 : (entryType == 2) ? 1 : 2)));

            } else if (c == saveCommand) {

                // Setting editing to false
                this.editing = false;

                // First of all remove the old ones..

                // Expense entries have no fourth and fifth rows
                if (entryType != 2) {
                    // Only fuel entries have a fifth row
                    if (entryType != 3) {
                        // Edit rows are deleted highest first so lower indices stay valid: fifth,
                        // fourth, then third down to first. editing is already false, so
                        // rebuildList then builds the view rows.
                        this.delete(fifthEditRow);
                    }

                    this.delete(fourthEditRow);
                }

                this.delete(thirdEditRow);
                this.delete(secondEditRow);
                this.delete(firstEditRow);

                // Remove the commands that were active
                this.removeCommand(saveCommand);

                // Rebuild the list in view mode
                rebuildList();
            } else if (c == modifyCommand) {
                // Added only in view mode.
                this.saveEntry();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Save entries.
     */
    private void saveEntry() {
        try {
            // An entryType outside 1 to 3 saves nothing.
            switch (entryType) {
                case 1:
                    saveFuelEntry();
                    break;

                case 2:
                    saveExpenseEntry();
                    break;

                case 3:
                    saveServiceEntry();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the fuel entry.
     */
    public final void saveFuelEntry() {
        // Any exception ends the save with an error alert and leaves this screen shown.
        try {
            // Cleared only when a new entry is refused. While archived is false, theme counts new
            // entries, and adding stops once it reaches Settings.getFormatVersion(). With theme 19
            // and a limit of 20, one more is added and theme becomes 20; the next is refused with
            // an alert.
            boolean doUpdate = true;

            // A new entry is added unless the entry limit is reached, an existing one is updated
            if (fuelEntry.id == -1) {

                // Flag set: always add it
                if (CarManager.getInstance().getImpostazione().archived) {
                    // An id of -1 marks an unsaved entry, and the loader is chosen by
                    // carId. With archived set, entries are stored without touching the
                    // counter.
                    CarRecordStore.forCar(fuelEntry.carId).saveNew(fuelEntry);
                } else if (CarManager.getInstance().getImpostazione().theme >= Settings.getFormatVersion()) {
                    // Out of entries, show error message and throw away
                    CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(62), CarManager.getInstance().getManageResource().getString(154), AlertType.WARNING, -2, null, null);

                    // Set the boolean to not update the GUI
                    doUpdate = false;
                } else {
                    // Add it
                    CarRecordStore.forCar(fuelEntry.carId).saveNew(fuelEntry);

                    // Increase the number of entries
                    CarManager.getInstance().getImpostazione().theme = CarManager.getInstance().getImpostazione().theme + 1;

                    // And save it to persistance
                    SettingsStore.getInstance().updateSetting(CarManager.getInstance().getImpostazione());
                }
            } else {
                new FuelEntry();
                FuelEntry refuelRow;
                refuelRow = null;

                // First read record and update
                refuelRow = CarRecordStore.forCar(fuelEntry.carId).readRecord(fuelEntry.id);
                // An existing entry is overwritten in place and the counter is not changed.
                CarRecordStore.forCar(fuelEntry.carId).update(fuelEntry);
            }

            // Should we do any GUI activities at all?
            if (doUpdate) {
                // Store the entry's mileage on the current car
                CarManager.getInstance().getMacchinaCorrente().mileage = fuelEntry.kilometers;
                // The car's mileage takes this entry's value on both add and update, then the car
                // is persisted.
                CarStore.getInstance().updateCar(CarManager.getInstance().getMacchinaCorrente());

                // Return to the list
                CarManager.getInstance().getDisplayManager().removeAllElements();
                // Tab 0 is the fuel list; the stack is cleared so back does not return to this
                // screen.
                CarManager.getInstance().getDisplayManager().navigateTo(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 0));
            }

        } catch (Exception ex) {
            CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(79), ex.toString(), AlertType.ERROR, Alert.FOREVER, null, null);
        }
    }

    /**
     * Saves the expense entry.
     */
    public final void saveExpenseEntry() {
        // Same flow as saveFuelEntry, with the same alert for any exception.
        try {
            // Cleared only when the entry limit refuses a new expense, keeping this screen open
            // after the alert.
            boolean doUpdate = true;

            // A new entry is added unless the entry limit is reached, an existing one is updated
            if (expenseEntry.id == -1) {

                // Flag set: always add it
                if (CarManager.getInstance().getImpostazione().archived) {
                    // An id of -1 marks an unsaved expense; with archived set it is added
                    // without counting.
                    ExpenseStore.forCar(expenseEntry.carId).addExpense(expenseEntry);
                } else if (CarManager.getInstance().getImpostazione().theme >= Settings.getFormatVersion()) {
                    // Out of entries, show error message and throw away
                    CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(62), CarManager.getInstance().getManageResource().getString(154), AlertType.WARNING, -2, null, null);

                    // Set the boolean to not update the GUI
                    doUpdate = false;
                } else {
                    // Add it
                    ExpenseStore.forCar(expenseEntry.carId).addExpense(expenseEntry);

                    // Increase the number of entries
                    CarManager.getInstance().getImpostazione().theme = CarManager.getInstance().getImpostazione().theme + 1;

                    // And save it to persistance
                    SettingsStore.getInstance().updateSetting(CarManager.getInstance().getImpostazione());
                }
            } else {
                new ExpenseRecord();
                ExpenseRecord expenseRow;
                expenseRow = null;

                // First read record and update
                expenseRow = ExpenseStore.forCar(expenseEntry.carId).getExpense(expenseEntry.id);
                // An existing expense is overwritten in place without changing the counter.
                ExpenseStore.forCar(expenseEntry.carId).updateExpense(expenseEntry);
            }

            // Should we do any GUI activities at all?
            if (doUpdate) {
                // Store the entry's mileage on the current car
                CarManager.getInstance().getMacchinaCorrente().mileage = expenseEntry.mileage;
                // The car's mileage takes the expense's mileage on add and update.
                CarStore.getInstance().updateCar(CarManager.getInstance().getMacchinaCorrente());

                // Return to the list
                CarManager.getInstance().getDisplayManager().removeAllElements();
                // Tab 1 is the expense list.
                CarManager.getInstance().getDisplayManager().navigateTo(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 1));
            }

        } catch (Exception ex) {
            CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(79), ex.toString(), AlertType.ERROR, Alert.FOREVER, null, null);
        }
    }

    /**
     * Saves the trip entry.
     */
    public final void saveServiceEntry() {
        // Same flow as saveFuelEntry, with the same alert for any exception.
        try {
            // Cleared only when the entry limit refuses a new trip.
            boolean doUpdate = true;

            // A new entry is added unless the entry limit is reached, an existing one is updated
            if (serviceEntry.id == -1) {

                // Flag set: always add it
                if (CarManager.getInstance().getImpostazione().archived) {
                    // An id of -1 marks an unsaved trip; with archived set it is stored
                    // without counting.
                    TripLoader.getInstance(serviceEntry.carId).addTrip(serviceEntry);
                } else if (CarManager.getInstance().getImpostazione().theme >= Settings.getFormatVersion()) {
                    // Out of entries, show error message and throw away
                    CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(62), CarManager.getInstance().getManageResource().getString(154), AlertType.WARNING, -2, null, null);

                    // Set the boolean to not update the GUI
                    doUpdate = false;
                } else {
                    // Add it
                    TripLoader.getInstance(serviceEntry.carId).addTrip(serviceEntry);

                    // Increase the number of entries
                    CarManager.getInstance().getImpostazione().theme = CarManager.getInstance().getImpostazione().theme + 1;

                    // And save it to persistance
                    SettingsStore.getInstance().updateSetting(CarManager.getInstance().getImpostazione());
                }
            } else {
                new Expense();
                Expense serviceRow;
                serviceRow = null;

                // First read record and update
                serviceRow = TripLoader.getInstance(serviceEntry.carId).loadTrip(serviceEntry.id);
                // An existing trip is overwritten in place without changing the counter.
                TripLoader.getInstance(serviceEntry.carId).updateTrip(serviceEntry);
            }

            // Should we do any GUI activities at all?
            if (doUpdate) {
                // Store the trip's end mileage on the current car
                CarManager.getInstance().getMacchinaCorrente().mileage = serviceEntry.endKm;
                // For trips the car takes the end mileage, not the start.
                CarStore.getInstance().updateCar(CarManager.getInstance().getMacchinaCorrente());

                // Return to the list
                CarManager.getInstance().getDisplayManager().removeAllElements();
                // Tab 2 is the trip list.
                CarManager.getInstance().getDisplayManager().navigateTo(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 2));
            }

        } catch (Exception ex) {
            CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(79), ex.toString(), AlertType.ERROR, Alert.FOREVER, null, null);
        }
    }
}
