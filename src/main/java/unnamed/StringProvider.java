/*
 * Returns display text for a numeric id from one TextResources instance it creates.
 */
package unnamed;

public final class StringProvider {
	
	private TextResources resources;
	
	public StringProvider(){
		resources = new TextResources();
	}
	
	public final String getString(int resourceId){
		return resources.getText(resourceId);
	}
}
