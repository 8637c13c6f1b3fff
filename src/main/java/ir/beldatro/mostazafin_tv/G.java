/*
 * Application class that, at process start, fills the static state shared by activities, fragments
 * and download threads. It gets the context and system services and clears the cached folders
 * under external storage until the "learn" preference is true. It then recreates the folders and
 * opens the SQLite database, creating the four tables if absent. Its helpers check the network,
 * read a stream into a string, decode space-separated escape groups, and post notifications.
 * Set_notification posts a link notification at once; for any other value it saves the title, text
 * and id, then starts a stream refresh. The download matching that key later posts through
 * Do_notification.
 */
package ir.beldatro.mostazafin_tv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;

import downloader.JsonInsert;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import recycleview.Image_Struct;
import recycleview.Rss_Struct;
import recycleview.Stream_Struct;

public class G extends Application {

    /**
     * Size of each read chunk in DownloadRequest.
     */
    public static final int DOWNLOAD_BUFFER_SIZE = 8192;
    public static SQLiteDatabase database;
    public static NetworkInfo networkInfo;
    public static ConnectivityManager manager;
    public static LayoutInflater layoutInflater;
    public static Activity currentActivity;
    /**
     * Total of expected parts, raised by JsonInsert by each fetched array's length unless its
     * notification flag is set.
     */
    public static int Parts = 0;
    /**
     * Raised once per finished download that had no listener, through DownloadRequest.setCount.
     */
    public static int Downloaded_Parts = 0;
    public static Context N_context;
    /**
     * When true, Do_notification builds and posts with N_context instead of context.
     */
    public static Boolean on_N = false;
    public static SharedPreferences preferences;
    /**
     * Computed once, at class load. Every app folder sits under DIR_APP, and DIR_RSS sits inside
     * DIR_IMAGE.
     */
    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_APP = DIR_SDCARD + "/Android/data/ir.beldatro.mostazafin_tv";
    public static final String DIR_DATABASE = DIR_APP + "/DB/";
    public static final String DIR_IMAGE = DIR_APP + "/IMAGE/";
    public static final String DIR_RSS = DIR_APP + "/IMAGE/RSS/";
    public static final String DIR_HTML = DIR_APP + "/HTML/";
    public static ArrayList<Image_Struct> images = new ArrayList<>();
    public static ArrayList<Stream_Struct> streams = new ArrayList<>();
    public static ArrayList<Rss_Struct> rss = new ArrayList<>();
    public static BufferedInputStream in = null;
    public static Context context;
    public static Handler handler = new Handler();
    public static AlarmManager alarmManager;
    public static int total_hight = 0;
    public static PendingIntent pendingIntent;
    public static int noti_id;
    /**
     * Stream key awaited by a pending notification; JsonInsert compares each stream_key against
     * it.
     */
    public static String current_noti_url = "";
    public static Boolean show_noti_url = false;
    public static String current_noti_html = "";
    public static String noti_title = "";
    public static String noti_desc = "";
    /**
     * Only stream_url_available is read here: when false, Set_notification starts no stream
     * refresh.
     */
    public static Boolean stream_url_available = true;
    public static Boolean image_url_available = true;
    public static Boolean noti_url_available = true;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        G.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Until "learn" is true, every start wipes the database, HTML and image folders, so the
        // database opened below is created empty.
        Boolean learn = preferences.getBoolean("learn", false);
        if (!learn) {
            File database_folder = new File(DIR_DATABASE);
            File html_folder = new File(DIR_HTML);
            File image_folder = new File(DIR_IMAGE);
            File rss_folder = new File(DIR_RSS);
            if (database_folder.exists()) {
                delete_folder(database_folder);
                database_folder.mkdirs();
            }
            if (image_folder.exists()) {
                delete_folder(image_folder);
                image_folder.mkdirs();
            }
            if (html_folder.exists()) {
                delete_folder(html_folder);
                html_folder.mkdirs();
            }
            if (rss_folder.exists()) {
                delete_folder(rss_folder);
                rss_folder.mkdirs();
            }
        }
        // A .nomedia file tells the Android media scanner to skip the image folder; the parent is
        // made first because createNewFile throws an IOException when its folder is missing.
        File nomedia = new File(DIR_IMAGE + ".nomedia");
        if (!nomedia.exists()) {
            nomedia.getParentFile().mkdirs();
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // mkdirs does nothing for folders that already exist; it covers the first run, and RSS,
        // which the IMAGE wipe removes with its parent.
        new File(DIR_DATABASE).mkdirs();
        new File(DIR_HTML).mkdirs();
        new File(DIR_IMAGE).mkdirs();
        new File(DIR_RSS).mkdirs();
        G.database = SQLiteDatabase
                .openOrCreateDatabase(DIR_DATABASE + "database.sqlite", null);
        G.database.execSQL("CREATE  TABLE  IF NOT EXISTS stream (stream_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , stream_key TEXT, stream_title TEXT, stream_url TEXT, stream_html TEXT )");
        G.database.execSQL("CREATE  TABLE  IF NOT EXISTS img (img_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , img_path TEXT, img_url TEXT )");
        G.database.execSQL("CREATE  TABLE  IF NOT EXISTS rss (rss_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , rss_title TEXT, rss_link TEXT, rss_img TEXT, rss_description TEXT )");
        // The noti table has no key; duplicate ids are kept out only by the scan in JsonInsert.
        G.database.execSQL("CREATE  TABLE  IF NOT EXISTS noti (noti_id INTEGER, noti_title TEXT, noti_desc TEXT, noti_url TEXT )");
    }

