/*
 * Caches the banner ImageView of an inflated row, so Image_Adapter can set its bitmap, height and
 * click listener without repeated lookups.
 */
package recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ir.beldatro.mostazafin_tv.R;

public class Image_ViewHolder  extends RecyclerView.ViewHolder {

    public ImageView img_baner;

    public Image_ViewHolder(View itemView) {
        super(itemView);

        img_baner = (ImageView) itemView.findViewById(R.id.img_baner);
    }
}
