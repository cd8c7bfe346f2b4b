/*
 * Holds one bar entry as four strings (category, independent name, display name, icon) with plain
 * accessors. Entries compare by display name, ignoring case, so lists of them can be sorted
 * alphabetically.
 */
package infamous.apps.appsbar;

public class App implements Comparable{

	private String category;
	private String independentName;
	private String name;
	private String icon;
	
	public App(String category, String independentName, String name, String icon){
		super();
		this.category = category;
		this.independentName = independentName;
		this.name = name;
		this.icon = icon;
	}
	
	public String getCategory(){
		return category;
	}
	
	public String getIndependentName(){
		return independentName;
	}
	
	public String getName(){
		return name;
	}
	
	public String getIcon(){
		return icon;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public void setIndependentName(String independentName){
		this.independentName = independentName;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setIcon(String icon){
		this.icon = icon;
	}
	
	@Override
	public int compareTo(Object another) {
		
		App an = (App)another;
		
		// A null name on either side, or a null argument, compares as equal (0) instead of
		// throwing; a non-App argument still fails the cast above.
		if( name != null && an != null && an.getName() != null){
		    return (name).compareToIgnoreCase(an.getName());
		} else {
		   return 0;
		}
		
	}
	
}
