/*
 * Asks the user for a new category name and stores it when it is neither empty nor already
 * present, ignoring case. On success the name also becomes the description of the expense record
 * passed in. The screen then moves to that record's detail screen, or, when opened from a trip, to
 * an edit form for it. Cancel returns to the previous screen through the display manager.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braviNix.CarManager;

public final class CategoryTextBox extends TextBox implements CommandListener
{
    private Command okCommand, cancelCommand;
    private ExpenseRecord parentRecord;
    private boolean openedFromTrip;
    
    public CategoryTextBox(final ExpenseRecord spesa, final boolean dalViaggio)     
    {
        // The title is resource string 90, and the text starts empty and is limited to 20
        // characters of any kind.
        super(CarManager.getInstance().getManageResource().getString(90), "", 20, TextField.ANY);
        try
        {
            this.parentRecord = spesa;
            this.openedFromTrip = dalViaggio;
            okCommand = new Command(CarManager.getInstance().getManageResource().getString(51),
                Command.OK, 1);
            cancelCommand = new Command(CarManager.getInstance().getManageResource().getString(52),
                Command.BACK, 2);
            this.addCommand(okCommand);
            this.addCommand(cancelCommand);
            this.setCommandListener(this);
        }
        catch (Exception e)
        {
            System.err.println("TextBoxCategoria.TextBoxCategoria( Spesa spesa ): " + e.getMessage());
        }
    }

    public final void commandAction(final Command comando, final Displayable d)
    {
        try
        {
            // The name is trimmed before any check, so "  Fuel " is saved as "Fuel". If saving
            // fails, this box stays on screen with its text unchanged.
            if (comando == okCommand)
            {
                final String nomeNuovaCategoria = this.getString().trim();
                if (saveCategory(nomeNuovaCategoria))
                {
                    if (!openedFromTrip)
                    {
                        CarManager.getInstance().getDisplayManager().navigateTo(new EntryDetailScreen(parentRecord));
                    }
                    else
                    {
                        CarManager.getInstance().getDisplay().setCurrent(new EditForm(parentRecord, 0, true));
                    }
                }
            }
            else if (comando == cancelCommand)
            {
                CarManager.getInstance().getDisplayManager().goBack();
            }
        }
        catch (Exception e)
        {
        }
    }
    
    private boolean saveCategory( final String nome )
    {
        boolean fatto = false;
        try
        {
            // An empty name returns false with no alert.
            if (!nome.equals(""))
            {
                if( !categoryExists(nome) )
                {
                    // If addCategory throws, the catch leaves description unchanged and false is
                    // returned.
                    CategoryStore.getInstance().addCategory(new TextRecord(nome));
                    parentRecord.description = nome;
                    fatto = true;
                }
                else
                {
                    // The warning text is resource strings 77 and 78 with the name between them,
                    // shown until the user dismisses it.
                    final String messaggio = CarManager.getInstance()
                        .getManageResource().getString(77) + nome + 
                        CarManager.getInstance().getManageResource().getString(78);
                    CarManager.getInstance().showAlert(
                        CarManager.getInstance().getManageResource().getString(79),
                        messaggio, AlertType.WARNING, Alert.FOREVER, null, null);
                }
            }
        }
        catch (Exception e)
        {
        }
        return fatto;
    }

    private boolean categoryExists(final String nome)
    {
        boolean risposta = false;
        try
        {
            final Vector categorie = CategoryStore.getInstance().listCategories();
            TextRecord categoria = null;
            int i = 0;
            // Walks the list from the last index down and skips null entries left by failed loads.
            // If listCategories returns null, size() throws and the catch reports false. For
            // example, a stored "FUEL" matches the input "fuel" because both upper-case to "FUEL".
            for ( i = categorie.size(); --i >= 0;)
            {
                categoria = (TextRecord)categorie.elementAt(i);
                if (categoria != null && categoria.text.toUpperCase().equals(nome.toUpperCase()))
                {
                    risposta = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
        }
        return risposta;
    }      
}
