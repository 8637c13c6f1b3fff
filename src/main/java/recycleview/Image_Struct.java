/*
 * Holds one banner: the local image file path and the link opened on tap.
 */
package recycleview;

public class Image_Struct {

    public  String img_path = "";
    public  String img_url  = "";

}
