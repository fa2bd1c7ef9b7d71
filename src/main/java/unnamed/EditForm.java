/*
 * Edits a refuel, expense or trip record one group of fields at a time. The constructor records
 * the record type and the mode, and buildForm appends only the items for that mode, then adds OK
 * and BACK. On OK, or when the expense category choice changes, saveAndReturn calls the matching
 * apply method, which copies the item values into the record object this form holds. On success it
 * pops the display stack and shows an EntryDetailScreen for the record, or it opens a mode 0 form
 * for the same record. Choosing the first, non-category entry of the expense category list opens a
 * CategoryTextBox instead of saving.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import org.braviNix.CarManager;

public final class EditForm
extends Form implements CommandListener, ItemStateListener
{

    private Command confirmCommand;
    private Command cancelCommand;
    /**
     * Only the record that matches formType is set. The other two stay null and are never read by
     * that form.
     */
    private FuelEntry refuel;
    private ExpenseRecord expense;
    private Expense trip;
    /**
     * Holds the category records listed in expense mode 2. It is filled only there and is not read
     * again once the choice is built.
     */
    private Vector options;
    /**
     * Always false for refuels. For expenses in mode 2 and trips in mode 1 it decides whether a
     * save goes on to a new mode 0 form for the same record. It is also passed on to
     * CategoryTextBox.
     */
    private boolean fromList;
    /**
     * The first choiceField entry in expense mode 2 is appended before any category, so this index
     * is 0. Picking that entry asks for a new category instead of saving.
     */
    private int noneIndex;
    // which field is edited; 0 edits all the main fields at once
    private int mode;
    // 0 = refuel, 1 = expense, 2 = trip
    private int formType;
    /**
     * These items are created only for the modes that use them and stay null otherwise. Their
     * roles depend on the record type: valueField holds kilometres for refuels and expenses but a
     * description or an amount for trips. textField holds a note or a trip's start reading.
     * choiceField holds the half-fillup checkbox, the category list, or a trip's private-use
     * choice.
     */
    private DateField dateField;
    private TextField valueField;
    private TextField textField;
    private TextField maxField;
    private ChoiceGroup choiceField;
    private ChoiceGroup boolChoice;

    /**
     * Refuel forms leave fromList false, so saveAndReturn never sends them on to another form.
     */
    public EditForm(FuelEntry refuel, int mode)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(53));

        try
        {
            this.refuel = refuel;
            this.mode = mode;
            formType = 0;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public EditForm(ExpenseRecord expense, int mode, boolean fromList)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(54));

        try
        {
            this.expense = expense;
            this.mode = mode;
            this.fromList = fromList;
            formType = 1;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public EditForm(Expense trip, int mode, boolean fromList)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(55));

        try
        {
            this.trip = trip;
            this.mode = mode;
            this.fromList = fromList;
            formType = 2;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void buildForm()
    {
        try
        {
            // The items are appended before the commands are added. The constructor has already
            // set formType and mode.
            switch (formType)
            {
            case 0:
                buildRefuelItems();
                break;

            case 1:
                buildExpenseItems();
                break;

            case 2:
                buildTripItems();
                break;
            }

            confirmCommand = new Command(
                CarManager.getInstance()
                .getManageResource().getString(51), Command.OK,
                1);

            cancelCommand = new Command(
                CarManager.getInstance()
                .getManageResource().getString(52), Command.BACK,
                2);

            addCommand(confirmCommand);
            addCommand(cancelCommand);
            setCommandListener(this);
            // As the item listener, this form saves at once through itemStateChanged when the
            // expense category choice changes.
            setItemStateListener(this);
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Acts only on the expense form's choiceField, which exists only in expense mode 2. Other
     * items, and the whole refuel and trip forms, are ignored. Picking the first entry opens a
     * CategoryTextBox, and picking a category saves and leaves without waiting for OK.
     */
    public final void itemStateChanged(Item item)
    {
        try
        {
            if (formType == 1 && item == choiceField)
                if (choiceField.getSelectedIndex() == noneIndex)
                    CarManager.getInstance().getDisplay()
                    .setCurrent(new CategoryTextBox(expense, fromList));
                else
                    saveAndReturn();
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void buildRefuelItems()
    {
        try
        {
            int selected = 0;
            // Refuel modes: 3 date, 5 kilometres, 6 half-fillup, 7 private use, 8 comment. Mode 0
            // shows kilometres, half-fillup and private use together.
            if (mode == 3)
            {
                dateField = new DateField(
                    CarManager.getInstance().getManageResource().getString(66),
                    DateField.DATE);

                dateField.setDate(new Date(refuel.date));
                append(dateField);
            }
            if (mode == 5)
            {
                String kmText = Long.toString(refuel.kilometers);

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(39),
                    kmText, 10, TextField.NUMERIC);

                append(valueField);
            }
            else if (mode == 0)
            {
                // In mode 0 the kilometre field starts from the current car's mileage, not from
                // refuel.kilometers. Mode 5 starts from the refuel's own value.
                String kmText = Long.toString(
                        CarManager.getInstance().getMacchinaCorrente()
                        .mileage);

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(39),
                    kmText, 10, TextField.NUMERIC);

                append(valueField);
            }
            if (mode == 6 || mode == 0)
            {
                // A MULTIPLE choice, used here as a single checkbox. It is ticked when halfFillup
                // is false, and applyRefuel stores the inverse of the tick.
                choiceField = new ChoiceGroup(
                    CarManager.getInstance().getManageResource().getString(64),
                    Choice.MULTIPLE);

                selected = choiceField.append(
                    CarManager.getInstance().getManageResource().getString(60),
                    null);

                if (!refuel.halfFillup)
                    choiceField.setSelectedIndex(selected, true);

                append(choiceField);
            }
            if (mode == 7 || mode == 0)
            {
                // Entry 0 is resource string 62 and entry 1 is string 63, so a refuel with
                // privateUse set preselects 0. applyRefuel maps back by comparing the selected
                // label with string 62.
                selected = refuel.privateUse ? 0 : 1;

                boolChoice = new ChoiceGroup(
                    CarManager.getInstance().getManageResource().getString(65),
                    Choice.EXCLUSIVE);

                boolChoice.append(
                    CarManager.getInstance().getManageResource().getString(62),
                    null);

                boolChoice.append(
                    CarManager.getInstance().getManageResource().getString(63),
                    null);

                boolChoice.setSelectedIndex(selected, true);
                append(boolChoice);
            }
            if (mode == 8)
            {
                // A null comment shows as empty. Saving writes the trimmed text back, so a null
                // comment becomes an empty string.
                String noteText = refuel.comment == null ? "" : refuel.comment;

                textField = new TextField(
                    CarManager.getInstance().getManageResource().getString(75),
                    noteText, 30, TextField.ANY);

                append(textField);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void buildExpenseItems()
    {
        try
        {
            int selected = 0;
            // Example: categories A, B and C with description B give entries none, A, B and C at
            // indices 0 to 3, and preselect 2. A description that matches no category preselects
            // entry 0. If two categories share the name, the later one is selected.
            if (mode == 2)
            {
                choiceField = new ChoiceGroup(
                    CarManager.getInstance().getManageResource().getString(74),
                    Choice.EXCLUSIVE);

                noneIndex = choiceField.append(
                    CarManager.getInstance().getManageResource().getString(46),
                    null);

                TextRecord category = null;
                int selectedIndex = noneIndex;
                String description = expense.description;

                options = CategoryStore.getInstance()
                              .listCategories();

                for (int i = 0; i < options.size(); i++)
                {
                    category = (TextRecord) options
                               .elementAt(i);

                    if (description != null && description
                            .equals(category.text))
                        selectedIndex = choiceField.append(
                            category.text, null);
                    else
                        choiceField.append(category.text, null);
                }

                choiceField.setSelectedIndex(
                    selectedIndex, true);

                append(choiceField);
            }
            // Expense modes: 2 category, 3 date, 4 kilometres, 5 private use, 6 note. Mode 0 shows
            // kilometres and private use.
            if (mode == 3)
            {
                dateField = new DateField(
                    CarManager.getInstance().getManageResource().getString(66),
                    DateField.DATE);

                dateField.setDate(new Date(expense.date));
                append(dateField);
            }
            if (mode == 4)
            {
                String kmText = Long.toString(expense.mileage);

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(39),
                    kmText, 10, TextField.NUMERIC);

                append(valueField);
            }
            else if (mode == 0)
            {
                String kmText = Long.toString(expense.mileage);

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(39),
                    kmText, 10, TextField.NUMERIC);

                append(valueField);
            }
            if (mode == 5 || mode == 0)
            {
                selected = expense.privateUse ? 0 : 1;

                boolChoice = new ChoiceGroup(
                    CarManager.getInstance().getManageResource().getString(65),
                    Choice.EXCLUSIVE);

                boolChoice.append(
                    CarManager.getInstance().getManageResource().getString(62),
                    null);

                boolChoice.append(
                    CarManager.getInstance().getManageResource().getString(63),
                    null);

                boolChoice.setSelectedIndex(selected, true);
                append(boolChoice);
            }
            if (mode == 6)
            {
                // A null extra shows as empty and is written back as the trimmed text.
                String noteText = expense.extra == null ? "" : expense.extra;

                textField = new TextField(
                    CarManager.getInstance().getManageResource().getString(75),
                    noteText, 30, TextField.ANY);

                append(textField);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void buildTripItems()
    {
        try
        {
            int selected = 0;
            // Trip modes: 1 description with start and end readings, 2 description, 3 and 4 both
            // the two readings, 5 date, 6 amount, 7 private use, 8 notes. Mode 0 shows amount and
            // private use.
            if (mode == 1)
            {
                // The description is limited to 24 characters, and a null description shows as
                // empty.
                String descText = trip.description != null ? trip.description : "";

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(81),
                    descText, 24, TextField.ANY);

                append(valueField);

                String startText = Long.toString(trip.startKm);

                // The start reading is kept in trip.startKm and the end reading, from maxField,
                // in trip.endKm. Both fields accept at most 7 digits.
                textField = new TextField(
                    CarManager.getInstance().getManageResource().getString(82),
                    startText, 7, TextField.NUMERIC);

                append(textField);

                String endText = Long.toString(trip.endKm);

                maxField = new TextField(
                    CarManager.getInstance().getManageResource().getString(83),
                    endText, 7, TextField.NUMERIC);

                append(maxField);
            }
            if (mode == 2)
            {
                String descText = trip.description != null ? trip.description : "";

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(81),
                    descText, 24, TextField.ANY);

                append(valueField);
            }
            if (mode == 3 || mode == 4)
            {
                String startText = Long.toString(trip.startKm);

                textField = new TextField(
                    CarManager.getInstance().getManageResource().getString(82),
                    startText, 7, TextField.NUMERIC);

                append(textField);

                String endText = Long.toString(trip.endKm);

                maxField = new TextField(
                    CarManager.getInstance().getManageResource().getString(83),
                    endText, 7, TextField.NUMERIC);

                append(maxField);
            }
            if (mode == 5)
            {
                dateField = new DateField(
                    CarManager.getInstance().getManageResource().getString(66),
                    DateField.DATE);

                dateField.setDate(new Date(trip.date));
                append(dateField);
            }
            if (mode == 6 || mode == 0)
            {
                // In modes 6 and 0 the amount is edited directly, without the readings.
                String amountText = Long.toString(trip.amount);

                valueField = new TextField(
                    CarManager.getInstance().getManageResource().getString(86),
                    amountText, 7, TextField.NUMERIC);

                append(valueField);
            }
            if (mode == 7 || mode == 0)
            {
                selected = trip.privateUse ? 0 : 1;

                // Unlike refuels and expenses, a trip keeps its private-use choice in choiceField,
                // which applyTrip reads in modes 7 and 0.
                choiceField = new ChoiceGroup(
                    CarManager.getInstance().getManageResource().getString(65),
                    Choice.EXCLUSIVE);

                choiceField.append(
                    CarManager.getInstance().getManageResource().getString(62),
                    null);

                choiceField.append(
                    CarManager.getInstance().getManageResource().getString(63),
                    null);

                choiceField.setSelectedIndex(selected, true);
                append(choiceField);
            }
            if (mode == 8)
            {
                String noteText = trip.notes == null ? "" : trip.notes;

                textField = new TextField(
                    CarManager.getInstance().getManageResource().getString(75),
                    noteText, 30, TextField.ANY);

                append(textField);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void commandAction(Command cmd, Displayable display)
    {
        try
        {
            if (cmd == confirmCommand)
            {
                // In expense mode 2 the first entry is a request for a new category, so it opens a
                // CategoryTextBox on the same record instead of saving. Every other confirm goes
                // to saveAndReturn.
                if (formType == 1 && mode == 2 && choiceField.getSelectedIndex() == noneIndex)
                {
                    CarManager.getInstance().getDisplay()
                    .setCurrent(new CategoryTextBox(
                                    expense, fromList));
                }
                else
                {
                    saveAndReturn();
                }
            }
            else if (cmd == cancelCommand)
            {
                // BACK calls no apply method, so this form leaves the record's fields untouched.
                CarManager.getInstance().getDisplayManager().goBack();
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * When the apply method returns false nothing more happens: the form stays on screen with no
     * message, and any fields written before the failure stay in the record.
     */
    private void saveAndReturn()
    {
        try
        {
            switch (formType)
            {
            case 0:
                if (applyRefuel())
                {
                    // Mode 0 pops the display stack twice before the detail screen is shown, and
                    // the other refuel modes pop it once.
                    if (mode == 0)
                        CarManager.getInstance()
                        .getDisplayManager().pop();
                    CarManager.getInstance()
                    .getDisplayManager().pop();
                    CarManager.getInstance().display(
                        new EntryDetailScreen(refuel));
                }
                break;

            case 1:
                if (applyExpense())
                    if (mode == 2 && fromList)
                    {
                        CarManager.getInstance()
                        .display(
                            new EditForm(expense, 0, true));
                    }
                    else
                    {
                        CarManager.getInstance()
                        .getDisplayManager().pop();
                        CarManager.getInstance().display(
                            new EntryDetailScreen(expense));
                    }
                break;

            case 2:
                if (applyTrip())
                    if (mode == 1 && fromList)
                    {
                        CarManager.getInstance()
                        .display(
                            new EditForm(trip, 0, true));
                    }
                    else
                    {
                        CarManager.getInstance()
                        .getDisplayManager().pop();
                        CarManager.getInstance().display(
                            new EntryDetailScreen(trip));
                    }
                break;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Fields are written into the record as they are read. In mode 0 a false result can therefore
     * come with the other fields already updated. A negative or unreadable kilometre value gives
     * false.
     */
    public final boolean applyRefuel()
    {
        boolean isOk = true;

        try
        {
            if (mode == 3)
            {
                refuel.date = dateField.getDate().getTime();
            }
            if (mode == 5 || mode == 0)
            {
                // The text is parsed once to check the sign and again to store it. Example: 1200
                // sets kilometers to 1200; -5 leaves it unchanged and gives false; an empty or
                // non-numeric entry throws, so the method returns false at once.
                long parsed = Long.parseLong(
                                  valueField.getString().trim());

                if (parsed >= 0L)
                    refuel.kilometers = Long.parseLong(
                                            valueField.getString().trim());

                else
                    isOk = false;
            }
            if (mode == 6 || mode == 0)
                refuel.halfFillup = !choiceField.isSelected(0);

            if (mode == 7 || mode == 0)
                refuel.privateUse = boolChoice.getString(
                                    boolChoice.getSelectedIndex()).equals(
                                    CarManager.getInstance().getManageResource()
                                    .getString(62));
            // The comment is stored trimmed, so an empty entry gives an empty string, not null.
            if (mode == 8)
                refuel.comment = textField.getString().trim();
        }
        catch (Exception e)
        {
            return false;
        }

        return isOk;
    }

    public final boolean applyExpense()
    {
        boolean isOk = true;

        try
        {
            // Both routes into saveAndReturn send the first entry to CategoryTextBox, so this
            // stores a category name as the description.
            if (mode == 2)
                expense.description = choiceField.getString(
                                          choiceField.getSelectedIndex());

            if (mode == 3)
                expense.date = dateField.getDate().getTime();

            // Expense mode 4 and mode 0 both store mileage from valueField, which they fill
            // with the expense's mileage.
            if (mode == 4 || mode == 0)
            {
                long parsed = Long.parseLong(
                                  valueField.getString().trim());

                if (parsed >= 0L)
                    expense.mileage = Long.parseLong(
                                          valueField.getString().trim());
                else
                    isOk = false;
            }

            // Private use is true when the selected label equals resource string 62, the first
            // entry.
            if (mode == 5 || mode == 0)
                expense.privateUse = boolChoice.getString(
                                     boolChoice.getSelectedIndex()).equals(
                                     CarManager.getInstance().getManageResource()
                                     .getString(62));

            if (mode == 6)
                expense.extra = textField.getString().trim();

        }
        catch (Exception e)
        {
            return false;
        }

        return isOk;
    }

    /**
     * Mode 1 checks the description and the readings separately, so an empty description still
     * lets valid readings be written before false is returned. In modes 1, 3 and 4 the amount is
     * derived from the readings, while modes 6 and 0 set it directly and leave the readings alone.
     */
    public final boolean applyTrip()
    {
        boolean isOk = true;

        try
        {
            if (mode == 1)
            {
                if (valueField.getString().trim().length() > 0)
                {
                    trip.description = valueField.getString().trim();
                }
                else
                {
                    isOk = false;
                }

                // Both readings must be zero or more, and the end must not be below the start.
                // Example: start 100 and end 250 store 100 and 250 and set amount to 150; start
                // 300 with end 250 changes nothing and gives false. A non-numeric reading throws
                // and returns false.
                if (Long.parseLong(textField.getString().trim()) >= 0L
                        && Long.parseLong(maxField.getString().trim()) >= 0L
                        && Long.parseLong(maxField.getString().trim())
                           >= Long.parseLong(textField.getString().trim()))
                {
                    trip.startKm = Long.parseLong(
                                          textField.getString().trim());

                    trip.endKm = Long.parseLong(
                                      maxField.getString().trim());

                    trip.amount = Long.parseLong(
                                      maxField.getString().trim())
                                  - Long.parseLong(
                                      textField.getString().trim());
                }
                else
                {
                    isOk = false;
                }
            }

            if (mode == 2)
            {
                if (valueField.getString().trim().length() > 0)
                {
                    trip.description = valueField.getString().trim();
                }
                else
                {
                    isOk = false;
                }
            }

            if (mode == 3 || mode == 4)
            {
                // Same check and derivation as mode 1, without the description.
                if (Long.parseLong(textField.getString().trim()) >= 0L
                        && Long.parseLong(maxField.getString().trim()) >= 0L
                        && Long.parseLong(maxField.getString().trim())
                           >= Long.parseLong(textField.getString().trim()))
                {
                    trip.startKm = Long.parseLong(
                                          textField.getString().trim());

                    trip.endKm = Long.parseLong(
                                      maxField.getString().trim());

                    trip.amount = Long.parseLong(
                                      maxField.getString().trim())
                                  - Long.parseLong(
                                      textField.getString().trim());
                }
                else
                {
                    isOk = false;
                }
            }

            if (mode == 5)
            {
                trip.date = dateField.getDate().getTime();
            }

            if (mode == 6 || mode == 0)
            {
                // Example: 45 sets amount to 45 and leaves startKm and endKm unchanged, so the
                // amount need not equal endKm minus startKm afterwards.
                long parsed = Long.parseLong(
                                  valueField.getString().trim());

                if (parsed >= 0L)
                    trip.amount = parsed;
                else
                    isOk = false;
            }

            if (mode == 7 || mode == 0)
            {
                // Here choiceField is the private-use choice built for modes 7 and 0, not the
                // expense category list.
                trip.privateUse = choiceField.getString(
                                      choiceField.getSelectedIndex()).equals(
                                      CarManager.getInstance().getManageResource()
                                      .getString(62));
            }

            if (mode == 8)
            {
                // The notes are stored trimmed, so a null value shown as empty is saved as an
                // empty string.
                trip.notes = textField.getString().trim();
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return isOk;
    }
}
