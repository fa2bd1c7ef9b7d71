/*
 * Lets tests act on the running MIDlet through the emulator. start and restart launch the MIDlet
 * headless in this JVM and wait for its first screens. Every user action runs on the display's
 * event thread through run, which waits for the action and for the screens it queued, then
 * rethrows any failure on the test thread. Lookups read the current screen of the latest
 * CarManager instance; form items are found by exact label and list rows by prefix. Private
 * members of screens, and of the platform's Displayable and Form classes, are reached by
 * reflection.
 */
package org.braviNix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet in MicroEmulator, headless and in-process, as a user would: it presses the
 * commands of the shown screen, selects rows, fills fields and presses keys, each on the
 * emulator's event thread.
 */
public final class Phone {

    private Phone() {
    }

    /** Starts the MIDlet on a new, empty record store. */
    public static void start(String... extra) throws Exception {
        // The extra arguments come first, then the class loader option, and the MIDlet class name
        // last.
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclassloader";
        args[extra.length + 1] = "system";
        args[extra.length + 2] = CarManager.class.getName();
        Headless.main(args);
        // The event queue is drained a few rounds so the screens startApp queued are current
        // before the test looks.
        settle(CarManager.getInstance().getDisplay());
    }

    /** Ends the running MIDlet and starts a new one on the same record store. */
    public static void restart() throws Exception {
        // Only a MIDlet that has a display is closed, and the close runs on the event thread like
        // any user action.
        if (CarManager.getInstance().getDisplay() != null) {
            run(new Runnable() {
                public void run() {
                    CarManager.getInstance().closeApplication();
                }
            });
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        settle(CarManager.getInstance().getDisplay());
    }

    public static Displayable current() {
        return CarManager.getInstance().getDisplay().getCurrent();
    }

    /** Runs the step on the event thread and waits until the screens it shows are current. */
    public static void run(final Runnable step) throws Exception {
        // A one-slot array lets the anonymous runnable hand its failure back to the test thread.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display display = CarManager.getInstance().getDisplay();
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        // Gives up after ten seconds instead of hanging the test.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("event thread did not run the step");
        }
        // an ended MIDlet's events are no longer dispatched
        if (MIDletBridge.getMIDletContext(CarManager.getInstance()) != null) {
            settle(display);
        }
        if (failure[0] != null) {
            // The step's failure is rethrown only after settling, wrapped as the cause.
            throw new IllegalStateException(failure[0]);
        }
    }

