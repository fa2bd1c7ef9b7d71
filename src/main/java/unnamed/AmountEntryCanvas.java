/*
 * Lets the user edit one money or quantity value of a fuel or expense record as a fixed-layout
 * string on a canvas, then parses it back into the record and moves to the next screen. The
 * constructors pick the field by mode, and buildCanvas calls configureFormat to fix the layout
 * before seeding value from the stored amount. keyPressed, pointerPressed and navigate then change
 * value, cursor and typedDigits, which all handlers share, and paint redraws them. OK or FIRE runs
 * executeCommandOk, which stores the parsed value and may chain to a following entry step.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.braviNix.CarManager;

/**
 * Text-based entry canvas used to capture numeric amounts. Supports integer and
 * decimal modes depending on user settings and the selected mode, rendering a
 * navigable keypad and field focus indicators.
 */
public final class AmountEntryCanvas extends Canvas implements CommandListener {

    /**
     * Text shown when the stored amount is zero; configureFormat replaces it to match the layout,
     * e.g. "0.000" for the price.
     */
    private String emptyValue = "0.00";
    /**
     * Text being edited, in the layout set by configureFormat; it stays null until buildCanvas
     * seeds it, and paint draws nothing while it is null.
     */
    private String value = null;

    /**
     * Position of the selected character counted from the right end of value, so 1 is the last
     * character. Counting from the right keeps a position fixed while digits are inserted into the
     * integer part; with "12.34", cursor 4 selects "2".
     */
    private int cursor = 4;
    /**
     * Zero means the next digit at the units or last position overwrites it; after one such digit
     * it is nonzero and further digits are inserted, shifting the others. Navigation and typing at
     * other positions reset it.
     */
    private int typedDigits = 0;
    /**
     * Cursor value of the units digit: 4 in "0.00", 5 in "0.000", 1 in the integer layout "0".
     */
    private int unitsPosition = 4;
    /**
     * Cursor value of the last decimal digit; it is 0 in the integer layout, where the cursor
     * never goes below 1, so the decimal-shift branch of applyDigit is not taken there.
     */
    private int lastPosition = 1;

    /**
     * Longest value kept, point included; with two decimals this leaves five integer digits, as in
     * "12345.00".
     */
    private int maxLength = 8;
    /**
     * Decimal digits kept when digits shift in from the right, and the cursor value the # key
     * jumps to, which is the first decimal digit in both decimal layouts.
     */
    private int decimals = 2;
    /**
     * Lowest cursor value decrement allows, i.e. the last character.
     */
    private int minCursor = 1;

    private Command okCommand;
    private Command backCommand;
    private FuelEntry fuelEntry;
    private ExpenseRecord expenseEntry;
    private boolean chained;
    /**
     * 1 price, 2 fuel amount, 3 volume, 4 expense amount; it picks the record field, the layout,
     * the heading and what OK does next.
     */
    private int mode;
    /**
     * User setting read at construction; mode 3 still gets the decimal layout when it is false.
     */
    private boolean decimalMode;

    /**
     * Creates a new entry screen aware of the user's preference for decimal
     * input.
     *
     * @param record fuel record being edited
     * @param multi  whether additional fields are part of an ongoing workflow
     * @param mode   field being edited: 1 price, 2 amount, otherwise volume
     */
    public AmountEntryCanvas(FuelEntry record, boolean multi, int mode) {

        try {

            this.mode = mode;
            this.fuelEntry = record;
            this.decimalMode = CarManager.getInstance().getImpostazione().useDecimals;
            this.chained = multi;

            long amount;
            // Any mode other than 1 or 2 seeds from the volume, which matches executeCommandOk
            // storing mode 3 into the volume.
            if (mode == 1) {
                amount = record.price;
            } else if (mode == 2) {
                amount = record.amount;
            } else {
                amount = record.volume;
            }

            buildCanvas(amount);

        } catch (Exception e) {

        }
    }

