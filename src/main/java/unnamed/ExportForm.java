/*
 * Drives a multi-step export wizard in which each step is a fresh form built for one step number
 * and opened through the display manager. The exportOptions object is handed from step to step:
 * the mode step creates it, the date, format and summary steps fill in range, formats, separator,
 * recipient and subject, and the last step reads it to load records and pass them to an uploader.
 * Commands, and choosing a mode, call advance, which checks the current page and opens the next
 * form only when the input is acceptable; otherwise the user stays on the same form.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.braviNix.CarManager;

public final class ExportForm extends Form implements CommandListener, ItemStateListener {

    /**
     * Created only in startExport, with a maximum of records.size() + 1, so 10 records give a
     * maximum of 11.
     */
    public Gauge progressGauge;

    private TextField nameField;
    private TextField valueField;
    private ChoiceGroup modeChoice;
    private DateField fromDateField;
    private DateField toDateField;
    private ChoiceGroup formatChoice;
    private ChoiceGroup scopeChoice;
    
    private Command okCommand;
    private Command backCommand;
    private Command nextCommand;
    /**
     * Step number chosen by the caller; buildStep and advance switch on it, and a value outside 1
     * to 5 builds nothing and advances nowhere.
     */
    private int step;
    private Car car;
    /**
     * Used for export options: useRange means a date range, csvFormat means Csv, excelFormat
     * means Excel, separator is the chosen Csv separator, and recipient and subject come from the
     * summary step.
     */
    private Reminder exportOptions;
    
    /**
     * Picks the record source in startExport; it is passed unchanged to every later step.
     */
    public int exportType;

    private static final int BACKUP_MODE	= 1;
    private static final int DATE_MODE		= 2;
    private static final int FORMAT_MODE	= 3;
    private static final int SUMMARY_MODE	= 4;
    /**
     * Not a visible page: building this step starts the export straight away.
     */
    private static final int LAST_STEP = SUMMARY_MODE + 1;

    /**
     * Builds the page for the given step at once; any exception during setup is swallowed, which
     * leaves a partly built form.
     */
    public ExportForm(int step, Car car, Reminder exportOptions, int exportType) {
        super(CarManager.getInstance().getManageResource().getString(50));

        try {
            this.step = step;
            this.car = car;
            this.exportOptions = exportOptions;
            this.exportType = exportType;

            // Create and set up commands
            okCommand = new Command(CarManager.getInstance().getManageResource().getString(119), Command.SCREEN, 1);
            // okCommand and nextCommand both lead to advance; only the summary step shows
            // okCommand, and the earlier steps show nextCommand.
            nextCommand = new Command(CarManager.getInstance().getManageResource().getString(51), Command.SCREEN, 2);
            backCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 3);
            
            // build out this Form
            buildStep();

            // Handle item state events and command events here,
            // rather than through an enclosing container class.
            this.setItemStateListener(this);

            this.setCommandListener(this);

        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on step to add the items and commands for that page; for LAST_STEP it adds no
     * input items and runs startExport instead.
     */
    public final void buildStep() {
        try {
            switch (step) {
                case BACKUP_MODE:
                    buildModeStep();
                    break;
                case DATE_MODE:
                    buildDateStep();
                    break;
                case FORMAT_MODE:
                    buildFormatStep();
                    break;
                case SUMMARY_MODE:
                    buildSummaryStep();
                    break;
                case LAST_STEP:
                    startExport();
                    break;
            }
            
        } catch (Exception e) {
        }
    }

    public final void buildModeStep() {
        try {
            // Replaces whatever options were passed in, so every pass through the first step
            // starts from empty options.
            exportOptions = new Reminder();
            // Index 0 means exporting without a date range and index 1 means a range; submitMode
            // depends on this order.
            modeChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(120), Choice.EXCLUSIVE);
            modeChoice.append(CarManager.getInstance().getManageResource().getString(136), null);
            modeChoice.append(CarManager.getInstance().getManageResource().getString(121), null);
            this.append(modeChoice);
            
            // Associate button commands with user interface
            this.addCommand(nextCommand);
            this.addCommand(backCommand);
            
        } catch (Exception e) {
        }
    }

    public final void buildDateStep() {
        try {
            fromDateField = new DateField(CarManager.getInstance().getManageResource().getString(122), DateField.DATE);
            toDateField = new DateField(CarManager.getInstance().getManageResource().getString(123), DateField.DATE);

            // Both fields start at the current date, so accepting them unchanged gives a one-day
            // range.
            fromDateField.setDate(CarManager.getInstance().getDataCorrente().getTime());
            toDateField.setDate(CarManager.getInstance().getDataCorrente().getTime());

            this.append(fromDateField);
            this.append(toDateField);
            
            // Associate button commands with user interface
            this.addCommand(nextCommand);
            this.addCommand(backCommand);
            
        } catch (Exception e) {
        }
    }

    public final void buildFormatStep() {
        try {
            // MULTIPLE lets the user tick Csv, Excel or both; submitFormat reads them by index 0
            // and 1.
            formatChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(124), Choice.MULTIPLE);
            formatChoice.append("Csv", null);
            formatChoice.append("Excel", null);
            this.append(formatChoice);

            // The label text of the chosen entry itself becomes exportOptions.separator, so
            // changing these strings changes the separator the export receives.
            scopeChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(125), Choice.EXCLUSIVE);
            scopeChoice.append(CarManager.getInstance().getManageResource().getString(126), null);
            scopeChoice.append(CarManager.getInstance().getManageResource().getString(127), null);
            this.append(scopeChoice);
            
            // Associate button commands with user interface
            this.addCommand(nextCommand);
            this.addCommand(backCommand);
            
        } catch (Exception e) {
        }
    }

    public final void buildSummaryStep() {
        try {
            String summary = null;

            // With a range, the summary shows both dates formatted with the app's date-format
            // setting; without one, it shows the same label as the first choice of the mode step.
            summary = exportOptions.useRange ?
                (CarManager.getInstance().getManageResource().getString(122) + DateFormatter.formatDate(exportOptions.startDate,CarManager.getInstance().getImpostazione().italianDateFormat) + "\n" + CarManager.getInstance().getManageResource().getString(123) + DateFormatter.formatDate(exportOptions.endDate, CarManager.getInstance().getImpostazione().italianDateFormat)) :
                CarManager.getInstance().getManageResource().getString(136);

            this.append(new StringItem(CarManager.getInstance().getManageResource().getString(129), summary + "\n"));

            summary = null;

            if (exportOptions.csvFormat) {
                // The separator label is appended straight after Csv; when Excel is also chosen,
                // the line becomes Csv plus the separator, followed by ', Excel'.
                summary = "Csv" + (exportOptions.csvFormat ? exportOptions.separator : "");
            }
            if (exportOptions.excelFormat) {
                summary = (summary == null) ? "Excel" : summary + ", Excel";
            }

            this.append(new StringItem(CarManager.getInstance().getManageResource().getString(130), summary + "\n"));

            // Pre-filled with the stored reportRecipient value; at most 50 characters with EMAILADDR input.
            nameField = new TextField(CarManager.getInstance().getManageResource().getString(107), CarManager.getInstance().getImpostazione().reportRecipient, 50, javax.microedition.lcdui.TextField.EMAILADDR);
            this.append(nameField);

            // Free text of up to 50 characters that submitName stores as the subject; it may be
            // left empty.
            valueField = new TextField(CarManager.getInstance().getManageResource().getString(128), "", 50, javax.microedition.lcdui.TextField.ANY);
            this.append(valueField);

            // Associate button commands with user interface
            this.addCommand(okCommand);
            this.addCommand(backCommand);
            
        } catch (Exception e) {
        }
    }

    /**
     * Copies the options into a ReportCriteria, loads the matching records for exportType, shows a
     * progress gauge and starts the upload; the dates are wrapped in Calendars because the
     * criteria fields hold Calendars.
     */
    public final void startExport() {
        try {
            ReportCriteria   criteria = null;
            Vector records = null;

            criteria = new ReportCriteria();

            criteria.car = car;
            criteria.useRange = exportOptions.useRange;

            Calendar startCal = Calendar.getInstance();
            // Both dates are set on every path through the wizard: the no-range choice sets them
            // to the current date, and the date step copies its two fields.
            startCal.setTime(exportOptions.startDate);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(exportOptions.endDate);

            criteria.startDate = startCal;
            criteria.endDate = endCal;

            switch(exportType) {
                // exportType 0, 1 or 2 picks the store. Any other value leaves records null,
                // records.size() throws, no gauge is shown and the failure alert is.
                case 0: records = CarRecordStore.forCar(car.id).listFiltered(criteria); break;
                case 1: records = ExpenseStore.forCar(car.id).queryList(criteria); break;
                case 2: records = TripLoader.getInstance(car.id).listTrips(criteria); break;
            }
            
            progressGauge = new Gauge(CarManager.getInstance().getManageResource().getString(133), false, records.size() + 1, 0);
            this.append(progressGauge);
            
            // Only Back is offered while the upload runs.
            this.addCommand(backCommand);
            
            ReportUploader uploader = new ReportUploader(this, exportOptions, records);
            uploader.startUpload();
            
        } catch (Exception e) {
            // The report is not sent, and the same alert as for a failed upload says so.
            CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(132), CarManager.getInstance().getManageResource().getString(135) + "\n" + e.getMessage(), AlertType.ERROR, 3000, null, null);
        }
    }

    /**
     * Any exception from a command is swallowed, so a failed step leaves the current form in
     * place.
     */
    public final void commandAction(Command c, Displayable d) {
        try {
            if (c == okCommand) {

                advance();

            } else if (c == nextCommand) {

                advance();

            } else if (c == backCommand) {

                CarManager.getInstance().getDisplayManager().goBack();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Choosing a mode moves on at once, without waiting for the Next command.
     */
    public final void itemStateChanged(Item item) {
        try {
            if (item == modeChoice) {
                advance();
            }
            
        } catch (Exception e) {
        }
    }

    /**
     * Checks and stores the current page's input, then opens the next step; LAST_STEP and unknown
     * steps do nothing here.
     */
    public final void advance() {
        try {
            switch (step) {
                case BACKUP_MODE:
                    submitMode();
                    break;
                case DATE_MODE:
                    submitDates();
                    break;
                case FORMAT_MODE:
                    submitFormat();
                    break;
                case SUMMARY_MODE:
                    submitName();
                    break;
            }
            
        } catch (Exception e) {
        }
    }

    public final void submitMode() {
        try {
            // Index 0 skips the date step and jumps to FORMAT_MODE with both dates set to now; any
            // other index sets useRange and opens DATE_MODE.
            if (modeChoice.getSelectedIndex() == 0) {

                exportOptions.useRange = false;
                exportOptions.startDate = CarManager.getInstance().getDataCorrente().getTime();
                exportOptions.endDate = CarManager.getInstance().getDataCorrente().getTime();

                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(FORMAT_MODE, car, exportOptions, exportType));

            } else {
                exportOptions.useRange = true;
                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(DATE_MODE, car, exportOptions, exportType));
            }
            
        } catch (Exception e) {
        }
    }

    public final void submitDates() {
        try {
            // Equal dates pass, so a one-day range is accepted; a from date later than the to date
            // keeps the user on this page with no message.
            if (fromDateField.getDate().getTime() <= toDateField.getDate().getTime()) {

                exportOptions.startDate = fromDateField.getDate();
                exportOptions.endDate = toDateField.getDate();

                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(FORMAT_MODE, car, exportOptions, exportType));
            }
            
        } catch (Exception e) {
        }
    }

    public final void submitFormat() {
        try {
            exportOptions.csvFormat = formatChoice.isSelected(0);
            exportOptions.excelFormat = formatChoice.isSelected(1);

            if (exportOptions.csvFormat) {
                // The separator is taken only when Csv is ticked; with Excel alone, the separator
                // keeps its earlier value in the options.
                exportOptions.separator = scopeChoice.getString(scopeChoice.getSelectedIndex());
            }

            // At least one format must be ticked before the summary step opens; with none, the
            // form stays put.
            if (exportOptions.csvFormat || exportOptions.excelFormat) {
                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(SUMMARY_MODE, car, exportOptions, exportType));
            }
            
        } catch (Exception e) {
        }
    }

    public final void submitName() {
        try {
            // Both values are trimmed, so a recipient made only of spaces counts as empty and
            // blocks the export.
            String exportName = nameField.getString().trim();
            String exportNotes = valueField.getString().trim();

            if (exportName.length() > 0) {

                exportOptions.recipient = exportName;
                exportOptions.subject = exportNotes;

                // A new name is saved as the reportRecipient setting before the export step opens.
                if (!CarManager.getInstance().getImpostazione().reportRecipient.equals(exportName)) {
                    // The new recipient is written through SettingsStore and also assigned to the
                    // value getImpostazione returns, which the summary step uses to prefill its
                    // field.
                    Settings setting = CarManager.getInstance().getImpostazione();
                    setting.reportRecipient = exportName;
                    SettingsStore.getInstance().updateSetting(setting);
                    CarManager.getInstance().getImpostazione().reportRecipient = exportName;
                }

                // Opening LAST_STEP runs buildStep, which calls startExport from within the new
                // form's constructor.
                CarManager.getInstance().getDisplayManager().navigateTo(new ExportForm(LAST_STEP, car, exportOptions, exportType));
            }
            
        } catch (Exception e) {
        }
    }
}
