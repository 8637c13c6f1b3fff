/*
 * Binds banner images, each read from a local file path, into a RecyclerView and opens a banner's
 * img_url with ACTION_VIEW when it is tapped. Each row is sized to the width from
 * MainActivity.width(). Each bind adds the row's height to G.total_hight and then resizes
 * Fragment_stream.rv_image from that running total, so the order of binds and that shared total
 * together decide how tall the list becomes.
 */
package recycleview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ir.beldatro.mostazafin_tv.Fragment_stream;
import ir.beldatro.mostazafin_tv.G;
import ir.beldatro.mostazafin_tv.MainActivity;
import ir.beldatro.mostazafin_tv.R;

import java.util.ArrayList;

public class Image_Adapter extends RecyclerView.Adapter<Image_ViewHolder> {

    private ArrayList<Image_Struct> Images;

    public Image_Adapter(ArrayList<Image_Struct> Images) {
        this.Images = Images;
    }

    @Override
    public Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = G.layoutInflater.inflate(R.layout.adapter_image, parent, false);
        return new Image_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Image_ViewHolder holder, int position) {

        final Image_Struct Image_Struct = Images.get(position);

        // The bitmap is decoded for display, while the drawable below is built from the same path
        // only to read its intrinsic size.
        Bitmap img_bitmap = BitmapFactory.decodeFile(Image_Struct.img_path);

        Drawable drawable = new BitmapDrawable(G.currentActivity.getResources(), Image_Struct.img_path);
        final int image_h = drawable.getIntrinsicHeight();
        int image_w = drawable.getIntrinsicWidth();

        holder.img_baner.setImageBitmap(img_bitmap);
        holder.img_baner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Image_Struct.img_url));
                G.currentActivity.startActivity(intent);

            }
        });

        // scale the banner to the screen width while keeping its aspect ratio
        int new_height  =  (int)( image_h * ((float)MainActivity.width() / image_w) );
        // The float division keeps the ratio before truncation: a 600x300 image on a
        // 1080-pixel-wide screen gives 300 * 1.8 = 540 pixels.
        G.total_hight += new_height;


        holder.img_baner.getLayoutParams().height = new_height ;
        holder.img_baner.requestLayout();


        // the list wraps its content until the banners exceed a part of the screen height
        int recycleview_height = Fragment_stream.rv_image.getLayoutParams().height;

        // With a 1920-pixel screen height the cap is (int)(1920 / 2.3) = 834. Totals up to 834 let
        // the list wrap its rows, and larger totals fix it at 834 so that it scrolls.
        if(G.total_hight <= (int)(MainActivity.height() / 2.3)  ) {

            recycleview_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else if(G.total_hight > (int)(MainActivity.height() / 2.3)  ){

            recycleview_height = (int)(MainActivity.height() / 2.3);
        }


        // The list's own layout params are changed from inside the adapter, so a new layout pass
        // is requested after every bind.
        Fragment_stream.rv_image.getLayoutParams().height = recycleview_height ;
        Fragment_stream.rv_image.requestLayout();
        Fragment_stream.rv_image.invalidate();
    }

    @Override
    public int getItemCount() {

        return Images.size();
    }
}