    /**
     * Creates a new entry screen aware of the user's preference for decimal
     * input.
     *
     * @param record maintenance record being edited
     * @param multi  whether additional fields are part of an ongoing workflow
     * @param mode   field being edited (4 for the expense amount)
     */
    public AmountEntryCanvas(ExpenseRecord record, boolean multi, int mode) {
        try {
            this.mode = mode;
            this.expenseEntry = record;
            this.decimalMode = CarManager.getInstance().getImpostazione().useDecimals;
            this.chained = multi;
            buildCanvas(record.amount);

        } catch (Exception e) {

        }
    }

    /**
     * Initialises the user interface and presets the value inserted in case of
     * editing.
     *
     * @param amount value currently stored
     */
    public final void buildCanvas(long amount) {

        try {

            // Must come first, since the zero case below copies the emptyValue it sets.
            configureFormat(decimalMode);
            if (amount == 0) {
                value = emptyValue;
            } else {

                // Mode 3 has the decimal layout whatever the setting, so its value is formatted
                // to match.
                if (decimalMode || mode == 3) {
                    // The price keeps three decimals, matching the "0.000" layout configureFormat
                    // sets for mode 1; other fields keep two.
                    if (mode == 1) {
                        value = FixedPointMath.formatRounded(amount, 3);
                    } else {
                        value = FixedPointMath.formatRounded(amount, 2);
                    }

                } else {
                    // The integer layout uses formatWhole so the text has no point, matching the
                    // "0" template.
                    value = FixedPointMath.formatWhole(amount);
                }

            }

            // Labels come from the resource table; commandAction compares commands by identity
            // against these fields.
            okCommand = new Command(CarManager.getInstance().getManageResource().getString(51), Command.OK, 1);
            backCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 2);

            addCommand(okCommand);
            addCommand(backCommand);

            this.setCommandListener(this);
        } catch (Exception e) {

            System.err.println("CanvasImporto.buildCanvasImporto( long costo ): " + e.getMessage());
        }
    }

    private void configureFormat(boolean decimal) {
        try {
            // Both layouts start the cursor on the units digit, because cursor and unitsPosition
            // receive the same value.
            if (decimal || mode == 3) {
                emptyValue = mode == 1 ? "0.000" : "0.00";
                cursor = mode == 1 ? 5 : 4;
                unitsPosition = mode == 1 ? 5 : 4;
                lastPosition = mode == 1 ? 1 : 1;
                maxLength = 8;
                decimals = mode == 1 ? 3 : 2;
                minCursor = mode == 1 ? 1 : 1;
            } else {
                emptyValue = "0";
                cursor = 1;
                unitsPosition = 1;
                lastPosition = 0;
                maxLength = 8;
                decimals = 0;
                minCursor = 1;
            }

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

            if (c == okCommand) {
                // Commits the value; the FIRE key reaches the same method through keyPressed.
                executeCommandOk();
            } else if (c == backCommand) {
                // Leaves without writing anything into the record.
                CarManager.getInstance().getDisplayManager().goBack();
            }

        } catch (Exception e) {
            System.err.println("CanvasImporto.commandAction( Command c, Displayable s ): " + e.getMessage());
        }

    }

    private void executeCommandOk() {
        try {

            long imp;

            if (decimalMode) {
                // Both branches parse the same way, so integer text such as "42" and decimal text
                // go through parseFixed alike.
                imp = FixedPointMath.parseFixed(value);
            } else {
                imp = FixedPointMath.parseFixed(value);
            }

            switch (mode) {

                case 1:
                    fuelEntry.price = imp;

                    // Volume is derived as amount divided by price in fixed point; the zero check
                    // skips the division when no price is stored and keeps the old volume.
                    if (fuelEntry.price != 0) {
                        fuelEntry.volume = FixedPointMath.divideFixed(fuelEntry.amount, fuelEntry.price);
                    }

                    // Chained amount entry (mode 2) leads to this price step, which ends the chain
                    // in the edit form.
                    if (chained) {
                        CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(fuelEntry, 0));
                    } else {
                        CarManager.getInstance().getDisplayManager().pop();
                        CarManager.getInstance().display(new EntryDetailScreen(fuelEntry));
                    }

                    break;

                case 2:

                    // In the chained path the volume is not derived here; the following price step
                    // derives it once the price is stored.
                    fuelEntry.amount = imp;

                    if (chained) {
                        // Next chained step: price entry for the same record.
                        CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(fuelEntry, true, 1));
                    } else {
                        if (fuelEntry.price != 0) {
                            fuelEntry.volume = FixedPointMath.divideFixed(fuelEntry.amount, fuelEntry.price);
                        }

                        CarManager.getInstance().getDisplayManager().pop();
                        CarManager.getInstance().display(new EntryDetailScreen(fuelEntry));
                    }

                    break;

                case 3:

                    // Volume is stored directly; amount and price are left unchanged.
                    fuelEntry.volume = imp;

                    CarManager.getInstance().getDisplayManager().pop();
                    CarManager.getInstance().display(new EntryDetailScreen(fuelEntry));

                    break;

                case 4:

                    // The expense amount is stored; the chained path continues to EditForm with
                    // arguments 2 and true.
                    expenseEntry.amount = imp;

                    if (chained) {
                        CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expenseEntry, 2, true));
                    } else {
                        CarManager.getInstance().getDisplayManager().pop();
                        CarManager.getInstance().display(new EntryDetailScreen(expenseEntry));
                    }

                    break;

            }

        } catch (Exception e) {
            System.err.println(
                    "CanvasImporto.executeCommandOK(): " + e.getMessage());
        }
    }

    /**
     * Draws the numeric entry surface and the on-screen keypad (if supported).
     */
    public final void paint(Graphics g) {

        try {

            if (value != null) {

                // Index of the selected character; "12.34" with cursor 4 gives offset 1.
                int offset = value.length() - cursor;
                int w = this.getWidth();
                int h = this.getHeight();
                int x;
                int y;

                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, h);
                g.setColor(0x000000);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString(creaIntestazione(), 2, 2, Graphics.LEFT | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                // Right-aligned: the left edge is the canvas width minus the text width, and the
                // top is at half height.
                g.drawString(value, w - g.getFont().stringWidth(value), h / 2,
                        Graphics.LEFT | Graphics.TOP);

                // Disegna la tastiera se il dispositivo la utilizza
                if (this.hasPointerEvents()) {
                    // The keypad appears only on pointer devices; pointerPressed rebuilds the same
                    // geometry to map taps onto keys.
                    disegnaTastiera(g);
                }

                // Indico il bordo di modifica
                Font f = g.getFont();
                // Left edge of the selected character: the left edge of value plus the width of
                // the characters before it.
                x = w - f.stringWidth(value) + f.substringWidth(value, 0, offset);
                y = h / 2;

                int cw = f.substringWidth(value, offset, 1);
                int ch = f.getHeight();

                // Clipping to one character cell, filling it dark blue and redrawing the whole
                // value in white inverts only the selected character while the rest stays black.
                g.setClip(x, y, cw, ch);
                g.setColor(0x000088);
                g.fillRect(x, y, cw, ch);

                g.setColor(0xFFFFFF);
                g.drawString(value, this.getWidth() - g.getFont().stringWidth(value), h / 2,
                        Graphics.LEFT | Graphics.TOP);

            }

        } catch (Exception e) {

            System.err.println("CanvasImporto.paint( Graphics g ): " + e.getMessage());
        }
    }

    private String creaIntestazione() {

        String int_str = "";

        try {

            switch (mode) {

                case 1:
                    int_str = CarManager.getInstance().getManageResource().getString(69);
                    break;
                case 2:
                    int_str = CarManager.getInstance().getManageResource().getString(56);
                    break;
                case 3:
                    int_str = CarManager.getInstance().getManageResource().getString(58);
                    break;
                case 4:
                    int_str = CarManager.getInstance().getManageResource().getString(59);
                    break;

            }
        } catch (Exception e) {
            System.err.println("CanvasImporto.creaIntestazione(): " + e.getMessage());
        }

        return int_str;
    }

    private void disegnaTastiera(Graphics g) {

        // The sixth cell of the top row is blank; the bottom row ends with "#".
        final String[] tastofunz = {"1", "2", "3", "4", "5", ""};
        final String[] tasti2 = {"6", "7", "8", "9", "0", "#"};

        int x;
        int y;

        try {

            String tasto = "9";
            y = 0;
            x = 0;

            // Each cell is twice the width of "9" plus 4 pixels, six cells make w, and the pad is
            // centred horizontally; the font is the bold large one paint set, which pointerPressed
            // assumes too.
            int tw = g.getFont().stringWidth(tasto) * 2;
            int th = g.getFont().getHeight();

            int w = (tw * 6) + (4 * 6);
            // The top row starts two font heights below the screen middle, below the value, and
            // the second row sits one font height lower.
            int h = (this.getHeight() / 2) + (g.getFont().getHeight() * 2);
            x = (this.getWidth() - w) / 2;

            //disegno primo gruppo
            for (int n = 0; n < 6; n++) {
                g.drawRect(x, h, tw + 4, th);
                g.drawString(tastofunz[n], x + 4, h, Graphics.LEFT | Graphics.TOP);
                x += tw + 4;
            }

            //disegno secondo gruppo            
            x = (this.getWidth() - w) / 2;
            y = h + th;

            for (int n = 0; n < 6; n++) {
                g.drawRect(x, y, tw + 4, th);
                g.drawString(tasti2[n], x + 4, y, Graphics.LEFT | Graphics.TOP);
                x += tw + 4;
            }

        } catch (Exception e) {
            System.err.println(
                    "CanvasImporto.disegnaTastiera( Graphics g ): " + e.getMessage());
        }
    }

    /**
     * Called when a pointer is pressed onto the screen; determines which
     * on-screen key was selected.
     *
     * @param x x coordinate where the pointer event occurred
     * @param y y coordinate where the pointer event occurred
     */
    public final void pointerPressed(int x, int y) {
        try {
            if (this.hasPointerEvents()) {

                // Must match the font paint uses when drawing the keypad, since cell sizes come
                // from it.
                Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

                String tasto = "9";
                int y1 = 0;
                int x1 = 0;

                int tw = f.stringWidth(tasto) * 2;
                int th = f.getHeight();

                int w = (tw * 6) + (4 * 6);
                int h = (this.getHeight() / 2) + (f.getHeight() * 2);
                x1 = (this.getWidth() - w) / 2;

                final String[] tastofunz = {"1", "2", "3", "4", "5", ""};
                final String[] tasti2 = {"6", "7", "8", "9", "0", "#"};

                // Rejects taps outside the two rows; below, a tap more than one row height below h
                // falls in the bottom row.
                if (x >= x1 && x <= x1 + w && y >= h && y <= h + (th * 2)) {

                    if (y > h + th) {

                        x1 = (this.getWidth() - w) / 2;
                        y1 = 0;

                        for (int n = 0; n < 6; n++) {
                            // Comparisons are strict, so a tap exactly on a cell edge matches no
                            // cell and leaves the loop without a repaint.
                            if (x > x1 && x < x1 + tw + 4) {
                                if (n == 5) {
                                    // 35 is the '#' character code, equal to Canvas.KEY_POUND, so
                                    // handleKey jumps to the first decimal digit.
                                    handleKey(35);
                                } else {
                                    // Digits go in as values with rappresentazione true, skipping
                                    // the key-code conversion.
                                    applyDigit(Integer.valueOf(tasti2[n]).intValue(), true);
                                }
                                this.repaint();
                                return;
                            }
                            x1 += tw + 4;
                        }
                    } else {
                        x1 = (this.getWidth() - w) / 2;
                        for (int n = 0; n < 6; n++) {
                            if (x > x1 && x < x1 + tw + 4) {
                                // The blank sixth cell of the top row only repaints.
                                if (n != 5) {
                                    applyDigit(Integer.valueOf(tastofunz[n]).intValue(), true);
                                }
                                this.repaint();
                                return;
                            }

                            x1 += tw + 4;
                        }

                    }

                }
            }
        } catch (Exception e) {
            System.err.println("CanvasList.pointerPressed(int x, int y): " + e.getMessage());
        }
    }

    /**
     * Processes navigation and numeric key pressed events to mutate the buffer.
     *
     * @param keyCode keyCode associated to the key pressed
     */
    public final void keyPressed(int keyCode) {

        try {

            int game;

            // Many phones map keys 2, 4, 5, 6 and 8 to game actions; excluding those key codes
            // lets them type digits through handleKey instead of navigating or committing.
            if ((game = this.getGameAction(keyCode)) == Canvas.FIRE && (keyCode != Canvas.KEY_NUM5)) {

                executeCommandOk();

            } else if (game == Canvas.DOWN && (keyCode != Canvas.KEY_NUM8)) {
                navigate(keyCode);
            } else if (game == Canvas.RIGHT && (keyCode != Canvas.KEY_NUM6)) {
                navigate(keyCode);
            } else if (game == Canvas.UP && (keyCode != Canvas.KEY_NUM2)) {
                navigate(keyCode);
            } else if (game == Canvas.LEFT && (keyCode != Canvas.KEY_NUM4)) {
                navigate(keyCode);
            } else {
                handleKey(keyCode);
            }

            this.repaint();

        } catch (Exception e) {
            System.err.println("CanvasImporto.keyPressed( int keyCode ): " + e.getMessage());
        }

    }

    private void increment() {
        try {

            // Moves the cursor one character left, stopping at the leftmost; landing on the point
            // steps once more, so "0.00" with cursor 2 goes to 3, the point, then 4.
            if (value.length() != cursor) {
                cursor++;
                if (value.indexOf(".") == value.length() - cursor) {
                    cursor++;
                }
            }

        } catch (Exception e) {

        }
    }

    private void decrement() {
        try {

            // Mirror of increment: moves one character right down to minCursor, stepping over the
            // point.
            if (cursor != minCursor) {
                cursor--;
                if (value.indexOf(".") == value.length() - cursor) {
                    cursor--;
                }
            }

        } catch (Exception e) {

        }
    }

    private void incrementDigit() {
        try {

            int x = value.length() - cursor;
            int n;
            int nuovo;

            // On the point parseInt throws and the catch leaves value unchanged; digits cycle 9 to
            // 0 with no carry into the next digit.
            n = Integer.parseInt(value.substring(x, x + 1));

            if (n == 9) {
                nuovo = 0;
            } else {
                nuovo = n + 1;
            }

            // Both branches splice in the same character; the cursor 1 branch only slices by the
            // last index.
            if (cursor == 1) {
                value = value.substring(0, value.length() - 1) + Integer.toString(nuovo);
            } else {
                value = value.substring(0, x) + Integer.toString(nuovo) + value.substring(x + 1);
            }
        } catch (Exception e) {

        }
    }

    private void decrementDigit() {
        try {

            int x = value.length() - cursor;
            int n;
            int nuovo;

            n = Integer.parseInt(value.substring(x, x + 1));

            // Cycles 0 to 9 with no borrow from the next digit.
            if (n == 0) {
                nuovo = 9;
            } else {
                nuovo = n - 1;
            }

            if (cursor == 1) {
                value = value.substring(0, value.length() - 1) + Integer.toString(nuovo);
            } else {
                value = value.substring(0, x) + Integer.toString(nuovo) + value.substring(x + 1);

            }

        } catch (Exception e) {

        }
    }

    private boolean navigate(int keyCode) {

        boolean fine = false;

        try {

            int game = this.getGameAction(keyCode);

            // Since cursor counts from the right, LEFT moves it left through increment and RIGHT
            // moves it right through decrement; UP and DOWN change the selected digit. Each resets
            // typedDigits; the result is true only for other actions, and keyPressed ignores it.
            switch (game) {
                case Canvas.UP:
                    incrementDigit();
                    typedDigits = 0;
                    fine = false;
                    break;
                case Canvas.RIGHT:
                    decrement();
                    typedDigits = 0;
                    break;
                case Canvas.LEFT:
                    increment();
                    typedDigits = 0;
                    break;
                case Canvas.DOWN:
                    decrementDigit();
                    typedDigits = 0;
                    break;
                default:
                    fine = true;
                    break;
            }
        } catch (Exception e) {

        }
        return fine;
    }

    private void handleKey(int keyCode) {

        try {

            switch (keyCode) {
                case Canvas.KEY_POUND:
                    // Jumps only when decimalMode is set, so in mode 3 with the integer setting #
                    // does nothing even though the layout has decimals.
                    if (decimalMode) {
                        cursor = decimals;
                        typedDigits = 0;
                    }
                    break;
                default:
                    // Non-digit keys map to -1 in digitValue, and applyDigit ignores them.
                    applyDigit(keyCode, false);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private int digitValue(int keycode) {

        // Stays -1 for any key other than 0 to 9.
        int carattere = -1;

        try {
            switch (keycode) {
                case Canvas.KEY_NUM0:
                    carattere = 0;
                    break;
                case Canvas.KEY_NUM1:
                    carattere = 1;
                    break;
                case Canvas.KEY_NUM2:
                    carattere = 2;
                    break;
                case Canvas.KEY_NUM3:
                    carattere = 3;
                    break;
                case Canvas.KEY_NUM4:
                    carattere = 4;
                    break;
                case Canvas.KEY_NUM5:
                    carattere = 5;
                    break;
                case Canvas.KEY_NUM6:
                    carattere = 6;
                    break;
                case Canvas.KEY_NUM7:
                    carattere = 7;
                    break;
                case Canvas.KEY_NUM8:
                    carattere = 8;
                    break;
                case Canvas.KEY_NUM9:
                    carattere = 9;
                    break;
            }
        } catch (Exception e) {

        }

        return carattere;
    }

    private void applyDigit(int keyCode, boolean rappresentazione) {

        try {
            // Index of the selected character in value.
            int x = value.length() - cursor;
            int n;

            if (rappresentazione) {
                n = keyCode;
            } else {
                n = digitValue(keyCode);
            }

            if (n != -1) {
                // At the units digit the first key overwrites it and later keys insert after it,
                // so the integer part grows leftward: "5.00", then 3, gives "53.00".
                if (cursor == unitsPosition) {
                    if (typedDigits == 0) {
                        value = value.substring(0, x) + Integer.toString(n) + value.substring(x + 1);
                        typedDigits++;
                    } else {
                        value = value.substring(0, x + 1) + Integer.toString(n) + value.substring(x + 1);

                        // Past maxLength the leading characters are dropped: "12345.00" plus 6
                        // gives "123456.00", trimmed to "23456.00".
                        if (value.length() > maxLength) {
                            int lungero = value.length() - maxLength;
                            value = value.substring(lungero);
                        }
                    }

                } else if (cursor > unitsPosition) {
                    value = value.substring(0, x) + Integer.toString(n) + value.substring(x + 1);
                    cursor--;
                    typedDigits = 0;
                } else if (cursor == lastPosition) {

                    if (typedDigits == 0) {
                        value = value.substring(0, value.length() - 1) + Integer.toString(n);
                        typedDigits++;
                    } else {

                        value = value.substring(0, x + 1) + Integer.toString(n) + value.substring(x + 1);
                        int n2;

                        n2 = value.indexOf(".");

                        String decimali = value.substring(n2 + 1);

                        if (decimali.length() > decimals) {
                            int lungero = decimali.length() - decimals;
                            value = value.substring(0, n2 + 1) + value.substring(0 + n2 + 1 + lungero);
                        }
                    }
                } else if (cursor < unitsPosition && cursor > lastPosition) {
                    value = value.substring(0, x) + Integer.toString(n) + value.substring(x + 1);
                    cursor--;
                    typedDigits = 0;
                }
            }

        } catch (Exception e) {
            System.err.println("CanvasImporto.controllaNumero( int keyCode ): " + e.getMessage());
        }
    }

}