    private static void settle(Display display) throws Exception {
        // Three rounds are used because a step can queue further runnables that queue others in
        // turn, as showAlert's nested callSerially does; one round would leave the alert unshown.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // A timed-out round is not reported, and the loop simply moves on.
            done.await(10, TimeUnit.SECONDS);
        }
    }

    /** The labels of the commands on the shown screen. */
    public static java.util.List<String> commands() throws Exception {
        java.util.List<String> labels = new java.util.ArrayList<String>();
        // The command vector comes from Displayable's declared getCommands, called by reflection.
        Vector commands = (Vector) call(Displayable.class, "getCommands", current());
        for (int i = 0; i < commands.size(); i++) {
            labels.add(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }

    /** Presses the command with this label on the shown screen. */
    public static void press(String label) throws Exception {
        final Displayable screen = current();
        Vector commands = (Vector) call(Displayable.class, "getCommands", screen);
        for (int i = 0; i < commands.size(); i++) {
            final Command command = (Command) commands.elementAt(i);
            // The first command whose label matches exactly is pressed, by calling the screen's
            // listener on the event thread.
            if (command.getLabel().equals(label)) {
                final CommandListener listener = (CommandListener) call(Displayable.class, "getCommandListener", screen);
                run(new Runnable() {
                    public void run() {
                        listener.commandAction(command, screen);
                    }
                });
                return;
            }
        }
        // The error lists the screen's command labels to show what could have been pressed.
        throw new AssertionError("no command " + label + " on " + screen + " " + commands());
    }

    /** Selects the row of the shown list that starts with this text. */
    public static void select(String row) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Rows match by prefix, so the first row starting with the text wins: "Model: " picks
            // "Model: Punto".
            if (list.getString(i).startsWith(row)) {
                select(i);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + rows());
    }

    /** Selects a row of the shown list, as the select key does. */
    public static void select(final int index) throws Exception {
        final List list = (List) current();
        final CommandListener listener = (CommandListener) call(Displayable.class, "getCommandListener", list);
        run(new Runnable() {
            public void run() {
                // Selecting the row first and then sending SELECT_COMMAND mirrors the select key
                // on an implicit list.
                list.setSelectedIndex(index, true);
                listener.commandAction(List.SELECT_COMMAND, list);
            }
        });
    }

    public static java.util.List<String> rows() {
        List list = (List) current();
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.getString(i));
        }
        return rows;
    }

    /** Types text into the field with this label on the shown form, or into the shown text box. */
    public static void type(String label, String text) throws Exception {
        // A text box holds a single field, so the label is ignored.
        if (current() instanceof TextBox) {
            ((TextBox) current()).setString(text);
            return;
        }
        ((TextField) item(label)).setString(text);
    }

    /** Picks the choice at this index in the group with this label, as a user does. */
    public static void choose(String label, final int index, final boolean selected) throws Exception {
        final Form form = (Form) current();
        final ChoiceGroup group = (ChoiceGroup) item(label);
        // Setting a choice from code fires no item event under MIDP, so the form's private
        // listener is called by hand, as a user's change would trigger it.
        final Field field = Form.class.getDeclaredField("itemStateListener");
        field.setAccessible(true);
        run(new Runnable() {
            public void run() {
                try {
                    group.setSelectedIndex(index, selected);
                    ItemStateListener listener = (ItemStateListener) field.get(form);
                    // A form with no listener just keeps the new selection.
                    if (listener != null) {
                        listener.itemStateChanged(group);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The choices of the group with this label on the shown form. */
    public static java.util.List<String> rowsOf(String label) {
        ChoiceGroup group = (ChoiceGroup) item(label);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < group.size(); i++) {
            rows.add(group.getString(i));
        }
        return rows;
    }

    /** The n-th date field of the shown form (MicroEmulator's DateField keeps no readable label). */
    public static DateField date(int n) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // n counts down only on date fields, so date(1) returns the second one.
            if (form.get(i) instanceof DateField && n-- == 0) {
                return (DateField) form.get(i);
            }
        }
        throw new AssertionError("no date field");
    }

    public static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // Labels must match exactly, trailing spaces included; an item with no label never
            // matches.
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Presses the key of a game action (Canvas.LEFT, FIRE, ...) on the shown canvas. */
    public static void key(int gameAction) throws Exception {
        // The game action is turned into the canvas's own key code, so the test does not depend on
        // the device's key map.
        keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    private static void keyPressed(final int keyCode) throws Exception {
        final Canvas canvas = (Canvas) current();
        run(new Runnable() {
            public void run() {
                try {
                    // getMethod finds only public methods, so this needs the screen's class to
                    // make keyPressed public.
                    canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, Integer.valueOf(keyCode));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Taps the shown canvas at this point. */
    public static void tap(final int x, final int y) throws Exception {
        final Canvas canvas = (Canvas) current();
        run(new Runnable() {
            public void run() {
                try {
                    // As with keys, pointerPressed must be public on the screen's class to be
                    // found here.
                    canvas.getClass().getMethod("pointerPressed", int.class, int.class).invoke(canvas, Integer.valueOf(x), Integer.valueOf(y));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Types digits, '#' and '*' on the keypad of the shown canvas. */
    public static void keys(String typed) throws Exception {
        for (int i = 0; i < typed.length(); i++) {
            // Each character is passed as its own code: '5' is 53, the value of Canvas.KEY_NUM5,
            // and '#' and '*' equal KEY_POUND and KEY_STAR.
            keyPressed(typed.charAt(i));
        }
    }

    /** Reads a private field of a screen, such as the rows a canvas draws. */
    public static Object field(Object screen, String name) throws Exception {
        // Only fields declared on the screen's own class are found, not inherited ones.
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** Calls a private method of a screen that takes no argument. */
    public static Object call(Object screen, String name) throws Exception {
        return call(screen.getClass(), name, screen);
    }

    private static Object call(Class<?> type, String name, Object target) throws Exception {
        // Looks up a no-argument method declared on exactly this class and makes it callable
        // despite its access modifier.
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
