/*
 * Caches the card and title views of an inflated stream row, so Stream_Adapter can set the title
 * and the card's click listener on each bind.
 */
package recycleview;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.beldatro.mostazafin_tv.R;

public class Stream_ViewHolder  extends RecyclerView.ViewHolder {

    public CardView cv;
    public TextView txt_title;

    public Stream_ViewHolder(View itemView) {
        super(itemView);

        cv = (CardView) itemView.findViewById(R.id.cv);
        txt_title = (TextView) itemView.findViewById(R.id.txt_title);

    }
}