    // File.delete removes only an empty folder: what it holds goes first
    private static void delete_folder(File folder) {
        // For a plain file listFiles returns null, which ends the recursion and lets the same
        // delete call remove the file.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                delete_folder(file);
            }
        }
        folder.delete();
    }

    /**
     * Reads the manager set in onCreate, so it must not run before the application has been
     * created; it also leaves the latest NetworkInfo in the static field.
     */
    public static boolean isNetworkAvailable() {
        networkInfo = manager.getActiveNetworkInfo();
        boolean ok = false;
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                ok = true;
            } else {
                ok = false;
            }
        } else {
            ok = false;
        }
        return ok;
    }


    /**
     * Reads until -1 and decodes with the platform default charset. On an IOException it returns
     * "", since the string is set only after the loop completes. The stream is not closed here.
     */
    public static String StreamToString(BufferedInputStream inputStream) {
        String strFileContents = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {

            byte[] contents = new byte[1024];

            int bytesRead = 0;
            while ((bytesRead = inputStream.read(contents)) != -1) {
                bytes.write(contents, 0, bytesRead);
            }
            strFileContents = bytes.toString();

            return strFileContents;

        } catch (IOException e) {

            e.printStackTrace();
        }
        return strFileContents;
    }

    // decodes space-separated groups of "\\uXXXX" escapes
    public static String unicode_to_string(String output) {

        int counter = 0;
        for (int i = 0; i < (output.length()); i++) {
            if ((output.substring(i, i + 1)).equals(" ")) {
                counter++;
            }
        }

        String Text = "";
        final String delimiter = " ";

        for (int char_counter = 0; char_counter <= counter; char_counter++) {
            String[] array = output.split(delimiter, -1)[char_counter].replace("\\", "").split("u");
            for (int i = 1; i < array.length; i++) {

                int UniChar = Integer.parseInt(array[i], 16);
                Text += (char) UniChar;
            }
            Text += " ";
        }
        return Text;
    }

    public static void Set_notification(String noti_url, String noti_title, String noti_desc, int noti_id) {
        if (noti_url.contains("http://")) {
            Intent tele_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(noti_url));
            tele_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(G.context, 1, tele_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Do_notification(pendingIntent, noti_title, noti_desc, noti_id);
        } else {
            G.current_noti_url = noti_url;
            G.noti_id = noti_id;
            if (stream_url_available) {
                new JsonInsert().url(MainActivity.stream_url)
                        .counter_key("stream_desc")
                        .delete_sql("DELETE FROM stream")
                        .insert_sql("stream")
                        .downlodable(true)
                        .Insert();
            }
            G.noti_desc = noti_desc;
            G.noti_title = noti_title;
        }
    }

    /**
     * Title and text pass through unicode_to_string. Posting again with the same id replaces the
     * earlier notification.
     */
    public static void Do_notification(PendingIntent pendingIntent, String title, String desc, int id) {
        if (!on_N) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(G.context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(G.unicode_to_string(title))
                    .setContentText(unicode_to_string(desc))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            NotificationManager mNotificationManager = (NotificationManager) G.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(G.N_context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(G.unicode_to_string(title))
                    .setContentText(unicode_to_string(desc))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            NotificationManager mNotificationManager = (NotificationManager) N_context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        }
    }

    /**
     * Defaults to true when the "notification" preference was never saved.
     */
    public static Boolean get_notification_state() {
        return preferences.getBoolean("notification", true);
    }
}
