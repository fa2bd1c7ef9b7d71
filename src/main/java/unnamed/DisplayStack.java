/*
 * Keeps a history of screens on a Stack. navigateTo pushes the current screen before showing the
 * next one, and goBack pops and shows it.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplayStack extends Stack {
	
	private Display display;

	public DisplayStack(Display display, Displayable screen){
		super();
		try{
			this.display = display;
			display.setCurrent(screen);
		}
		catch(Exception e){}
	}
	
	public final void navigateTo(Displayable nextScreen){
		try{
			this.push(display.getCurrent());
			display.setCurrent(nextScreen);
		}
		catch(Exception e){}
	}
	
	/**
	 * On an empty stack pop throws, which is swallowed and leaves the screen unchanged.
	 */
	public final void goBack(){
		try{
			display.setCurrent((Displayable)this.pop());
		}
		catch(Exception e){}
	}
	
	public final Displayable popDisplayable(){
		Displayable screenToView = null;
		try{
			screenToView = (Displayable)this.pop();
		}
		catch(Exception e){
			screenToView = null;
		}
		return screenToView;
	}		
}
