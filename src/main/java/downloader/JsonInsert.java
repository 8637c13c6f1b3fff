/*
 * Fetches a JSON array over HTTP on a background thread and turns its elements into database rows,
 * downloads or notifications. A caller sets the URL, the key field and a mode through the chained
 * setters, then calls Insert(). The mode is chosen by insert_sql and downloadable: "img" and
 * "stream" need downloadable true, "noti" needs it false. delete_sql, when given, empties the
 * table only after the array has parsed. Unless notification is true, the element count is added
 * to G.Parts, and each download started here (none carries a listener) raises G.Downloaded_Parts
 * when it finishes.
 */
package downloader;

import android.database.Cursor;

import ir.beldatro.mostazafin_tv.G;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonInsert {

    private URL url;
    /**
     * Kept on the object rather than the worker thread; it stays null when the connection or its
     * stream could not be opened.
     */
    private BufferedInputStream inputstream = null;
    private String delete_sql = "";
    private String insert_sql = "";
    private Boolean downloadable = false;
    private Boolean notification = false;
    /**
     * Name of the JSON field read from every element; in the download modes its value is the file
     * URL.
     */
    private String counter_key;

    public JsonInsert url(URL value) {
        url = value;
        return this;
    }

    public JsonInsert counter_key(String value) {
        counter_key = value;
        return this;
    }

    public JsonInsert delete_sql(String value) {
        delete_sql = value;
        return this;
    }

    public JsonInsert insert_sql(String value) {
        insert_sql = value;
        return this;
    }

    /**
     * true sends each element to the "img" or "stream" branch; false sends it to the "noti"
     * branch.
     */
    public JsonInsert downlodable(Boolean value) {
        downloadable = value;
        return this;
    }

    /**
     * true keeps this fetch's elements out of G.Parts.
     */
    public JsonInsert notification(Boolean value) {
        notification = value;
        return this;
    }

    /**
     * The URL is copied into finalUrl at call time, so calling url() again after Insert() does not
     * change this run; everything else happens on the started thread.
     */
    public JsonInsert Insert() {
        final URL finalUrl = url;
        Thread thread = new Thread(
                new Runnable() {

                    @Override
                    public void run() {

                        HttpURLConnection urlConnection = null;
                        JSONArray json_array = null;
                        JSONObject json_object;
                        int key_count = 0;
                        String url_file = "";
                        try {
                            if (finalUrl != null) {
                                urlConnection = (HttpURLConnection) finalUrl.openConnection();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (urlConnection != null) {
                                try {
                                    inputstream = new BufferedInputStream(urlConnection.getInputStream());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // no stream could be opened: nothing to read
                            if (inputstream == null) {
                                // Returning inside the try still runs the finally block, which
                                // disconnects.
                                return;
                            }


                            try {
                                json_array = new JSONArray(remove_back_slash(G.StreamToString(inputstream)));
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                            if (json_array != null) {
                                // key_count ends equal to the array length: the increment sits
                                // outside the try, so an element lacking counter_key is still
                                // counted, and its absence only prints a stack trace.
                                for (int array_i = 0; array_i < json_array.length(); array_i++) {
                                    try {
                                        json_array.getJSONObject(array_i).getString(counter_key);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    key_count++;
                                }
                                // Runs only once the array has parsed, so a failed fetch or a
                                // parse error leaves the old rows in place.
                                if (!delete_sql.equals("")) {
                                    G.database.execSQL(delete_sql);
                                }
                                if (!notification) {
                                    // Concurrent Insert threads serialise here on JsonInsert.class
                                    // before raising the shared total.
                                    synchronized (JsonInsert.class) {
                                        G.Parts = G.Parts + key_count;
                                    }
                                }
                                // A JSONException stops only the current element; the loop goes on
                                // with the next index.
                                for (int i = 0; i != key_count; i++) {
                                    url_file = "";
                                    try {
                                        json_object = json_array.getJSONObject(i);
                                        String json_string = json_object.getString(counter_key);
                                        if (downloadable) {
                                            if (json_string.contains(".")) {
                                                url_file = "file" + String.valueOf(i + 1) + "." + json_string.substring(json_string.lastIndexOf(".") + 1, json_string.length());
                                            }
                                            // Stores the local path with the element's image_url,
                                            // then downloads the counter_key URL to that same
                                            // path.
                                            if (insert_sql.equals("img")) {
                                                G.database.execSQL("INSERT INTO img (img_path,img_url) VALUES (?,?)",
                                                        new Object[]{
                                                                G.DIR_IMAGE + url_file,
                                                                json_object.getString("image_url")});
                                                new DownloadRequest()
                                                        .downloadPath(json_object.getString(counter_key))
                                                        .filepath(G.DIR_IMAGE + url_file)
                                                        .download();
                                            } else if (insert_sql.equals("stream")) {
                                                // Shadows the field; set only when this element's
                                                // stream_key equals the key that G.Set_notification
                                                // saved, so the finishing download posts the stored
                                                // notification and opens this HTML file.
                                                Boolean notification = false;
                                                if (G.current_noti_url.equals(json_object.getString("stream_key"))) {
                                                    G.show_noti_url = true;
                                                    G.current_noti_html = G.DIR_HTML + url_file;
                                                    notification = true;
                                                }
                                                G.database.execSQL("INSERT INTO stream (stream_key,stream_title,stream_html) VALUES (?,?,?)",
                                                        new Object[]{
                                                                json_object.getString("stream_key"),
                                                                json_object.getString("stream_title"),
                                                                G.DIR_HTML + url_file});
                                                new DownloadRequest()
                                                        .downloadPath(json_object.getString(counter_key))
                                                        .filepath(G.DIR_HTML + url_file)
                                                        .notification(notification)
                                                        .download();
                                            }
                                        } else {
                                            // Compares the element's noti_id text with each stored
                                            // id turned into a string: "7" matches row 7, but "07"
                                            // does not. Ids already stored are skipped, so
                                            // refetching never repeats a notification.
                                            if (insert_sql.equals("noti")) {
                                                String occurence = "false";
                                                Cursor noti_cursor = G.database.rawQuery("SELECT * FROM noti ", null);
                                                while (noti_cursor.moveToNext()) {
                                                    if (json_object.getString("noti_id").equals(String.valueOf(noti_cursor.getInt(noti_cursor.getColumnIndex("noti_id"))))) {
                                                        occurence = "true";
                                                        break;
                                                    }
                                                }
                                                noti_cursor.close();
                                                if (occurence.equals("false")) {
                                                    G.database.execSQL("INSERT INTO noti (noti_id,noti_title,noti_desc,noti_url) VALUES (?,?,?,?)",
                                                            new Object[]{
                                                                    Integer.parseInt(json_object.getString("noti_id")),
                                                                    json_object.getString("noti_title"),
                                                                    json_object.getString("noti_desc"),
                                                                    json_object.getString("noti_url")});
                                                    // Either posts at once for a link, or saves the
                                                    // notification and starts a stream refresh whose
                                                    // download posts it later.
                                                    G.Set_notification(
                                                            json_object.getString("noti_url"),
                                                            json_object.getString("noti_title"),
                                                            json_object.getString("noti_desc"),
                                                            Integer.parseInt(json_object.getString("noti_id"))
                                                    );
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }

                    }
                }
        );
        thread.start();

        return this;
    }

    /**
     * Removes every backslash, wherever it is in the text.
     */
    private String remove_back_slash(String string) {
        return string.replace("\\", "");
    }

}
