/*
 * String keys for bar sides and categories, used as intent extras and compared against them. SIDE
 * and CATEGORY are mutable statics that start empty; DragListView reads SIDE.
 */
package infamous.apps.appsbar;

public class BarSide {

	public final static String LEFT = "left";
	public final static String RIGHT = "right";
	public final static String BOTH = "both";
	public final static String APPS = "apps";
	public final static String TOOLS = "tools";
	public final static String SHORTCUTS = "shortcuts";
	public final static String ACTIONS = "actions";
	public final static String SETTINGS = "settings";
	public final static String ORDER = "order";
	public static String SIDE = "";
	public static String CATEGORY = "";

}
