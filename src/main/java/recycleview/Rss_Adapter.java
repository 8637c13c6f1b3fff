/*
 * Shows RSS items in a RecyclerView, giving each row its title and a picture whose address is cut
 * out of the item's escaped HTML description. The picture is cached under G.DIR_RSS by its file
 * name. A cached file is shown at once and its path is written to the rss table. Otherwise, when
 * G.isNetworkAvailable() is true, a DownloadRequest fetches the picture and it is painted in when
 * progress is reported. Tapping the picture opens it in a full-width dialog, and tapping the card
 * opens the item's link.
 */
package recycleview;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import downloader.DownloadRequest;

import ir.beldatro.mostazafin_tv.G;
import ir.beldatro.mostazafin_tv.MainActivity;
import ir.beldatro.mostazafin_tv.R;

import java.io.File;
import java.util.ArrayList;

public class Rss_Adapter extends RecyclerView.Adapter<Rss_ViewHolder> {

    private ArrayList<Rss_Struct> Rss;

    public Rss_Adapter(ArrayList<Rss_Struct> Rss) {
        this.Rss = Rss;
    }

    @Override
    public Rss_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = G.layoutInflater.inflate(R.layout.adapter_rss, parent, false);
        return new Rss_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final Rss_ViewHolder holder, int position) {

        final Rss_Struct Rss_Struct = Rss.get(position);

        holder.txt_title.setText(Rss_Struct.rss_title);

        final String description = Rss_Struct.rss_description.replace("&lt;", "<").replace("&gt;", ">");

        final File file  = new File(G.DIR_RSS + get_filename(get_img_url(description)));
        // The tag records which file this row now expects. A holder is reused for other positions,
        // so a picture that arrives later is painted only if the tag still matches.
        holder.img.setTag(file);

        if  (file.isFile()){

            holder.img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

            // Stores the cached file's path in rss_img for the row whose description matches. The
            // bound parameters keep quotes in the description from breaking the SQL.
            G.database.execSQL("UPDATE rss SET rss_img=? WHERE rss_description=?",
                    new Object[]{file.getAbsolutePath(), Rss_Struct.rss_description});

        }
        else {

            if(G.isNetworkAvailable()) {

                // Clears the picture left over from the item this recycled holder showed before.
                holder.img.setImageBitmap(null);

                DownloadRequest.OnProgressListener listener = new DownloadRequest.OnProgressListener() {
                    @Override
                    public void OnProgress() {

                        // The progress callback may come from a download thread, so decoding and
                        // setting the bitmap are posted to the UI thread.
                        G.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (file.equals(holder.img.getTag()))
                                    holder.img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

                            }
                        });
                    }
                };

                new DownloadRequest()
                        .downloadPath(get_img_url(description))
                        .filepath(file.getAbsolutePath())
                        .listener(listener)
                        .download();

            }
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The file is looked up again at click time, so a picture whose download finished
                // after binding still opens. If there is no file yet, the tap does nothing.
                File file = new File(G.DIR_RSS + get_filename(get_img_url(description)));

                if(file.isFile()){


                    Dialog  rss_dialog = new Dialog(G.currentActivity);
                    rss_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    rss_dialog.setContentView(R.layout.dialog_rss);


                    Drawable drawable = new BitmapDrawable(G.currentActivity.getResources(), file.getAbsolutePath());
                    int image_h  = drawable.getIntrinsicHeight();
                    int image_w  = drawable.getIntrinsicWidth();
                    // This uses the same width scaling as the rows: a 400x200 picture on a
                    // 1080-pixel-wide screen is shown 540 pixels tall.
                    int new_height  =  (int)( image_h * ((float)MainActivity.width() / image_w) );

                    ImageView rss_img = (ImageView) rss_dialog.findViewById(R.id.rss_img);
                    rss_img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    rss_img.getLayoutParams().height = new_height ;
                    rss_img.requestLayout();

                    rss_dialog.show();

                }

            }
        });


        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent browser_Intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Rss_Struct.rss_link));

                G.currentActivity.startActivity(browser_Intent);
            }
        });

    }


    // takes the value of the img tag's src attribute, expecting it to be followed by alt
    public  String get_img_url(String html){

        int start = html.indexOf("src") + 5;
        int end   = html.indexOf("alt") - 2;
        // no src followed by alt: no picture
        if (start < 5 || end < start)
            return "";

        return html.substring(start, end);

    }


    public String  get_filename(String  url){

        return url.substring( url.lastIndexOf('/')+1 );

    }

    @Override
    public int getItemCount() {

        return Rss.size();
    }
}
