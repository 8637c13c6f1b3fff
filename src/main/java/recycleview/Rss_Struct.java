/*
 * Holds one RSS item: its title, the link opened on tap, and the escaped HTML description.
 */
package recycleview;

public class Rss_Struct {

    public String rss_title = "";
    public String rss_link = "";
    public String rss_description = "";

}
