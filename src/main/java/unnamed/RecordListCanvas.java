/*
 * Shows one car's refuels, expenses or trips, or a report's result rows, as a scrolling
 * three-column list on a MIDP canvas. A header carries the list title, arrows toward neighbouring
 * lists, the car model and, outside reports, the sum of the amounts. A constructor loads the first
 * list through loadItems, which also fills total and hasItems. paint then lays out the header,
 * rows and columns once per needsRedraw and draws the visible window of items. Keys, taps and
 * commands move the selection, switch lists through previousMode and nextMode, or empty the
 * display manager's stack and push an entry, delete or other screen. drawList places each row's
 * record in aFuelEntry, aExpenseEntry or aExpense, and drawRow or drawReportRow then reads the one
 * that matches the list type.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.braviNix.CarManager;

public final class RecordListCanvas
        extends Canvas
        implements CommandListener {
    /**
     * Font saved by a drawing helper before it changes fonts and put back when it finishes, so
     * each helper leaves the Graphics as it found it.
     */
    private Font last;
    /**
     * Colour saved together with last and restored at the end of the same helper.
     */
    private int currentcolor;
    /**
     * Canvas size, read once in initState; clearScreen and computeRowLayout query the live size
     * instead.
     */
    private int width;
    private int height;
    /**
     * Position of the selected row inside the visible window. Key moves keep it from 0 to
     * visibleRows - 1, and selectedIndex minus topIndex gives the first item drawn. It stays -1
     * until a paint finds items.
     */
    private int topIndex;
    /**
     * Index into items of the highlighted record; openEntry and deleteEntry act on this element.
     */
    private int selectedIndex;
    /**
     * Whole rows that fit below the header, set by computeRowLayout; a partly visible extra row is
     * drawn but not counted.
     */
    private int visibleRows;
    private int headerHeight;
    private int rowHeight;
    /**
     * Column widths from computeColumnWidths. The three always add up to width, and
     * dateColumnWidth is 0 in report mode.
     */
    private int dateColumnWidth;
    private int descriptionWidth;
    private int amountWidth;
    /**
     * Sum of the loaded records' amounts from getTotal, refreshed on every load; the header shows
     * it only outside report mode.
     */
    private long total;
    private boolean hasItems;
    /**
     * Taken once when the canvas is built, so every record that addEntry creates gets this same
     * date.
     */
    private Calendar currentDate;
    /**
     * When set, the next paint recomputes the layout and moves the selection back to the first
     * row; list switches and header taps set it.
     */
    private boolean needsRedraw;
    /**
     * Set by computeColumnWidths when a two-decimal amount does not fit its column. Drawing then
     * drops the last three characters. Only initState sets it back to false.
     */
    private boolean truncateDecimals;
    /**
     * Records of the current list, replaced as a whole by loadItems. The element class follows
     * mode, or recordType in report mode.
     */
    private Vector items;
    private Car aCar;
    private Font aFont;
    /**
     * Copied from the settings at construction; chooses decimal or whole formatting for row
     * amounts and the header total.
     */
    private boolean useDecimals;
    /**
     * Set only by the report constructor and read only when mode is 3; its recordType picks which
     * list a report shows.
     */
    private ReportCriteria aReportCriteria;
    // 0 = refuels, 1 = expenses, 2 = trips, 3 = report
    private int mode;
    /**
     * Record of the row being drawn, filled by drawList just before calling a row drawer. Only the
     * field matching the current list type is up to date.
     */
    private FuelEntry aFuelEntry;
    private ExpenseRecord aExpenseEntry;
    private Expense aExpense;
    /**
     * Commands are matched by identity in commandAction. The report constructor creates only
     * carsCommand, backCommand and exitCommand and leaves the others null.
     */
    private Command exitCommand;
    private Command expenseListCommand;
    private Command aCommandAdd;
    private Command aCommandEdit;
    private Command aCommandDelete;
    private Command aCommandClearList;
    private Command aCommandAbout;
    private Command refuelListCommand;
    private Command statsCommand;
    private Command tripCommand;
    private Command backCommand;
    private Command carsCommand;

    /**
     * Resets layout, selection and list state so the first paint computes everything from scratch.
     * Both constructors call it first, so every field has its starting value before loadItems
     * runs.
     */
    private void initState() {
        try {
            this.width = this.getWidth();
            this.height = this.getHeight();
            // -1 means nothing selected; paint sets both to 0 once it finds items.
            this.topIndex = -1;
            this.selectedIndex = -1;
            this.visibleRows = 0;
            this.headerHeight = 0;
            this.rowHeight = 0;
            this.dateColumnWidth = 0;
            this.descriptionWidth = 0;
            this.amountWidth = 0;
            this.total = 0L;
            this.hasItems = false;
            this.currentDate = CarManager.getInstance().getDataCorrente();
            this.needsRedraw = true;
            // An empty Vector keeps items.size() usable even when loadItems fails.
            this.items = new Vector();
            this.truncateDecimals = false;
            // Read once, so a later settings change is not seen by this canvas.
            this.useDecimals = CarManager.getInstance().getImpostazione().useDecimals;
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the list screen for car in list mode p0, where 0 to 2 pick refuels, expenses or
     * trips. The car is also made current in CarManager, and addEntry later reads the id, model
     * and mileage of new records from there. Edit, delete, clear and trip are not added here:
     * updateCommands adds them only when the loaded list has items.
     */
    public RecordListCanvas(Car car, int p0) {
        try {
            this.initState();
            this.aCar = car;
            this.mode = p0;
            CarManager.getInstance().setMacchinaCorrente(this.aCar);
            // Loading before the commands are built means hasItems is already known when
            // updateCommands runs at the end.
            this.loadItems(p0);
            this.aCommandAdd = new Command(CarManager.getInstance().getManageResource().getString(28), Command.SCREEN, 1);
            this.aCommandEdit = new Command(CarManager.getInstance().getManageResource().getString(29), Command.SCREEN, 2);
            this.aCommandDelete = new Command(CarManager.getInstance().getManageResource().getString(30), Command.SCREEN, 3);
            this.aCommandClearList = new Command(CarManager.getInstance().getManageResource().getString(48), Command.SCREEN, 4);
            this.carsCommand = new Command(CarManager.getInstance().getManageResource().getString(26), Command.BACK, 5);
            this.statsCommand = new Command(CarManager.getInstance().getManageResource().getString(33), Command.SCREEN, 6);
            this.tripCommand = new Command(CarManager.getInstance().getManageResource().getString(50), Command.SCREEN, 8);
            // The refuel list and expense list commands share priority 9, so the device decides
            // their relative order in the menu.
            this.refuelListCommand = new Command(CarManager.getInstance().getManageResource().getString(49), Command.SCREEN, 9);
            this.expenseListCommand = new Command(CarManager.getInstance().getManageResource().getString(27), Command.SCREEN, 9);
            this.aCommandAbout = new Command(CarManager.getInstance().getManageResource().getString(31), Command.SCREEN, 10);
            this.exitCommand = new Command(CarManager.getInstance().getManageResource().getString(34), Command.EXIT, 11);
            this.addCommand(this.aCommandAdd);
            this.addCommand(this.refuelListCommand);
            this.addCommand(this.expenseListCommand);
            this.addCommand(this.statsCommand);
            this.addCommand(this.aCommandAbout);
            this.addCommand(this.carsCommand);
            this.addCommand(this.exitCommand);
            // The canvas handles its own commands; see commandAction.
            this.setCommandListener(this);
            this.updateCommands();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Report mode: mode is fixed at 3 and recordType in the criteria picks the list. The criteria
     * object is shared, so changing recordType from this screen changes it for the caller too.
     * updateCommands is not called here.
     */
    public RecordListCanvas(ReportCriteria reportCriteria) {
        try {
            this.initState();
            this.aReportCriteria = reportCriteria;
            this.mode = 3;
            // aCar comes from CarManager here; computeColumnWidths checks it for null when sizing
            // the number column.
            this.aCar = CarManager.getInstance().getMacchinaCorrente();
            this.loadItems(3);
            this.carsCommand = new Command(CarManager.getInstance().getManageResource().getString(26), Command.SCREEN, 1);
            this.backCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 2);
            this.exitCommand = new Command(CarManager.getInstance().getManageResource().getString(34), Command.EXIT, 3);
            this.addCommand(this.backCommand);
            this.addCommand(this.carsCommand);
            this.addCommand(this.exitCommand);
            this.setCommandListener(this);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Removes the four item commands and then adds them back only when hasItems is true. Removing
     * first means repeated calls after each reload never leave a command twice, and an empty list
     * never offers edit, delete, clear or trip.
     */
    private void updateCommands() {
        try {
            this.removeCommand(this.aCommandEdit);
            this.removeCommand(this.aCommandDelete);
            this.removeCommand(this.aCommandClearList);
            this.removeCommand(this.tripCommand);
            if (this.hasItems) {
                this.addCommand(this.aCommandEdit);
                this.addCommand(this.aCommandDelete);
                this.addCommand(this.aCommandClearList);
                this.addCommand(this.tripCommand);
            }

        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Mode 3 needs aReportCriteria. A recordType other than 0 to 2 leaves items as they were. The
     * total is recomputed after every load, and an exception keeps the old total and hasItems.
     */
    private void loadItems(int newMode) {
        try {
            // mode is stored before loading so getTotal below sums with the new record class.
            this.mode = newMode;
            switch (newMode) {
                case 0: {
                    this.items = CarManager.getInstance().getRifornimenti(this.aCar);
                    break;
                }
                case 1: {
                    this.items = CarManager.getInstance().getSpese(this.aCar);
                    break;
                }
                case 2: {
                    this.items = CarManager.getInstance().getViaggi(this.aCar);
                    break;
                }
                case 3: {
                    switch (this.aReportCriteria.recordType) {
                        case 0: {
                            this.items = CarRecordStore.forCar(this.aReportCriteria.car.id).summarize(this.aReportCriteria);
                            break;
                        }
                        case 1: {
                            this.items = ExpenseStore.forCar(this.aReportCriteria.car.id).queryReport(this.aReportCriteria);
                            break;
                        }
                        case 2: {
                            this.items = TripLoader.getInstance(this.aReportCriteria.car.id).searchTrips(this.aReportCriteria);
                            break;
                        }
                    }
                    break;
                }
            }
            // In mode 3 getTotal matches no case, so a report's total is 0.
            this.total = this.getTotal();
            this.hasItems = this.items.size() > 0;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Redraws the whole canvas on each call. On the first paint or after a list switch it computes
     * the header height, then the row layout, which subtracts that height, then the column widths
     * when there are rows, and puts the selection on the first row. The header is drawn last so it
     * lies over the top edge of the list.
     */
    public final void paint(Graphics g) {
        try {
            if (this.needsRedraw) {
                this.clearScreen(g);
                this.needsRedraw = false;
                // Must come before computeRowLayout, which divides the space left below the
                // header.
                this.computeHeaderHeight(g);
                this.computeRowLayout(g);
                // Column widths are computed only when there are rows; an empty list keeps
                // whatever widths were computed before.
                if (this.hasItems) {
                    this.computeColumnWidths(g);
                    this.topIndex = 0;
                    this.selectedIndex = 0;
                }
            }
            this.clearScreen(g);
            if (this.hasItems) {
                this.drawList(g);
            } else {
                this.drawEmptyMessage(g);
            }
            this.drawHeader(g);
        } catch (Exception exception) {
        }
    }

    /**
     * Maps game actions to list actions: FIRE opens or adds, LEFT and RIGHT switch lists, UP and
     * DOWN move the selection with wraparound. The codes are the MIDP constants UP 1, LEFT 2,
     * RIGHT 5, DOWN 6 and FIRE 8; 50, 52, 53, 54 and 56 are KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6
     * and KEY_NUM8.
     */
    public final void keyPressed(int action) {
        try {
            int size = this.items.size();
            int code;
            // game actions FIRE, LEFT, RIGHT, UP, DOWN; the matching digit keys are ignored
            if ((code = this.getGameAction(action)) == 8 && action != 53) {
                // FIRE on an empty list starts a new entry instead of opening one. A report's rows
                // are totals, so there FIRE does nothing and the way back stays.
                if (this.mode == 3) {
                    return;
                } else if (this.items.size() > 0) {
                    this.openEntry();
                } else {
                    this.addEntry();
                }
            } else if (code == 2 && action != 52) {
                // needsRedraw is set before the switch so the repaint recomputes the layout and
                // resets the selection for the new list.
                this.needsRedraw = true;
                this.previousMode();
                this.repaint();
            } else if (code == 5 && action != 54) {
                this.needsRedraw = true;
                this.nextMode();
                this.repaint();
            } else if (code == 1 && action != 50) {
                // UP on the first item wraps to the last. If the list is shorter than the window,
                // the window stays at item 0 and the selection sits on row size - 1; otherwise the
                // last item sits on the bottom row. Example: 10 items and 4 rows give
                // selectedIndex 9 and topIndex 3, so items 6 to 9 show.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = size - 1;
                    this.topIndex = (size < this.visibleRows ? this.selectedIndex : this.visibleRows - 1);
                } else {
                    // Inside the window the selection moves up a row; on the top row topIndex
                    // stays 0 and the window scrolls up one item with the selection.
                    if (this.topIndex > 0) {
                        --this.topIndex;
                    }
                    --this.selectedIndex;
                }
                this.repaint();
            } else if (code == 6 && action != 56) {
                // DOWN on the last item wraps to the first and scrolls the window back to item 0.
                if (this.selectedIndex == size - 1) {
                    this.selectedIndex = 0;
                    this.topIndex = 0;
                } else {
                    // The selection moves down the screen until it reaches the bottom row, then
                    // the window scrolls. Example: 4 rows, topIndex 3 and selectedIndex 5 go to
                    // selectedIndex 6, so items 3 to 6 show.
                    if (this.topIndex < this.visibleRows - 1) {
                        ++this.topIndex;
                    }
                    ++this.selectedIndex;
                }
                this.repaint();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Leftmost is refuels (mode 0), or recordType 0 in a report. In report mode only recordType
     * changes, and mode stays 3. At the left end nothing is reloaded.
     */
    private void previousMode() {
        try {
            if (this.mode != 0) {
                // The selection is reset before the reload; callers also set needsRedraw, so paint
                // resets it once more after the layout is redone.
                this.selectedIndex = 0;
                this.topIndex = 0;
                switch (this.mode) {
                    case 1: {
                        this.loadItems(0);
                        break;
                    }
                    case 2: {
                        this.loadItems(1);
                        break;
                    }
                    case 3: {
                        if (this.aReportCriteria.recordType == 1) {
                            this.aReportCriteria.recordType = 0;
                            this.loadItems(3);
                            break;
                        }
                        if (this.aReportCriteria.recordType == 2) {
                            this.aReportCriteria.recordType = 1;
                            this.loadItems(3);
                            break;
                        }
                        break;
                    }
                }
                // Brings the menu in line with the new list's hasItems.
                this.updateCommands();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The guard stops only mode 2. Mode 3 passes it, and at recordType 2 it only resets the
     * selection and refreshes the commands.
     */
    private void nextMode() {
        try {
            if (this.mode != 2) {
                // Same reset as in previousMode, before the next list is loaded.
                this.selectedIndex = 0;
                this.topIndex = 0;
                switch (this.mode) {
                    case 0: {
                        this.loadItems(1);
                        break;
                    }
                    case 1: {
                        this.loadItems(2);
                        break;
                    }
                    case 3: {
                        if (this.aReportCriteria.recordType == 0) {
                            this.aReportCriteria.recordType = 1;
                            this.loadItems(3);
                            break;
                        }
                        if (this.aReportCriteria.recordType == 1) {
                            this.aReportCriteria.recordType = 2;
                            this.loadItems(3);
                            break;
                        }
                        break;
                    }
                }
                // Brings the menu in line with the new list's hasItems.
                this.updateCommands();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws up to visibleRows records starting at selectedIndex - topIndex, then one more row, cut
     * off by the canvas bottom, if items remain. Example: topIndex 2, selectedIndex 7 and 4 rows
     * draw items 5 to 8 with 7 highlighted, then part of item 9.
     */
    private void drawList(Graphics g) {
        try {
            this.currentcolor = g.getColor();
            this.last = g.getFont();
            // Starting one pixel above headerHeight puts each highlight fill, drawn from rowY + 1,
            // flush with the header's lower edge.
            int rowY = this.headerHeight - 1;
            int firstIndex = this.selectedIndex - this.topIndex;
            int size = this.items.size();
            int index = firstIndex;
            while (index < this.visibleRows + firstIndex && index < size) {
                // The same test as index == selectedIndex.
                final boolean selected = (this.topIndex + firstIndex == index);
                // Fills the shared field that the row drawer reads for this list type; mode and
                // recordType are tested in the same order there.
                if (this.mode == 0 || (this.mode == 3 && this.aReportCriteria.recordType == 0)) {
                    this.aFuelEntry = (FuelEntry) this.items.elementAt(index);
                } else if (this.mode == 1 || (this.mode == 3 && this.aReportCriteria.recordType == 1)) {
                    this.aExpenseEntry = (ExpenseRecord) this.items.elementAt(index);
                } else if (this.mode == 2 || (this.mode == 3 && this.aReportCriteria.recordType == 2)) {
                    this.aExpense = (Expense) this.items.elementAt(index);
                }
                if (this.mode == 3) {
                    this.drawReportRow(g, rowY, selected);
                } else {
                    this.drawRow(g, rowY, selected);
                }
                // Rows are stacked with no gap; each row's bottom line is the next row's top edge.
                rowY += this.rowHeight;
                ++index;
            }
            // partially visible row below the last full one
            if (index < size) {
                if (this.mode == 0 || (this.mode == 3 && this.aReportCriteria.recordType == 0)) {
                    this.aFuelEntry = (FuelEntry) this.items.elementAt(index);
                } else if (this.mode == 1 || (this.mode == 3 && this.aReportCriteria.recordType == 1)) {
                    this.aExpenseEntry = (ExpenseRecord) this.items.elementAt(index);
                } else if (this.mode == 2 || (this.mode == 3 && this.aReportCriteria.recordType == 2)) {
                    this.aExpense = (Expense) this.items.elementAt(index);
                }
                if (this.mode == 3) {
                    this.drawReportRow(g, rowY, false);
                } else {
                    this.drawRow(g, rowY, false);
                }
            }
            // Restores the font and colour that the row drawers changed.
            g.setFont(this.last);
            g.setColor(this.currentcolor);
        } catch (Exception ex) {
        }
    }

    /**
     * Centres a resource message horizontally, with its top at mid-height, when the list has no
     * records. It also calls updateCommands, so each empty paint strips the item commands from the
     * menu.
     */
    private void drawEmptyMessage(Graphics g) {
        try {
            this.currentcolor = g.getColor();
            this.last = g.getFont();
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            g.getFont().getBaselinePosition();
            g.setColor(0);
            final String message = CarManager.getInstance().getManageResource().getString(68);
            g.drawString(message, (this.width - g.getFont().stringWidth(message)) / 2, this.height / 2, Graphics.LEFT | Graphics.TOP);
            g.setFont(this.last);
            g.setColor(this.currentcolor);
            this.updateCommands();
        } catch (Exception ex) {
        }
    }

    /**
     * Three columns: the date, then the middle text (for refuels, the formatted volume), then a
     * value right-aligned to the canvas edge. Only modes 0 to 2 reach here.
     */
    private void drawRow(Graphics g, int rowY, boolean selected) {
        try {
            if (selected) {
                // The highlight starts one pixel below rowY so the separator line above the row
                // stays visible.
                g.setColor(6737151);
                g.fillRect(0, rowY + 1, this.width, this.rowHeight);
            }
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            // The plain font's baseline centres all three columns vertically, including the one
            // drawn in bold.
            int baselinePosition = g.getFont().getBaselinePosition();
            g.setColor(39372);
            g.drawLine(this.dateColumnWidth, rowY, this.dateColumnWidth, rowY + this.rowHeight);
            g.setColor(0);
            // The record's date field is passed to Date as milliseconds, and the settings'
            // italianDateFormat flag is handed to DateFormatter.
            g.drawString(DateFormatter.formatDate(new Date(this.mode == 0 ? this.aFuelEntry.date : ((this.mode == 1) ? this.aExpenseEntry.date : this.aExpense.date)), CarManager.getInstance().getImpostazione().italianDateFormat), 2, rowY + (this.rowHeight - baselinePosition) / 2, Graphics.LEFT | Graphics.TOP);
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            g.setColor(39372);
            g.drawLine(this.dateColumnWidth + this.descriptionWidth, rowY, this.dateColumnWidth + this.descriptionWidth, rowY + this.rowHeight);
            g.setColor(0);
            // The middle text is cut with an ellipsis to fit descriptionWidth; refuels show their
            // volume formatted with 2 decimals.
            g.drawString(this.truncateText(this.mode == 0 ? FixedPointMath.formatRounded(this.aFuelEntry.volume, 2) : ((this.mode == 1) ? this.aExpenseEntry.description : this.aExpense.description), this.aFont), this.dateColumnWidth + 2, rowY + (this.rowHeight - baselinePosition) / 2, Graphics.LEFT | Graphics.TOP);
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            final long value = (this.mode == 0) ? this.aFuelEntry.amount : ((this.mode == 1) ? this.aExpenseEntry.amount : this.aExpense.amount);
            String s;
            if (this.useDecimals) {
                // Trip amounts are shown as plain numbers; refuel and expense amounts go through
                // formatRounded with 2 decimals.
                s = ((this.mode == 2) ? Long.toString(value) : FixedPointMath.formatRounded(value, 2));
                // With truncateDecimals the last three characters are removed, so a two-decimal
                // 12345.67 is shown as 12345.
                if (this.truncateDecimals && s.length() > 3) {
                    s = s.substring(0, s.length() - 3);
                }
            } else {
                s = ((this.mode == 2) ? Long.toString(value) : FixedPointMath.formatWhole(value));
            }
            g.setFont(this.aFont);
            g.setColor(0);
            // Right-aligned: because descriptionWidth is width - dateColumnWidth - amountWidth, x
            // works out to width minus the text width. Example: width 240 and a text 40 wide give
            // x 200.
            g.drawString(s, this.dateColumnWidth + this.descriptionWidth + (this.amountWidth - g.getFont().stringWidth(s)), rowY + (this.rowHeight - baselinePosition) / 2, Graphics.LEFT | Graphics.TOP);
            g.setColor(204);
            // Bottom separator; the next row's highlight begins just below it.
            g.drawLine(0, rowY + this.rowHeight, this.width, rowY + this.rowHeight);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws one report row with no date column, since dateColumnWidth is 0 in mode 3: a cut-down
     * text field of the record, then a right-aligned value. The record's privateUse flag selects
     * the two-decimal value; otherwise a carId of 1 selects the record's date; otherwise the raw
     * number is shown.
     */
    private void drawReportRow(Graphics g, int rowY, boolean selected) {
        try {
            if (selected) {
                g.setColor(6737151);
                g.fillRect(0, rowY + 1, this.width, this.rowHeight);
            }
            // The baseline comes from whatever font g holds on entry, before the bold font is set.
            final int baselinePosition = g.getFont().getBaselinePosition();
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            g.setColor(39372);
            g.drawLine(this.dateColumnWidth + this.descriptionWidth, rowY, this.dateColumnWidth + this.descriptionWidth, rowY + this.rowHeight);
            g.setColor(0);
            g.drawString(this.truncateText((this.aReportCriteria.recordType == 0) ? this.aFuelEntry.comment : ((this.aReportCriteria.recordType == 1) ? this.aExpenseEntry.extra : this.aExpense.notes), this.aFont), this.dateColumnWidth + 2, rowY + (this.rowHeight - baselinePosition) / 2, Graphics.LEFT | Graphics.TOP);
            this.aFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(this.aFont);
            final long value = (this.aReportCriteria.recordType == 0) ? this.aFuelEntry.kilometers : ((this.aReportCriteria.recordType == 1) ? this.aExpenseEntry.mileage : this.aExpense.endKm);
            final boolean isDecimal = (this.aReportCriteria.recordType == 0) ? this.aFuelEntry.privateUse : ((this.aReportCriteria.recordType == 1) ? this.aExpenseEntry.privateUse : this.aExpense.privateUse);
            final boolean isDate = (this.aReportCriteria.recordType == 0) ? (this.aFuelEntry.carId == 1) : ((this.aReportCriteria.recordType == 1) ? (this.aExpenseEntry.carId == 1) : (this.aExpense.carId == 1));
            String s;
            if (isDecimal) {
                s = FixedPointMath.formatRounded(value, 2);
                // Same decimal cut as in drawRow, matching the narrower column chosen by
                // computeColumnWidths.
                if (this.truncateDecimals && s.length() > 3) {
                    s = s.substring(0, s.length() - 3);
                }
            } else if (isDate) {
                s = DateFormatter.formatDate(new Date((this.aReportCriteria.recordType == 0) ? this.aFuelEntry.date : ((this.aReportCriteria.recordType == 1) ? this.aExpenseEntry.date : this.aExpense.date)), CarManager.getInstance().getImpostazione().italianDateFormat);
            } else {
                s = Long.toString(value);
            }
            g.setFont(this.aFont);
            g.setColor(0);
            g.drawString(s, this.dateColumnWidth + this.descriptionWidth + (this.amountWidth - g.getFont().stringWidth(s)), rowY + (this.rowHeight - baselinePosition) / 2, Graphics.LEFT | Graphics.TOP);
            g.setColor(204);
            g.drawLine(0, rowY + this.rowHeight, this.width, rowY + this.rowHeight);
        } catch (Exception ex) {
        }
    }

    /**
     * Shortens s one character at a time, trimming spaces, until the text plus ... fits
     * descriptionWidth, and appends ... only if something was cut. Example: if descriptionWidth
     * holds 10 equal-width characters, a 14-character string is cut to 7 so that 7 plus ... fit.
     * If even ... alone is too wide, the loop cuts the text to empty, substring then throws, and
     * the caught exception returns the empty text with no ellipsis.
     */
    private String truncateText(final String s, final Font font) {
        String text = s;
        try {
            final String ellipsis = "...";
            int textWidth = font.stringWidth(text);
            String trimmed = null;
            while (textWidth > this.descriptionWidth) {
                textWidth = font.stringWidth((trimmed = (text = text.substring(0, text.length() - 1).trim())) + ellipsis);
            }
            if (trimmed != null) {
                text += ellipsis;
            }
        } catch (Exception ex) {
        }
        return text;
    }

    /**
     * Same loop as truncateText with the limit given by the caller; drawHeader uses it so the car
     * model ends before the total.
     */
    private String truncateTextToWidth(final String s, final Font font, final int maxWidth) {
        String text = s;
        try {
            final String ellipsis = "...";
            int textWidth = font.stringWidth(text);
            String trimmed = null;
            while (textWidth > maxWidth) {
                textWidth = font.stringWidth((trimmed = (text = text.substring(0, text.length() - 1).trim())) + ellipsis);
            }
            if (trimmed != null) {
                text += ellipsis;
            }
        } catch (Exception ex) {
        }
        return text;
    }

    /**
     * The header holds two text lines: a 3-pixel margin, the bold title's baseline, a 5-pixel gap,
     * the plain font's baseline and 3 more pixels. Example: baselines of 12 and 12 give 35.
     * drawHeader puts the second line at 3 + bold baseline + 5 to match.
     */
    private void computeHeaderHeight(final Graphics graphics) {
        try {
            final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.last = graphics.getFont();
            graphics.setFont(boldFont);
            final int baselinePosition = graphics.getFont().getBaselinePosition();
            graphics.setFont(plainFont);
            this.headerHeight = 3 + baselinePosition + 5 + graphics.getFont().getBaselinePosition() + 3;
            graphics.setFont(this.last);
        } catch (Exception ex) {
        }
    }

    /**
     * Each row is the bold small font's height plus 3 pixels above and below, and visibleRows
     * counts only whole rows. Example: canvas height 320, header 35 and font height 16 give
     * rowHeight 22 and 285 / 22 = 12 rows, with 21 pixels left for the partial row drawList adds.
     */
    private void computeRowLayout(final Graphics graphics) {
        try {
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            this.last = graphics.getFont();
            graphics.setFont(font);
            this.rowHeight = 3 + graphics.getFont().getHeight() + 3;
            this.visibleRows = (this.getHeight() - this.headerHeight) / this.rowHeight;
            graphics.setFont(this.last);
        } catch (Exception ex) {
        }
    }

    /**
     * Sizes the columns from sample strings measured in the plain small font. In list modes the
     * date column is the date sample plus 2, and the amount may take at most 40 percent of what is
     * left; in mode 3 there is no date column and the limit is 60 percent. Example: width 240 and
     * a date sample 50 wide give dateColumnWidth 52 and a limit of 188 * 40 / 100 = 75, so a
     * decimal sample 60 wide gives amountWidth 62 and descriptionWidth 126.
     */
    private void computeColumnWidths(final Graphics graphics) {
        try {
            // widest expected values, used to size the columns
            final String dateSample = "99/99/99";
            final String decimalSample = "-99999.99";
            final String wholeSample = "-99999";
            final String countSample = (this.aCar == null) ? "-9999999999" : "-999999999";
            this.last = graphics.getFont();
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            final int dateWidth = graphics.getFont().stringWidth(dateSample);
            final int decimalWidth = graphics.getFont().stringWidth(decimalSample);
            final int wholeWidth = graphics.getFont().stringWidth(wholeSample);
            int percent;
            if (this.mode == 3) {
                percent = 60;
                this.dateColumnWidth = 0;
            } else {
                percent = 40;
                this.dateColumnWidth = dateWidth + 2;
            }
            final int maxAmountWidth = (this.width - this.dateColumnWidth) * percent / 100;
            if (this.useDecimals) {
                if (decimalWidth > maxAmountWidth) {
                    // When the decimal sample is wider than the limit, the column is sized for the
                    // whole-number sample, and truncateDecimals makes both row drawers drop the
                    // decimals to fit it.
                    this.truncateDecimals = true;
                    this.amountWidth = wholeWidth + 2;
                } else {
                    this.amountWidth = decimalWidth + 2;
                }
            } else {
                // Without decimals the column fits countSample plus 2; the sample is one digit
                // longer when aCar is null.
                this.amountWidth = graphics.getFont().stringWidth(countSample) + 2;
            }
            // The description takes the remaining width, so the three columns always span the
            // canvas.
            this.descriptionWidth = this.width - this.dateColumnWidth - this.amountWidth;
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the whole canvas white and puts back the caller's colour.
     */
    private void clearScreen(final Graphics graphics) {
        try {
            this.currentcolor = graphics.getColor();
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(this.currentcolor);
        } catch (Exception ex) {
        }
    }

    /**
     * Sums the amount of every record, walking items from the end. Mode 3 matches no case, so a
     * report's total is 0. If a cast fails, the sum gathered up to that record is returned.
     */
    private long getTotal() {
        long sum = 0L;
        try {
            for (int index = this.items.size(); --index >= 0; ) {
                switch (this.mode) {
                    case 0: {
                        sum += ((FuelEntry) this.items.elementAt(index)).amount;
                        break;
                    }
                    case 1: {
                        sum += ((ExpenseRecord) this.items.elementAt(index)).amount;
                        break;
                    }
                    case 2: {
                        sum += ((Expense) this.items.elementAt(index)).amount;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            return sum;
        }
        return sum;
    }

    /**
     * Draws a rounded bar headerHeight tall. The first line has the centred title, with << and >>
     * where a neighbouring list exists; the second line has the car model on the left and the
     * total on the right.
     */
    private void drawHeader(final Graphics graphics) {
        try {
            this.currentcolor = graphics.getColor();
            this.last = graphics.getFont();
            String totalText;
            final String title = this.getListTitle();
            if (this.useDecimals) {
                // The total uses the same formatting rules as the amounts in drawRow, so the
                // header matches the column.
                totalText = ((this.mode == 2) ? Long.toString(this.total) : FixedPointMath.formatRounded(this.total, 2));
            } else {
                totalText = ((this.mode == 2) ? Long.toString(this.total) : FixedPointMath.formatWhole(this.total));
            }
            final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setFont(font);
            final int totalWidth = graphics.getFont().stringWidth(totalText);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            final int baselinePosition = graphics.getFont().getBaselinePosition();
            final int titleWidth = graphics.getFont().stringWidth(title);
            final int arrowWidth = graphics.getFont().stringWidth(">> ");
            graphics.setColor(6655);
            graphics.fillRoundRect(0, 0, this.width, this.headerHeight, 15, 15);
            // Filling the lower half again squares off the bar's bottom corners so it meets the
            // list without a gap.
            graphics.fillRect(0, this.headerHeight / 2, this.width, this.headerHeight - this.headerHeight / 2);
            graphics.setColor(16777215);
            graphics.drawString(title, 0 + (this.width - titleWidth) / 2, 3, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(16777215);
            // << shows on expenses and trips, or a report at recordType 1 or 2, the lists that
            // have one to their left.
            if (this.mode == 1 || (this.mode == 3 && this.aReportCriteria.recordType == 1) || this.mode == 2 || (this.mode == 3 && this.aReportCriteria.recordType == 2)) {
                graphics.drawString(" <<", 2, 3, Graphics.LEFT | Graphics.TOP);
            }
            // >> shows on refuels and expenses, or a report at recordType 0 or 1, the lists that
            // have one to their right.
            if (this.mode == 1 || (this.mode == 3 && this.aReportCriteria.recordType == 1) || this.mode == 0 || (this.mode == 3 && this.aReportCriteria.recordType == 0)) {
                graphics.drawString(">> ", 0 + (this.width - arrowWidth), 3, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setFont(font);
            graphics.setColor(16776960);
            // The model is cut to leave room for the total plus 2 pixels; in report mode that room
            // is kept even though the total is not drawn.
            graphics.drawString(this.truncateTextToWidth((this.mode == 3) ? this.aReportCriteria.car.model : this.aCar.model, font, this.width - graphics.getFont().stringWidth(totalText) - 2), 2, 3 + baselinePosition + 5, Graphics.LEFT | Graphics.TOP);
            if (this.mode != 3) {
                graphics.drawString(totalText, 0 + (this.width - totalWidth), 3 + baselinePosition + 5, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setColor(this.currentcolor);
            graphics.setFont(this.last);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty string when neither mode nor recordType matches a list.
     */
    private String getListTitle() {
        String s = "";
        try {
            if (this.mode == 0 || (this.mode == 3 && this.aReportCriteria.recordType == 0)) {
                s = CarManager.getInstance().getManageResource().getString(70);
            } else if (this.mode == 1 || (this.mode == 3 && this.aReportCriteria.recordType == 1)) {
                s = CarManager.getInstance().getManageResource().getString(72);
            } else if (this.mode == 2 || (this.mode == 3 && this.aReportCriteria.recordType == 2)) {
                s = CarManager.getInstance().getManageResource().getString(73);
            }
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * Dispatches by command identity. Every branch that opens a screen first empties the display
     * manager's stack, so the new screen starts a fresh history, and most of them pass the current
     * mode on. backCommand returns through goBack, and carsCommand shows the car list with display
     * rather than navigateTo.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        try {
            if (command == this.exitCommand) {
                CarManager.getInstance().closeApplication();
            } else if (command == this.aCommandAdd) {
                this.addEntry();
            } else if (command == this.aCommandEdit) {
                this.openEntry();
            } else if (command == this.aCommandDelete) {
                this.deleteEntry();
            } else if (command == this.aCommandClearList) {
                this.clearList();
            } else if (command == this.aCommandAbout) {
                // The about alert stays until dismissed; createImage can throw, which the catch
                // below absorbs and no alert appears.
                CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(31), CarManager.getInstance().getManageResource().getString(16), AlertType.INFO, Alert.FOREVER, null, Image.createImage("/icons/icon.png"));
            } else if (command == this.backCommand) {
                CarManager.getInstance().getDisplayManager().goBack();
            } else if (command == this.carsCommand) {
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().display(new CarListScreen());
            } else if (command == this.refuelListCommand) {
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new RefuelListScreen(this.mode));
            } else if (command == this.tripCommand) {
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(1, this.aCar, null, this.mode));
            } else if (command == this.expenseListCommand) {
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new MenuScreen(this.mode));
            } else if (command == this.statsCommand) {
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new DateRangeForm(1, null, this.mode));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A tap in the top strip, the bold font's height plus 6 pixels, switches lists: the left zone
     * is twice the width of " <<", and the right zone is the same width measured from the right
     * edge. A tap between the zones still sets needsRedraw and repaints, which moves the selection
     * to the first row. Taps below the strip but above headerHeight are ignored.
     */
    public final void pointerPressed(final int x, final int y) {
        try {
            if (this.hasPointerEvents()) {
                final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                // a tap in the header switches the list to the left or right
                if (y <= font.getHeight() + 6) {
                    final int stringWidth = font.stringWidth(" <<");
                    if (x > 0 && x < this.width) {
                        this.needsRedraw = true;
                        if (x < stringWidth * 2) {
                            this.previousMode();
                        } else if (x > this.width - stringWidth * 2) {
                            this.nextMode();
                        }
                        this.repaint();
                    }
                } else if (y > this.headerHeight && y < this.height) {
                    // Row under the tap, counted from the header. Example: headerHeight 35,
                    // rowHeight 22 and y 80 give row 2; the window keeps its first item and the
                    // selection moves to its third row.
                    final int row = (y - this.headerHeight) / this.rowHeight;
                    final int firstIndex = this.selectedIndex - this.topIndex;
                    // A tap below the last item leaves the selection as it was.
                    if (firstIndex + row < this.items.size()) {
                        this.topIndex = row;
                        this.selectedIndex = firstIndex + row;
                        this.repaint();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The new record gets the current car's id and model, the date captured when this canvas was
     * built, and the car's mileage value. In report mode nothing is pushed, but the display
     * manager's removeAllElements has already run.
     */
    public final void addEntry() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();
            final Car macchinaCorrente = CarManager.getInstance().getMacchinaCorrente();
            switch (this.mode) {
                case 0: {
                    final FuelEntry fuelEntry = new FuelEntry();
                    fuelEntry.carId = macchinaCorrente.id;
                    fuelEntry.title = macchinaCorrente.model;
                    fuelEntry.date = this.currentDate.getTime().getTime();
                    fuelEntry.kilometers = CarManager.getInstance().getMacchinaCorrente().mileage;
                    CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(fuelEntry, true, 2));
                    break;
                }
                case 1: {
                    final ExpenseRecord expenseEntry = new ExpenseRecord();
                    expenseEntry.carId = macchinaCorrente.id;
                    expenseEntry.note = macchinaCorrente.model;
                    expenseEntry.date = this.currentDate.getTime().getTime();
                    expenseEntry.mileage = CarManager.getInstance().getMacchinaCorrente().mileage;
                    CarManager.getInstance().getDisplayManager().navigateTo(new AmountEntryCanvas(expenseEntry, true, 4));
                    break;
                }
                case 2: {
                    final Expense expense = new Expense();
                    expense.carId = macchinaCorrente.id;
                    expense.category = macchinaCorrente.model;
                    expense.date = this.currentDate.getTime().getTime();
                    // A new trip starts and ends at the car's current mileage.
                    expense.startKm = CarManager.getInstance().getMacchinaCorrente().mileage;
                    expense.endKm = CarManager.getInstance().getMacchinaCorrente().mileage;
                    CarManager.getInstance().getDisplayManager().navigateTo(new EditForm(expense, 1, true));
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the detail screen of the selected record in list modes 0 to 2. The display stack is
     * emptied first, also in report mode, where nothing is then pushed.
     */
    public final void openEntry() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();
            switch (this.mode) {
                case 0: {
                    // The cast follows mode, matching the record class that loadItems stored for
                    // this list.
                    CarManager.getInstance().getDisplayManager().navigateTo(new EntryDetailScreen((FuelEntry) this.items.elementAt(this.selectedIndex)));
                    break;
                }
                case 1: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new EntryDetailScreen((ExpenseRecord) this.items.elementAt(this.selectedIndex)));
                    break;
                }
                case 2: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new EntryDetailScreen((Expense) this.items.elementAt(this.selectedIndex)));
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pushes a DeleteForm for the selected record with null as its second argument; clearList
     * passes the list there instead. The display stack is emptied first in every mode.
     */
    public final void deleteEntry() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();
            switch (this.mode) {
                case 0: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm((FuelEntry) this.items.elementAt(this.selectedIndex), null));
                    break;
                }
                case 1: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm((ExpenseRecord) this.items.elementAt(this.selectedIndex), null));
                    break;
                }
                case 2: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm((Expense) this.items.elementAt(this.selectedIndex), null));
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pushes a DeleteForm with a new empty record of the list's type and the items Vector itself,
     * the same object this canvas draws, not a copy.
     */
    public final void clearList() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();
            switch (this.mode) {
                case 0: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm(new FuelEntry(), this.items));
                    break;
                }
                case 1: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm(new ExpenseRecord(), this.items));
                    break;
                }
                case 2: {
                    CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm(new Expense(), this.items));
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }
}
