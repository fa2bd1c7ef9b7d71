/*
 * Shows one car's manufacturer, model, creation date and odometer as list items, followed by one
 * more item, and saves the car. Choosing one of the first four items opens an ExpenseForm for the
 * car with mode 1 to 4. Choosing the last item or the Save command calls save, and Back returns to
 * the previous screen. save inserts a new car or updates an existing one, then pops this screen
 * and shows a new CarListScreen.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.CarManager;

public final class CarSummaryList extends List implements CommandListener {

	/**
	 * These hold the indices append returned, 0 to 4 in append order; commandAction matches the
	 * selected index against them.
	 */
	private int plateIndex;
	private int makeIndex;
	private int dateIndex;
	private int mileageIndex;
	private int deleteIndex;
	private Car car;
	private Command backCommand;
	private Command saveCommand;
	
	// -------------------------------------------------------------------------
	// Costruttore
	// -------------------------------------------------------------------------
	public CarSummaryList(Car car) {
		// The list title is the car's model; IMPLICIT makes a selection deliver SELECT_COMMAND to
		// commandAction.
		super(car.model, List.IMPLICIT);
		
		// A failure while building leaves a partly filled list, possibly without commands or
		// listener, and is not reported.
		try {
			this.car = car;
			CarManager.getInstance().setIsMainChain(false);
			
			String manufacturer = car.manufacturer;
			String model = car.model;
			// Creation time is shown in the user's chosen date format.
			String date = DateFormatter.formatDate(new Date(car.createdAt), CarManager.getInstance().getImpostazione().italianDateFormat);
			String mileage = Long.toString(car.odometer);
			
            this.plateIndex = 
            	super.append(CarManager.getInstance().getManageResource().getString(36) + manufacturer, null);
        	
            
            this.makeIndex = 
            	super.append(CarManager.getInstance().getManageResource().getString(37) + model, null);
            
            this.dateIndex = 
            	super.append(CarManager.getInstance().getManageResource().getString(38) + date, null);
            
            this.mileageIndex = 
            	super.append(CarManager.getInstance().getManageResource().getString(39) + mileage, null);

            this.deleteIndex = 
            	super.append(CarManager.getInstance().getManageResource().getString(40), null);
        
            
            // Preselecting the last item means an immediate select saves the car.
            super.setSelectedIndex(this.deleteIndex, true);
			
			this.saveCommand = new Command(
					CarManager.getInstance().getManageResource().getString(41), //Save
                    Command.OK, 1);

			this.backCommand = new Command(
			//   Back
					CarManager.getInstance().getManageResource().getString(42),  
                    Command.BACK, 2);
            

            super.addCommand(this.saveCommand);
            super.addCommand(this.backCommand);
            super.setCommandListener(this);
			
		} catch (Exception e) {
			
		}
	}
	
	// -------------------------------------------------------------------------
	// Gestione degli eventi lanciati dal menu
	// @Overridden
	// -------------------------------------------------------------------------
	public final void commandAction(Command c, Displayable d) {
		try {
			// Each item index maps to one action, in the same order the items were appended.
			if (c == List.SELECT_COMMAND) {
				if (this.plateIndex == super.getSelectedIndex()) {
					CarManager.getInstance().getDisplayManager().navigateTo(new ExpenseForm(this.car, 1));
				} else if (this.makeIndex == super.getSelectedIndex()) {
					CarManager.getInstance().getDisplayManager().navigateTo(new ExpenseForm(this.car, 2));
				} else if (this.dateIndex == super.getSelectedIndex()) {
					CarManager.getInstance().getDisplayManager().navigateTo(new ExpenseForm(this.car, 3));
				} else if (this.mileageIndex == super.getSelectedIndex()) {
					CarManager.getInstance().getDisplayManager().navigateTo(new ExpenseForm(this.car, 4));
				} else if (this.deleteIndex == super.getSelectedIndex()) {
					this.save();
				}
			} else if (c == this.backCommand) {
				CarManager.getInstance().getDisplayManager().goBack();
			} else if (c == this.saveCommand) {
				this.save();
			}
			
		} catch (Exception e) {
			
		}
	}
    
	// -------------------------------------------------------------------------
	// Salva la macchina
	// -------------------------------------------------------------------------
    public final void save() {
    	try {
    		// An id of -1 marks a car not yet stored.
    		if (car.id == -1) {
        		// mileage is set from odometer in both branches before storing.
        		car.mileage = car.odometer;
        		CarRecordStore cars;
    			// The id CarStore assigns names the new car's stores, which are opened here;
    			// opening its CarRecordStore creates the fuel store.
    			int newId = CarStore.getInstance().addCar(car);
    			
    			// Crea gli store della nuova macchina
    			(cars = CarRecordStore.forCar(newId)).open();
    			
    			TripLoader.getInstance(newId).open();
    			ExpenseStore.forCar(newId).open();
    		} else {
        		car.mileage = car.odometer;
    			CarStore.getInstance().updateCar(this.car);
    		}
    		
            // The car list is built anew, so it reflects the car just saved.
            CarManager.getInstance().getDisplayManager().pop();
            CarManager.getInstance().display(new CarListScreen());
    	} catch (Exception e) {
    		// On failure this screen stays shown and only the message is printed.
    		System.err.println("ListRiepilogoMacchina.salvaMacchina(): " + e.getMessage());
    	}
    }
}
