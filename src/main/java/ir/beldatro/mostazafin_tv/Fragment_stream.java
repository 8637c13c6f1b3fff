/*
 * Builds the stream tab from two database tables. It refills the shared G.images and G.streams
 * lists from the img and stream tables. Each list gets an adapter only when it has rows, and that
 * adapter is stored in MainActivity. LL_text is shown only when there are streams. On the first
 * resume of each fragment instance, MainActivity is asked to repopulate both lists.
 */
package ir.beldatro.mostazafin_tv;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import recycleview.Image_Adapter;
import recycleview.Image_Struct;
import recycleview.Stream_Adapter;
import recycleview.Stream_Struct;

public class Fragment_stream extends Fragment {

    public static RecyclerView rv_image;
    public static RecyclerView rv_stream;
    public static LinearLayout LL_text;
    /**
     * Per instance, so each new fragment runs the repopulation in onResume once.
     */
    int counter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View View_stream = G.layoutInflater.inflate(R.layout.fragment_stream, null);
        LL_text = (LinearLayout) View_stream.findViewById(R.id.LL_text);
        rv_image = (RecyclerView) View_stream.findViewById(R.id.rv_image);
        rv_image.setLayoutManager(new LinearLayoutManager(G.currentActivity));
        // Cleared before refilling, so building the view again never duplicates entries.
        G.images.clear();
        Cursor images = G.database.rawQuery("SELECT * FROM img ", null);
        while (images.moveToNext()) {
            Image_Struct img = new Image_Struct();
            img.img_path = images.getString(images.getColumnIndex("img_path"));
            img.img_url = images.getString(images.getColumnIndex("img_url"));
            G.images.add(img);
        }
        images.close();

        // With no image rows no adapter is attached, and the image list shows nothing.
        if (!G.images.isEmpty()) {
            MainActivity.Image_Adapter = new Image_Adapter(G.images);
            rv_image.setAdapter(MainActivity.Image_Adapter);
            MainActivity.Image_Adapter.notifyDataSetChanged();
        }

        rv_stream = (RecyclerView) View_stream.findViewById(R.id.rv_stream);

        rv_stream.setLayoutManager(new LinearLayoutManager(G.currentActivity));
        G.streams.clear();
        Cursor streams = G.database.rawQuery("SELECT * FROM stream ", null);
        while (streams.moveToNext()) {
            Stream_Struct stream = new Stream_Struct();
            stream.stream_title = streams.getString(streams.getColumnIndex("stream_title"));
            stream.stream_key = streams.getString(streams.getColumnIndex("stream_key"));
            stream.stream_html = streams.getString(streams.getColumnIndex("stream_html"));
            G.streams.add(stream);
        }

        streams.close();
        // Both checks look at the rows just read, so LL_text is visible only when the stream table
        // gave at least one row.
        if (streams.getCount() == 0) {
            LL_text.setVisibility(View.INVISIBLE);
        } else {
            if (G.streams.isEmpty()) {
                LL_text.setVisibility(View.INVISIBLE);
            } else {
                LL_text.setVisibility(View.VISIBLE);
                MainActivity.Stream_Adapter = new Stream_Adapter(G.streams);
                rv_stream.setAdapter(MainActivity.Stream_Adapter);
                MainActivity.Stream_Adapter.notifyDataSetChanged();

            }
        }

        return View_stream;
    }

    @Override
    public void onResume() {
        // Runs on the first resume only; later resumes skip the repopulation.
        if (counter == 0) {
            MainActivity.populate_streams_FromDatabase();
            MainActivity.populate_images_FromDatabase();
            counter++;
        }
        super.onResume();
    }
}
