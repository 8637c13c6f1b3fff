/*
 * Main screen with a drawer, a two-tab pager holding an rss tab and a stream tab, and a refresh
 * button. get_data resets the shared part counters, starts the rss read, the stream and image
 * JsonInsert loads and the notification load, and shows a progress dialog. download_img also
 * starts a waiting thread that polls once a second until G.Downloaded_Parts reaches a nonzero
 * G.Parts and rss_isloading is false. It then dismisses the dialog and rebuilds the stream, image
 * and rss lists from the database on the UI thread. Many fields are static so that other classes
 * and the worker threads reach the URLs, adapters and display.
 */
package ir.beldatro.mostazafin_tv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;

import downloader.JsonInsert;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import navigation_drawer.FragmentDrawer;

import recycleview.Image_Adapter;
import recycleview.Image_Struct;
import recycleview.Rss_Adapter;
import recycleview.Rss_Struct;
import recycleview.Stream_Adapter;
import recycleview.Stream_Struct;

import rss.RssParser;

@SuppressWarnings("ALL")
public class MainActivity extends ToolbarActivity {
    /**
     * Recreated by each get_data call; the waiting thread dismisses whichever dialog this field
     * holds when it finishes.
     */
    public static ProgressDialog dialog;
    /**
     * Set in onCreate; width and height read it, so they need onCreate to have run first.
     */
    public static Display display;
    public static Stream_Adapter Stream_Adapter;
    public static Image_Adapter Image_Adapter;
    /**
     * Each stays null when its string doesn't parse, and onCreate then sets the matching G flag
     * false so that loader is skipped.
     */
    public static URL image_url, stream_url, notification_url;
    public static Rss_Adapter Rss_Adapter;
    public static String rss_url;
    public static String PACKAGE_NAME;
    /**
     * Shared by the rss thread and the waiting thread in download_img; true while a feed load is
     * in progress.
     */
    public static Boolean rss_isloading = true;
    Thread thread_wait;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PACKAGE_NAME = getApplicationContext().getPackageName();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_action_android);
        setSupportActionBar(toolbar);

        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 is the stream fragment, the second one added in setupViewPager, so the screen
        // opens on the stream tab.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null)
            tab.select();

        display = getWindowManager().getDefaultDisplay();

        rss_url = getString(R.string.get_rss);

        try {
            image_url = new URL(getString(R.string.get_img));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            G.image_url_available = false;
        }

        try {
            stream_url = new URL(getString(R.string.get_key));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            G.stream_url_available = false;
        }

        try {
            notification_url = new URL(G.context.getString(R.string.get_notification));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            G.noti_url_available = false;
        }

        // The URLs are parsed above before this first load, because get_data hands them to the
        // loaders.
        get_data();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press repeats the whole load with fresh counters and a new dialog.
                get_data();
            }
        });
    }

    public void get_data() {
        // Counters go back to zero so the waiting thread can't finish on counts from an earlier
        // load, and G.Parts == 0 keeps it waiting until the loaders report their parts.
        G.Parts = 0;
        G.Downloaded_Parts = 0;
        G.total_hight = 0;

        dialog = new ProgressDialog(this);
        if (G.isNetworkAvailable()) {
            // read_rss is called before download_img, so rss_isloading is already true when the
            // waiting thread first checks it.
            read_rss(rss_url);

            read_stream(stream_url);

            download_img(image_url);

            read_notification(notification_url);

            // Online, the dialog can't be cancelled with back; only its button or the waiting
            // thread closes it.
            dialog.setCancelable(false);
            dialog.setMessage(" درحال بررسی محتوای جدید لطفا صبر کنید ...");
            dialog.setButton("لغو بررسی", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            // Offline, no loader and no waiting thread start, so this cancelable dialog is the
            // only result of the refresh.
            dialog.setCancelable(true);
            dialog.setMessage("دسترسی به اینترنت ممکن نیست.");
            dialog.setButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Passes the stream URL to a JsonInsert set up for the stream table with downloads enabled;
     * skipped when G.stream_url_available is false, which onCreate sets for a malformed URL.
     */
    public static void read_stream(URL url) {
        if (G.stream_url_available)
            new JsonInsert().url(url).
                    counter_key("stream_desc").
                    delete_sql("DELETE FROM stream").
                    insert_sql("stream").
                    downlodable(true).
                    Insert();
    }

    /**
     * Polls once a second until the parser returns at least one item, then replaces every rss row.
     * rss_img is always stored as NULL. A feed that fails or holds no item leaves the rows as they
     * are and ends the load.
     */
    public static void read_rss(final String url) {
        // set before the wait thread starts, so that it waits for this load too
        rss_isloading = true;
        // The parser is polled on its own thread, so the one-second sleeps never block the caller.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        RssParser rss = new RssParser(url);
                        // The loop is left either when items appear, which ends the while, or when
                        // the parser reports finished with none, which returns early.
                        while (rss.getItems().size() == 0) {
                            rss_isloading = true;
                            if (rss.isFinished() && rss.getItems().size() == 0) {
                                rss_isloading = false;
                                return;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        G.database.execSQL("DELETE FROM rss");
                        for (int i = 0; i < rss.getItems().size(); i++) {
                            // Values are passed as bind arguments, so quotes inside a title, link
                            // or description don't break the statement.
                            G.database.execSQL("" +
                                    "INSERT INTO rss (rss_title,rss_link,rss_description,rss_img) " +
                                    "VALUES " +
                                    "(?,?,?,NULL)",
                                    new Object[]{
                                            rss.getItem(i).title,
                                            rss.getItem(i).link,
                                            rss.getItem(i).description});
                        }
                        rss_isloading = false;
                    }
                }).start();
    }

    /**
     * Runs only when G reports notifications enabled and the notification URL parsed; the
     * JsonInsert targets the noti table with downloads off and notification handling on.
     */
    public static void read_notification(URL url) {
        if (G.get_notification_state() && G.noti_url_available)
            new JsonInsert().
                    url(url).
                    counter_key("noti_id").
                    delete_sql("").
                    insert_sql("noti").
                    downlodable(false).
                    notification(true).
                    Insert();
    }


    /**
     * Despite its name, this also starts the thread that ends the whole refresh, so get_data calls
     * it once per load.
     */
    public void download_img(URL url) {
        // Waits until every part is downloaded and the rss is loaded, then refreshes the lists
        thread_wait = new Thread(new Runnable() {
            @Override
            public void run() {
                // For example, with G.Parts 3 and G.Downloaded_Parts 2 it keeps sleeping; at 3 of
                // 3 with rss_isloading false it leaves the loop.
                while (G.Parts == 0 || G.Downloaded_Parts != G.Parts || rss_isloading) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // dismiss is called from this worker thread, while the list rebuilds go through
                // runOnUiThread because they change the fragments' views.
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populate_streams_FromDatabase();
                        populate_images_FromDatabase();
                        populate_rss_FromDatabase();
                    }
                });
            }
        });
        thread_wait.start();
        // When the image directory exists, delete and mkdirs are called on it before the new image
        // load starts.
        File file = new File(G.DIR_IMAGE);
        if (file.exists()) {
            file.delete();
            file.mkdirs();
        }
        if (G.image_url_available)
            new JsonInsert().
                    url(url).
                    counter_key("image_address").
                    delete_sql("DELETE FROM img").
                    insert_sql("img").
                    downlodable(true).
                    Insert();
    }

    /**
     * Display width in pixels from getSize; display must have been set by onCreate.
     */
    public static int width() {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int height() {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Rebuilds G.streams from every stream row and installs a new adapter on Fragment_stream's
     * list; it reads that fragment's static views, so these must be set before it runs.
     */
    public static void populate_streams_FromDatabase() {
        G.streams.clear();
        Cursor cursor = G.database.rawQuery("SELECT * FROM stream ", null);
        while (cursor.moveToNext()) {
            Stream_Struct stream = new Stream_Struct();
            stream.stream_title = cursor.getString(cursor.getColumnIndex("stream_title"));
            stream.stream_key = cursor.getString(cursor.getColumnIndex("stream_key"));
            stream.stream_html = cursor.getString(cursor.getColumnIndex("stream_html"));
            G.streams.add(stream);
        }
        cursor.close();
        // Taken together, these branches leave LL_text visible only when at least one stream was
        // read.
        if (cursor.getCount() == 0) {
            Fragment_stream.LL_text.setVisibility(View.INVISIBLE);
        } else {
            if (G.streams.isEmpty())
                Fragment_stream.LL_text.setVisibility(View.INVISIBLE);
            else
                Fragment_stream.LL_text.setVisibility(View.VISIBLE);
        }


        Stream_Adapter = new Stream_Adapter(G.streams);
        Fragment_stream.rv_stream.setAdapter(Stream_Adapter);
        Stream_Adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds G.images from every img row; with no rows, no new adapter is set on rv_image.
     */
    public static void populate_images_FromDatabase() {
        G.images.clear();
        Cursor cursor = G.database.rawQuery("SELECT * FROM img ", null);
        while (cursor.moveToNext()) {
            Image_Struct img = new Image_Struct();
            img.img_path = cursor.getString(cursor.getColumnIndex("img_path"));
            img.img_url = cursor.getString(cursor.getColumnIndex("img_url"));
            G.images.add(img);
        }
        cursor.close();
        if (!G.images.isEmpty()) {
            Image_Adapter = new Image_Adapter(G.images);
            Fragment_stream.rv_image.setAdapter(Image_Adapter);
            Image_Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the image list, the rss adapter is replaced even when no rows are read.
     */
    public static void populate_rss_FromDatabase() {
        G.rss.clear();
        Cursor cursor = G.database.rawQuery("SELECT * FROM rss ", null);
        while (cursor.moveToNext()) {
            Rss_Struct rss = new Rss_Struct();
            rss.rss_title = cursor.getString(cursor.getColumnIndex("rss_title"));
            rss.rss_link = cursor.getString(cursor.getColumnIndex("rss_link"));
            rss.rss_description = cursor.getString(cursor.getColumnIndex("rss_description"));
            G.rss.add(rss);
        }
        cursor.close();

        Rss_Adapter = new Rss_Adapter(G.rss);
        Fragment_rss.rv_rss.setAdapter(Rss_Adapter);
        Rss_Adapter.notifyDataSetChanged();
    }


    /**
     * Fragment order fixes the tab indices, rss at 0 and streams at 1, which the tab selection in
     * onCreate relies on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Fragment_rss(), "تازه های سایت");
        adapter.addFragment(new Fragment_stream(), "پخش آنلاین");

        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles live in two lists that addFragment grows together, so index i of each
     * belongs to the same page; getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
