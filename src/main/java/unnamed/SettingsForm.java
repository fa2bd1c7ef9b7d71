/*
 * Edits one group of settings on a single form, chosen by type: 1 is an SMTP account with login, 2
 * a security flag with password, and 3 the volume and distance units. The type picks the title,
 * the fields that buildFields creates and the save method OK calls, and the same ChoiceGroup and
 * TextField fields are reused with a different meaning for each type. A save reads the form,
 * changes the Settings object from CarManager, stores it with SettingsStore.updateSetting and
 * returns with goBack. A save that rejects the input does nothing, so the form stays open.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.braviNix.CarManager;

public final class SettingsForm extends Form implements CommandListener {
	
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Any value other than 1, 2 or 3 gives the same title as 3, an empty form, and an OK that does
	 * nothing.
	 */
	private int type;
	/**
	 * mainChoice holds the SMTP account, security or volume unit choice, and secondChoice holds
	 * the authentication or distance unit choice, depending on the type.
	 */
	private ChoiceGroup mainChoice;
	private ChoiceGroup secondChoice;
	/**
	 * mainText holds the email. firstText holds the SMTP address or the first password,
	 * secondaryText the SMTP username or the repeated password, and secondText the SMTP password.
	 */
	private TextField mainText;
	private TextField secondText;
	private TextField firstText;
	private TextField secondaryText;
	
	public SettingsForm(int type){
		// The title string is picked by type: 98 for 2, 50 for 1, and 102 for anything else.
		super((type == 2) ? CarManager.getInstance().getManageResource().getString(98) : (type == 1) ? CarManager.getInstance().getManageResource().getString(50) : CarManager.getInstance().getManageResource().getString(102));
		try{
			this.type = type;
			// Fields are built before the commands and the listener are attached. An exception
			// here is swallowed, which leaves a partly built form.
			this.buildFields();
			this.okCommand = new Command(CarManager.getInstance().getManageResource().getString(41), Command.OK, 1);
			this.cancelCommand = new Command(CarManager.getInstance().getManageResource().getString(42), Command.BACK, 2);
			this.addCommand(this.okCommand);
			this.addCommand(this.cancelCommand);
			this.setCommandListener(this);
		}
		catch(Exception e){}
	}
	
	private void buildFields(){
		try{
			switch(type){
				case 2:
					buildSecondFields();
				break;
				case 1:
					buildPrimaryFields();
				break;
				case 3:
					buildTypeFields();
				break;
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * A yes/no choice for `securityEnabled` and two masked fields of up to 8 characters, both
	 * prefilled with the stored `password`.
	 */
	private void buildSecondFields(){
		try{
			this.mainChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(103), Choice.EXCLUSIVE);
			// In every yes/no group on this form, index 0 means on and index 1 means off, which
			// matches the index 0 checks in the save methods.
			int choice = 0;
			if(CarManager.getInstance().getImpostazione().securityEnabled){
				choice = 0;
			} else {
				choice = 1;
			}
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(44), null);
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(45), null);
			this.mainChoice.setSelectedIndex(choice, true);
			this.append(this.mainChoice);
			// A null stored password shows as empty. A stored password longer than 8 characters
			// makes the TextField constructor throw, which leaves the form partly built.
			String val = (CarManager.getInstance().getImpostazione().password == null) ? "" : CarManager.getInstance().getImpostazione().password;
			this.firstText = new TextField(CarManager.getInstance().getManageResource().getString(104), val, 8, TextField.PASSWORD);
			this.append(this.firstText);
			this.secondaryText = new TextField(CarManager.getInstance().getManageResource().getString(105), val, 8, TextField.PASSWORD);
			this.append(this.secondaryText);
		}
		catch(Exception e){}
	}
	
	/**
	 * SMTP account choice, email (50 characters, email constraint), smtpAddress, SMTP
	 * authentication choice, smtpUsername, and smtpPassword (30 characters, masked).
	 */
	private void buildPrimaryFields(){
		try{
			this.mainChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(106), Choice.EXCLUSIVE);
			int choice = 0;
			if(CarManager.getInstance().getImpostazione().smtpEnabled){
				choice = 0;
			} else {
				choice = 1;
			}
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(44), null);
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(45), null);
			this.mainChoice.setSelectedIndex(choice, true);
			this.append(this.mainChoice);
			// Null stored strings show as empty fields here and in the fields below.
			String val = (CarManager.getInstance().getImpostazione().email == null) ? "" : CarManager.getInstance().getImpostazione().email;
			this.mainText = new TextField(CarManager.getInstance().getManageResource().getString(107), val, 50, TextField.EMAILADDR);
			this.append(this.mainText);
			String val1 = (CarManager.getInstance().getImpostazione().smtpAddress == null) ? "" : CarManager.getInstance().getImpostazione().smtpAddress;
			this.firstText = new TextField(CarManager.getInstance().getManageResource().getString(108), val1, 50, TextField.ANY);
			this.append(this.firstText);
			this.secondChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(109), Choice.EXCLUSIVE);
			int choice1 = 0;
			if(CarManager.getInstance().getImpostazione().smtpAuthentication){
				choice1 = 0;
			} else {
				choice1 = 1;
			}
			this.secondChoice.append(CarManager.getInstance().getManageResource().getString(44), null);
			this.secondChoice.append(CarManager.getInstance().getManageResource().getString(45), null);
			this.secondChoice.setSelectedIndex(choice1, true);
			this.append(this.secondChoice);
			String val2 = (CarManager.getInstance().getImpostazione().smtpUsername == null) ? "" : CarManager.getInstance().getImpostazione().smtpUsername;
			this.secondaryText = new TextField(CarManager.getInstance().getManageResource().getString(110), val2, 50, TextField.ANY);
			this.append(this.secondaryText);
			String val3 = (CarManager.getInstance().getImpostazione().smtpPassword == null) ? "" : CarManager.getInstance().getImpostazione().smtpPassword;
			this.secondText = new TextField(CarManager.getInstance().getManageResource().getString(118), val3, 30, TextField.PASSWORD);
			this.append(this.secondText);
		}
		catch(Exception e){}
	}
	
	private void buildTypeFields(){
		try{
			this.mainChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(111), Choice.EXCLUSIVE);
			int choice = 0;
			// A stored unit of 1 preselects index 0. Any other value, such as 0, preselects index
			// 1, which saveType then stores as 2.
			if(CarManager.getInstance().getImpostazione().volumeUnit == 1){
				choice = 0;
			} else {
				choice = 1;
			}
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(112), null);
			this.mainChoice.append(CarManager.getInstance().getManageResource().getString(113), null);
			this.mainChoice.setSelectedIndex(choice, true);
			this.append(this.mainChoice);
			this.secondChoice = new ChoiceGroup(CarManager.getInstance().getManageResource().getString(114), Choice.EXCLUSIVE);
			int choice1 = 0;
			if(CarManager.getInstance().getImpostazione().distanceUnit == 1){
				choice1 = 0;
			} else {
				choice1 = 1;
			}
			this.secondChoice.append(CarManager.getInstance().getManageResource().getString(115), null);
			this.secondChoice.append(CarManager.getInstance().getManageResource().getString(116), null);
			this.secondChoice.setSelectedIndex(choice1, true);
			this.append(this.secondChoice);
		}
		catch(Exception e){}
	}
	
	/**
	 * OK calls the save method for the type, and Back returns to the previous screen without
	 * storing anything.
	 */
	public final void commandAction(Command c, Displayable d){
		try{
			if(c == this.okCommand){
				switch(this.type){
					case 2:
						saveSecondary();
					break;
					case 1:
						savePrimary();
					break;
					case 3:
						saveType();
					break;
				}
			} else if(c == this.cancelCommand){
				CarManager.getInstance().getDisplayManager().goBack();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * With security on, both masked fields must be non-empty after trimming and equal, or nothing
	 * changes and the form stays open. Turning security off keeps the existing password.
	 */
	private void saveSecondary(){
		try{
			String val = "";
			String val1 = "";
			
			Settings impostazioni = CarManager.getInstance().getImpostazione();
			boolean save = false;
			// Both entries are trimmed first, so "abc " and "abc" count as equal and "abc" is
			// stored. "abc" and "abd" leave everything as it was and show no message.
			if(this.mainChoice.getSelectedIndex() == 0){
				val = this.firstText.getString().trim();
				val1 = this.secondaryText.getString().trim();
				if((val.length() > 0) && (val1.length() > 0) && (val.equals(val1))){
					impostazioni.password = val;
					impostazioni.securityEnabled = true;
					save = true;
				}
			} else {
				impostazioni.securityEnabled = false;
				save = true;
			}
			if(save){
				// The store is updated before CarManager gets the object. goBack runs only if both
				// steps finish, because an exception is swallowed and leaves the form open.
				SettingsStore.getInstance().updateSetting(impostazioni);
				CarManager.getInstance().setImpostazione(impostazioni);
				CarManager.getInstance().getDisplayManager().goBack();
			}
		}
		catch(Exception e){}	
	}
	
	/**
	 * The SMTP account on requires a non-empty email and smtpAddress. Authentication on also
	 * requires a non-empty smtpUsername and smtpPassword. The account off clears all four strings
	 * and both flags.
	 */
	private void savePrimary(){
		try{
			String val = "";
			String val1 = "";
			String val2 = "";
			String val3 = "";
			
			Settings impostazioni = CarManager.getInstance().getImpostazione();
			boolean save = false;
			// Example: with the account on, email and SMTP address filled, and authentication off,
			// the username and password are cleared, smtpEnabled is set and both trimmed strings
			// are stored.
			if(this.mainChoice.getSelectedIndex() == 0){
				val = this.mainText.getString().trim();
				val1 = this.firstText.getString().trim();
				// Every assignment comes after the checks, so a rejected entry leaves the live
				// settings untouched.
				if((val.length() > 0) && (val1.length() > 0)){
					if(this.secondChoice.getSelectedIndex() == 0){
						
						val2 = this.secondaryText.getString().trim();
						val3 = this.secondText.getString().trim();
						// A blank username or password with authentication on leaves save false,
						// so nothing is stored and the form stays open.
						if((val2.length() > 0) && (val3.length() > 0)){
							impostazioni.smtpAuthentication = true;
							impostazioni.smtpUsername = val2;
							impostazioni.smtpPassword = val3;
							save = true;
						} 
					} else {
						impostazioni.smtpAuthentication = false;
						impostazioni.smtpUsername = "";
						impostazioni.smtpPassword = "";
						save = true;
					}
					if(save){
						impostazioni.smtpEnabled = true;
						impostazioni.email = val;
						impostazioni.smtpAddress = val1;
					}
				}
			} else {
				// Choosing no account clears every SMTP field without reading the text fields, so
				// whatever was typed there is dropped.
				impostazioni.smtpEnabled = false;
				impostazioni.email = "";
				impostazioni.smtpAddress = "";
				impostazioni.smtpAuthentication = false;
				impostazioni.smtpUsername = "";
				impostazioni.smtpPassword = "";
				save = true;
			}
			if(save){
				// Here CarManager gets the object before the store is updated, the reverse of the
				// order in saveSecondary, and goBack follows both.
				CarManager.getInstance().setImpostazione(impostazioni);
				SettingsStore.getInstance().updateSetting(impostazioni);
				CarManager.getInstance().getDisplayManager().goBack();
			}
		}
		catch(Exception e){}	
	}
	
	/**
	 * Has no validation, so every pair of selections is saved and the form returns to the previous
	 * screen.
	 */
	private void saveType(){
		try{
			int volumeUnit = 0;
			int distanceUnit = 0;
			Settings impostazioni = CarManager.getInstance().getImpostazione();
			
			// Index 0 stores 1 and index 1 stores 2, the inverse of buildTypeFields. Picking the
			// second option in both groups gives volumeUnit 2 and distanceUnit 2.
			volumeUnit = ((this.mainChoice.getSelectedIndex() == 0) ? 1 : 2);
			distanceUnit = ((this.secondChoice.getSelectedIndex() == 0) ? 1 : 2);
			
			impostazioni.volumeUnit = volumeUnit;
			impostazioni.distanceUnit = distanceUnit;
			
			CarManager.getInstance().setImpostazione(impostazioni);
			SettingsStore.getInstance().updateSetting(impostazioni);
			CarManager.getInstance().getDisplayManager().goBack();
			
		}
		catch(Exception e){}	
	}
}
