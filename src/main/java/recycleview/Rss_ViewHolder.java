/*
 * Looks up a row's card, title, description, image and web views once, when the row is inflated,
 * so Rss_Adapter can fill and wire them on every bind. Rss_Adapter itself uses only the card, the
 * title and the image.
 */
package recycleview;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import ir.beldatro.mostazafin_tv.R;

public class Rss_ViewHolder  extends RecyclerView.ViewHolder {

    public CardView cv;
    public TextView txt_title;
    public TextView txt_desc;

    public ImageView img;
    public WebView wb;



    public Rss_ViewHolder(View itemView) {
        super(itemView);

        txt_title = (TextView) itemView.findViewById(R.id.txt_title);
        txt_desc = (TextView) itemView.findViewById(R.id.txt_desc);

        cv = (CardView) itemView.findViewById(R.id.cv);

        wb = (WebView) itemView.findViewById(R.id.wb);
        img = (ImageView) itemView.findViewById(R.id.img);
    }
}
