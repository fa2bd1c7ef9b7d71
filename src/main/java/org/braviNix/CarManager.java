/*
 * Starts the application and holds the state its screens share. On first start, startApp opens the
 * settings, car and category stores, and then each stored car's refuel, expense and trip stores.
 * It then stores default settings or reads back the stored ones, and builds the screen history on
 * either a password prompt or the car list. The single instance holds the strings, settings,
 * display, screen history and selected car, and screens read them back from it. The list getters
 * query the per-car stores on every call with the sort order in the settings, so a changed setting
 * applies at the next call. destroyApp closes the stores in the reverse of the order startApp
 * opened them.
 */
package org.braviNix;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Car;
import unnamed.CarListScreen;
import unnamed.CarRecordStore;
import unnamed.CarStore;
import unnamed.CategoryStore;
import unnamed.DisplayStack;
import unnamed.ExpenseStore;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.StringProvider;
import unnamed.TripLoader;

/**
 * The MIDlet: opens the record stores, loads the settings and shows the car list, after the
 * password when security is on. Every screen reaches the shared state through getInstance().
 */
public final class CarManager extends MIDlet implements CommandListener {

    /**
     * Set by the constructor, so it stays null until the platform has created the MIDlet; a later
     * instance replaces it.
     */
    private static CarManager instance;

    private StringProvider manageResource;
    /**
     * Read or created in startApp and replaceable through setImpostazione; supplies the password
     * and every sort order.
     */
    private Settings impostazione;
    private Display display;
    /**
     * Assigned last in startApp, so a start that threw before this point runs the whole setup
     * again on the next startApp, while a normal resume finds it set.
     */
    private DisplayStack displayManager;
    /**
     * Null until setMacchinaCorrente is called; the screens work on this car.
     */
    private Car macchinaCorrente;
    private boolean isMainChain = true;
    /**
     * Built only when the settings have security on.
     */
    private TextBox passwordBox;

    public CarManager() {
        instance = this;
        manageResource = new StringProvider();
    }

    public static final CarManager getInstance() {
        return instance;
    }

    protected final void startApp() {
        try {
            // A resume after pauseApp keeps the screen already shown.
            if (displayManager != null) {
                return;
            }
            display = Display.getDisplay(this);

            // CarStore must be open before openCarStores, because that method lists the cars
            // through it to open each car's own stores.
            SettingsStore.getInstance().open();
            CarStore.getInstance().open();
            CategoryStore.getInstance().open();
            openCarStores(true);

            // The first run stores the default settings; later runs read them back.
            if (SettingsStore.getInstance().isEmpty()) {
                impostazione = new Settings();
                SettingsStore.getInstance().addSetting(impostazione);
            } else {
                // The settings are read back from record 1 when the store already holds something.
                impostazione = SettingsStore.getInstance().getSetting(1);
            }

            if (impostazione.securityEnabled) {
                // The prompt takes at most 8 characters, masked as a password, and its OK command
                // comes back to commandAction.
                passwordBox = new TextBox(manageResource.getString(117), "", 8, TextField.PASSWORD);
                passwordBox.addCommand(new Command(manageResource.getString(43), Command.OK, 1));
                passwordBox.setCommandListener(this);
            }
            // The screen history shows the first screen: the password prompt, or the car list.
            displayManager = new DisplayStack(display, impostazione.securityEnabled ? (Displayable) passwordBox : new CarListScreen());
        } catch (Exception e) {
            System.err.println("CarManager.startApp(): " + e.getMessage());
        }
    }

    /**
     * Only the stored password passes the prompt to the car list.
     */
    public final void commandAction(Command c, Displayable d) {
        // Surrounding spaces are trimmed before the exact, case-sensitive comparison; the car list
        // replaces the prompt through the display, not through the screen history.
        if (passwordBox.getString().trim().equals(impostazione.password)) {
            display.setCurrent(new CarListScreen());
        } else {
            // A wrong entry empties the box, so the user types again on the same prompt.
            passwordBox.setString("");
        }
    }

