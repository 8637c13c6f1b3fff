/*
 * Holds one stream: its key, its title text and its HTML, which are passed to the activities it
 * opens.
 */
package recycleview;

public class Stream_Struct {

    public String stream_key = "";
    public String stream_title = "";
    public String stream_html = "";

}
