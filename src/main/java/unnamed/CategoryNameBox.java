package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.braviNix.CarManager;

/**
 * A {@link javax.microedition.lcdui.TextBox} for adding or renaming an expense
 * category.
 */
public final class CategoryNameBox extends TextBox implements CommandListener {

    // View commands
    /** Saves the (re)named category. */
    private Command saveCommand;
    
    /** Cancels the edit and returns to the previous screen. */
    private Command cancelCommand;

    /**
     * The category being edited, or {@code null} if a new category is being
     * added.
     */
    private TextRecord category;

    /**
     * Creates a new {@link CategoryNameBox}.
     * 
     * @param category
     *            The category being edited, or {@code null} for a new one.
     */
    public CategoryNameBox(TextRecord category) {
        // The box starts with the current name, or empty for a new category. Input is limited to
        // 20 characters with constraint 0, which is TextField.ANY.
        super(CarManager.getInstance().getManageResource()
                .getString(90), category == null ? ""
                        : category.text, 20, 0);
        
        try {
            this.category = category;
            this.saveCommand = new Command(CarManager.getInstance().getManageResource()
                    .getString(41), Command.OK, 1);
            this.cancelCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(52), Command.BACK, 2);

            this.addCommand(this.saveCommand);
            this.addCommand(this.cancelCommand);
            this.setCommandListener(this);
        } catch (Exception e) {}
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     *      javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == this.saveCommand) {
                // The name is trimmed before it is checked. Only on a successful save is this
                // screen popped and a fresh category list shown; otherwise the box stays open.
                if (saveCategoryName(this.getString().trim())) {
                	CarManager.getInstance().getDisplayManager().pop();
                    CarManager.getInstance().display(
                            new RecordListScreen(1, CarManager.getInstance()
                                            .getManageResource()
                                            .getString(74)));
                }
            } else if (command == this.cancelCommand) {
            	CarManager.getInstance().getDisplayManager().goBack();
            }
        } catch (Exception e) {}
    }

    /**
     * Saves the category name to the persistent store.
     * 
     * @param categoryName
     *            The category name to save.
     * @return {@code true} if the category was saved successfully.
     */
    private boolean saveCategoryName(String categoryName) {
        // An empty name returns false with no alert. A duplicate name returns false after a
        // warning.
        boolean changed = false;
        try {

            if (!categoryName.equals("")) {

                // The duplicate check ignores case and includes the category being edited, so
                // renaming it to a case-only variant of its own name is rejected.
                if (!isDuplicateName(categoryName)) {

                    if (this.category == null) {
                        CategoryStore.getInstance()
                                .addCategory(new TextRecord(categoryName));
                    } else {

                        // Every car is scanned, and each expense filed under the old name gets the
                        // new name in its description.
                        Vector macchine = CarManager.getInstance().getMacchine();
                        ExpenseRecord expense = null;
                        Vector allExpenses = null;
                        Car macchina = null;

                        // Expenses are relabelled unless the category is the built-in one
                        if (!this.category.text
                                .equals(CarManager.getInstance()
                                        .getManageResource().getString(20))) {
                            for (int i = 0; i < macchine.size(); i++) {
                                macchina = (Car) macchine.elementAt(i);

                                allExpenses = CarManager.getInstance().getSpeseByCategoria(macchina, this.category.text);

                                for (int j = 0; j < allExpenses.size(); j++) {
                                    expense = (ExpenseRecord) allExpenses.elementAt(j);
                                    expense.description = categoryName;

                                    ExpenseStore.forCar(macchina.id).updateExpense(expense);
                                }
                            }
                        }

                        // The text changes only after the expenses are relabelled, because the
                        // lookup above matches on the old name.
                        this.category.text = categoryName;
                        CategoryStore.getInstance().updateCategory(this.category);
                    }
                    changed = true;
                } else {
                    String message = CarManager.getInstance()
                            .getManageResource().getString(77)
                            + categoryName
                            + CarManager.getInstance().getManageResource()
                                    .getString(78);
                    CarManager
                            .getInstance()
                            .showAlert(CarManager.getInstance()
                                    .getManageResource().getString(79),
                                    message, AlertType.WARNING, Alert.FOREVER, null, null);
                }
            }
        } catch (Exception e) {}
        return changed;
    }

    /**
     * Determines if the given category name duplicates another in the store.
     * 
     * @param categoryName
     *            The category name to check.
     * @return {@code true} if a duplicate already exists.
     */
    private boolean isDuplicateName(String categoryName) {
        boolean duplicateFound = false;
        try {

            Vector allCategory = CategoryStore.getInstance().listCategories();
            TextRecord currentCategory = null;
            int index = allCategory.size();
            // The list is scanned from the end, and the scan stops at the first match.
            while (--index >= 0) {

                currentCategory = (TextRecord) allCategory.elementAt(index);
                if (currentCategory != null && currentCategory.text.toUpperCase().equals(
                        categoryName.toUpperCase())) {
                    duplicateFound = true;
                    break;
                }
            }
        } catch (Exception e) {}
        return duplicateFound;
    }
}
