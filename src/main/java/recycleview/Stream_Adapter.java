/*
 * Lists streams by title in a RecyclerView, and tapping a card opens a small dialog offering play
 * and description. Both choices start an activity with the same two extras, stream_key and
 * stream_html, and differ only in the target, PlayActivity or DescActivity. Both dismiss the
 * dialog after starting their activity. Titles pass through G.unicode_to_string before they are
 * shown.
 */
package recycleview;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.beldatro.mostazafin_tv.DescActivity;
import ir.beldatro.mostazafin_tv.G;
import ir.beldatro.mostazafin_tv.PlayActivity;
import ir.beldatro.mostazafin_tv.R;

import java.util.ArrayList;

public class Stream_Adapter extends RecyclerView.Adapter<Stream_ViewHolder> {

    private ArrayList<Stream_Struct> Streams;

    public Stream_Adapter(ArrayList<Stream_Struct> Streams) {
        this.Streams = Streams;
    }

    @Override
    public Stream_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = G.layoutInflater.inflate(R.layout.adapter_stream, parent, false);
        return new Stream_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( Stream_ViewHolder holder, int position) {

        // Captured by the listeners below. Each bind replaces the card's listener, so a recycled
        // row always opens the item it currently shows.
        final Stream_Struct Stream_Struct = Streams.get(position);

        holder.txt_title.setText(G.unicode_to_string(Stream_Struct.stream_title));

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap, with G.currentActivity as its context.
                final Dialog dialog = new Dialog(G.currentActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_stream);

                TextView txt_play = (TextView) dialog.findViewById(R.id.txt_play);
                TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);


                txt_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(G.currentActivity, PlayActivity.class);
                        intent.putExtra("stream_key"  ,  Stream_Struct.stream_key);
                        intent.putExtra("stream_html" ,  Stream_Struct.stream_html);
                        G.currentActivity.startActivity(intent);
                        // Dismissed after the activity is started, so the dialog does not remain
                        // over the list when the user returns.
                        dialog.dismiss();

                    }
                });


                txt_desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(G.currentActivity, DescActivity.class);
                        intent.putExtra("stream_key" , Stream_Struct.stream_key);
                        intent.putExtra("stream_html" ,  Stream_Struct.stream_html);
                        G.currentActivity.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


    }

    @Override
    public int getItemCount() {

        return Streams.size();
    }
}
