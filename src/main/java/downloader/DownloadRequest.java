/*
 * Downloads one URL to one file on a background thread and reports through shared static state in
 * G when it ends. A caller sets the source, target path and options through the chained setters,
 * then calls download(), which returns at once while the new thread streams the response into the
 * file in DOWNLOAD_BUFFER_SIZE chunks. After the file is closed, percent becomes 100. The
 * listener, if set, is called next. A pending stream notification is posted if G.show_noti_url is
 * raised. When no listener was set, G.Downloaded_Parts is bumped through setCount. On an
 * IOException the stack trace is printed, and none of these steps run.
 */
package downloader;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import ir.beldatro.mostazafin_tv.DescActivity;
import ir.beldatro.mostazafin_tv.G;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {
    private OnProgressListener listener;
    /**
     * Running total of bytes written, raised by each read's length; ints overflow past about 2 GB.
     */
    private int downloadedSize;
    /**
     * Taken from getContentLength, which is -1 when the server sends no length; percent is never
     * derived from it.
     */
    private int totalSize;
    private String downloadPath;
    private String filepath;
    /**
     * Jumps straight from 0 to 100 once the file is closed; no values in between are ever
     * computed.
     */
    private int percent;
    /**
     * When true, the thread sleeps 100 ms after each chunk: a 1 MB body read in 8192-byte chunks
     * takes at least 128 reads, so at least 12.8 s.
     */
    private boolean simulate;
    private Boolean notification = false;

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * True only after a download ended without error; stays false while running and after a failed
     * one.
     */
    public Boolean IsFinished() {
        if (getPercent() == 100)
            return true;
        else
            return false;
    }

    /**
     * The fields are written on the new thread, so getters called right after this return still
     * see 0.
     */
    public DownloadRequest download() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                URL url;
                try {
                    url = new URL(downloadPath);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    totalSize = urlConnection.getContentLength();
                    File outputFile = new File(filepath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(filepath);
                    InputStream is = urlConnection.getInputStream();

                    byte[] buffer = new byte[G.DOWNLOAD_BUFFER_SIZE];
                    int len1 = 0;

                    // The loop stops at the first non-positive read, which is normally the -1 at
                    // end of stream.
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                        downloadedSize += len1;
                        if (simulate) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    fos.close();
                    percent = 100;

                    // The whole file is written: each refresh download is counted once, at its
                    // end, whatever its size and whether or not the server sent its length.
                    if (listener != null) {
                        listener.OnProgress();
                    }
                    // Does not check which file just finished: the first download to complete
                    // after the flag is raised posts the notification, and clearing the flag keeps
                    // later ones from posting it again.
                    if (G.show_noti_url) {

                        Intent desc_intent = new Intent(G.context, DescActivity.class);
                        desc_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        desc_intent.putExtra("stream_html", G.current_noti_html);
                        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an
                        // earlier identical pending intent; G.Set_notification uses request code 1
                        // for web links, so the two never overwrite each other.
                        G.pendingIntent = PendingIntent.getActivity(G.context, 0, desc_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        G.show_noti_url = false;
                        G.current_noti_url = "";
                        G.Do_notification(G.pendingIntent, G.noti_title, G.noti_desc, G.noti_id);
                    }
                    Log.i("notification", String.valueOf(notification));
                    // a feed picture, the one download with a listener, is no part of a refresh
                    if (listener == null) {
                        setCount();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return this;
    }

    public DownloadRequest listener(OnProgressListener value) {
        listener = value;
        return this;
    }

    public DownloadRequest downloadPath(String value) {
        downloadPath = value;
        return this;
    }

    public DownloadRequest filepath(String value) {
        filepath = value;
        return this;
    }

    public DownloadRequest notification(Boolean value) {
        notification = value;
        return this;
    }

    public DownloadRequest simulate(boolean value) {
        simulate = value;
        return this;
    }

    /**
     * Returns the value before the increment; synchronized static locks on DownloadRequest.class,
     * so concurrent download threads never lose increments to each other.
     */
    public static synchronized int setCount() {
        return G.Downloaded_Parts++;
    }

    /**
     * Called once, on the download thread, after the whole file is written, never per chunk.
     */
    public interface OnProgressListener {
        public void OnProgress();
    }

}