    /**
     * Nothing is released on pause, and startApp returns at once on resume because it finds the
     * screen history kept.
     */
    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // The car stores close first, while CarStore is still open to list the cars.
        openCarStores(false);
        CategoryStore.getInstance().close();
        CarStore.getInstance().close();
        SettingsStore.getInstance().close();
    }

    public final void closeApplication() {
        // The stores are closed here first, because under MIDP the platform does not call
        // destroyApp after a MIDlet ends itself with notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Opens, or closes, the refuel, expense and trip stores of every stored car.
     */
    private void openCarStores(boolean open) {
        // The cars are listed anew from CarStore on every call; an empty store means nothing is
        // opened or closed.
        Vector macchine = getMacchine();
        for (int i = 0; i < macchine.size(); i++) {
            int id = ((Car) macchine.elementAt(i)).id;
            if (open) {
                CarRecordStore.forCar(id).open();
                ExpenseStore.forCar(id).open();
                TripLoader.getInstance(id).open();
            } else {
                CarRecordStore.forCar(id).close();
                ExpenseStore.forCar(id).close();
                TripLoader.getInstance(id).close();
            }
        }
    }

    public final StringProvider getManageResource() {
        return manageResource;
    }

    public final Settings getImpostazione() {
        return impostazione;
    }

    public final void setImpostazione(Settings impostazione) {
        this.impostazione = impostazione;
    }

    public final Display getDisplay() {
        return display;
    }

    public final DisplayStack getDisplayManager() {
        return displayManager;
    }

    /**
     * Shows a screen without pushing the current one on the screen history.
     */
    public final void display(Displayable screen) {
        display.setCurrent(screen);
    }

    /**
     * The alert is queued twice, so it comes behind the screens already asked for and behind
     * those the event being handled still asks for (an upload thread can end before the form
     * that started it is shown); none of them replaces it. A null next returns to the screen
     * shown then once the alert is dismissed.
     */
    public final void showAlert(String title, String text, AlertType type, int timeout, final Displayable next, Image image) {
        final Alert alert = new Alert(title, text, image, type);
        alert.setTimeout(timeout);
        display.callSerially(new Runnable() {
            public void run() {
                display.callSerially(new Runnable() {
                    public void run() {
                        // setCurrent with an Alert and a Displayable shows the alert and then
                        // switches to the second screen, not to the one shown before the alert.
                        display.setCurrent(alert, (next == null) ? display.getCurrent() : next);
                    }
                });
            }
        });
    }

    public final Vector getMacchine() {
        // The list is read from the store on every call and nothing is kept here.
        return CarStore.getInstance().listCars();
    }

    public final Car getMacchinaCorrente() {
        return macchinaCorrente;
    }

    public final void setMacchinaCorrente(Car macchina) {
        this.macchinaCorrente = macchina;
    }

    public final Calendar getDataCorrente() {
        // Each call returns a new calendar set to the current time.
        return Calendar.getInstance();
    }

    /**
     * Every refuel of the car, ordered as the refuel sort settings say.
     */
    public final Vector getRifornimenti(Car car) {
        // Passes today's date and 3 to the store, together with the sort field and direction from
        // the settings, so a saved sort change applies on the next call.
        return CarRecordStore.forCar(car.id).findRecords(getDataCorrente(), 3, impostazione.refuelSortField, impostazione.refuelSortAscending);
    }

    /**
     * Every expense of the car, ordered as the expense sort settings say.
     */
    public final Vector getSpese(Car car) {
        return ExpenseStore.forCar(car.id).queryPeriod(getDataCorrente(), 3, impostazione.expenseSortField, impostazione.expenseSortAscending);
    }

    /**
     * Every trip of the car, ordered as the trip sort settings say.
     */
    public final Vector getViaggi(Car car) {
        return TripLoader.getInstance(car.id).searchTripsByDate(getDataCorrente(), 3, impostazione.tripSortField, impostazione.tripSortAscending);
    }

    public final Vector getSpeseByCategoria(Car car, String categoria) {
        // The store matches expenses by category; no sort order from the settings is passed here.
        return ExpenseStore.forCar(car.id).queryCategory(categoria);
    }

    public final void setIsMainChain(boolean isMainChain) {
        this.isMainChain = isMainChain;
    }
}
