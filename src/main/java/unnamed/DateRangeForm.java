/*
 * Lets the user choose which records to list, in one of two modes fixed at construction. Mode 1
 * shows a single exclusive choice, and picking an entry submits at once through itemStateChanged.
 * It either opens a RecordListCanvas for the current date or pushes a mode 2 form that carries the
 * draft with useRange set. Mode 2 shows two date fields, and OK copies them into the draft before
 * opening the list. Every screen change here goes through DisplayStack, so Back returns to the
 * screen shown before.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import org.braviNix.CarManager;

public final class DateRangeForm extends Form implements CommandListener, ItemStateListener {
	
	/**
	 * 1 builds the choice group and 2 builds the date fields. Any other value leaves the form
	 * empty and makes submit do nothing.
	 */
	private int mode;
	private DateField fromDate;
	private DateField toDate;
	private Command backCommand;
	private Command okCommand;
	private ChoiceGroup choice;
	/**
	 * In mode 2 this is the criteria built by the mode 1 form, and submitDates sets its dates in
	 * place.
	 */
	private ReportCriteria draft;
	private int recordType;

	public DateRangeForm(int mode, ReportCriteria draft, int recordType){
		super(CarManager.getInstance().getManageResource().getString(33));
		try{
			this.mode = mode;
			this.recordType = recordType;
			this.draft = draft;
			// Both commands must exist before buildPanel runs, because buildDateItems adds them to
			// the form.
			this.okCommand = new Command(CarManager.getInstance().getManageResource().getString(51), Command.SCREEN, 1);
			this.backCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 2);
			this.buildPanel();
			this.addCommand(this.okCommand);
			this.addCommand(this.backCommand);
			this.setItemStateListener(this);
			this.setCommandListener(this);
		}
		catch(Exception e){}
	}
	
	public final void buildPanel(){
		try{
			switch(this.mode){
				case 1:
					buildChoiceItems();
				break;
				case 2:
					buildDateItems();
				break;
			}
		}
		catch(Exception e){}
	}
	
	public final void buildChoiceItems(){
		try{
			this.choice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(120), Choice.EXCLUSIVE);
			this.choice.append(CarManager.getInstance().getManageResource().getString(136), null);
			this.choice.append(CarManager.getInstance().getManageResource().getString(121), null);
			this.append(this.choice);
		}
		catch(Exception e){}
	}
	
	public final void buildDateItems(){
		try{
			this.fromDate = new DateField(CarManager.getInstance().getManageResource().getString(122), DateField.DATE);
			this.toDate = new DateField(CarManager.getInstance().getManageResource().getString(123), DateField.DATE);
			// Both fields start at CarManager's current date, so pressing OK without changes gives
			// a one-day range.
			this.fromDate.setDate(CarManager.getInstance().getDataCorrente().getTime());
			this.toDate.setDate(CarManager.getInstance().getDataCorrente().getTime());
			this.append(this.fromDate);
			this.append(this.toDate);
			this.addCommand(this.okCommand);
			this.addCommand(this.backCommand);
		}
		catch(Exception e){}
	}
	
	public final void submit(){
		try{
			switch(this.mode){
				case 1:
					submitChoice();
				break;
				case 2:
					submitDates();
				break;
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Starts fresh criteria and discards the draft passed in. recordType is the one
	 * given at construction.
	 */
	public final void submitChoice(){
		try{
			draft = new ReportCriteria();
			draft.car = CarManager.getInstance().getMacchinaCorrente();
			draft.recordType = this.recordType;
			// Index 0 lists records for the current date alone. Start and end are separate
			// Calendar objects built from it, so they share no object.
			if(this.choice.getSelectedIndex() == 0){
				draft.useRange = false;
				Calendar tmp = Calendar.getInstance();
				tmp.setTime(CarManager.getInstance().getDataCorrente().getTime());
				draft.startDate = tmp;
				Calendar tmp1 = Calendar.getInstance();
				tmp1.setTime(CarManager.getInstance().getDataCorrente().getTime());
				draft.endDate = tmp1;
				DisplayStack displayMgr = CarManager.getInstance().getDisplayManager();
				displayMgr.navigateTo(new RecordListCanvas(draft));
			} else {
				// The dates stay unset here, and the mode 2 form fills them in.
				draft.useRange = true;
				DisplayStack displayMgr = CarManager.getInstance().getDisplayManager();
				displayMgr.navigateTo(new DateRangeForm(2, draft, this.recordType));
			}
		}
		catch(Exception e){}
	}
	
	public final void submitDates(){
		try{
			// An unset DateField returns null from getDate, which throws here and is swallowed, so
			// OK does nothing.
			long fromDateLong = this.fromDate.getDate().getTime();
			long toDateLong = this.toDate.getDate().getTime();
			// The range may be a single day. If from is after to, nothing happens and the form
			// stays open with no message.
			if(fromDateLong <= toDateLong){
				Calendar tmp = Calendar.getInstance();
				tmp.setTime(this.fromDate.getDate());
				draft.startDate = tmp;
				Calendar tmp1 = Calendar.getInstance();
				tmp1.setTime(this.toDate.getDate());
				draft.endDate = tmp1;
				DisplayStack displayMgr = CarManager.getInstance().getDisplayManager();
				displayMgr.navigateTo(new RecordListCanvas(draft));
			}
		}
		catch(Exception e){}
	}
	
	public final void commandAction(Command c, Displayable d){
		try{
			if(c == this.okCommand){
				this.submit();
			} else if(c == this.backCommand){
				DisplayStack displayMgr = CarManager.getInstance().getDisplayManager();
				displayMgr.goBack();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Selecting a choice entry submits at once, so mode 1 needs no OK press. Changes to the date
	 * fields wait for OK.
	 */
	public final void itemStateChanged(Item i){
		try{
			if(i == this.choice){
				this.submit();
			}
		}
		catch(Exception e){}
	}
}
