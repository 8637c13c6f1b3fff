/*
 * Holds one drawer entry: a title, defaulting to empty, and a drawable name.
 */
package navigation_drawer;

public class NavDrawerItem {

    public String title = "";
    public String drawable_name;

}
