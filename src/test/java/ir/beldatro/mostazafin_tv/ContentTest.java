/*
 * Runs the app's download jobs end to end under Robolectric, against a ContentServer bound to the
 * address in R.string.get_key. Each test resets the static state the app keeps between runs, then
 * opens MainActivity with no network, so nothing downloads on its own. It then starts a refresh
 * from the floating button, or sends a connectivity broadcast. Downloads run on real threads, so
 * waitFor alternates real sleeps with advancing the main looper until a condition holds. The
 * checks cover the rss, img, stream and noti tables, downloaded bytes against stubs/content, the
 * recycler views' rows, started intents and posted notifications.
 */
package ir.beldatro.mostazafin_tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs that read the content server: refresh, the streams and RSS tabs, and notifications,
 * against stubs/content served from this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read once at construction, while the default network is active, so that openOffline can put
     * it back after switching the network off.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so request counts start at zero; it listens on the host and
        // port of the URL the app reads from.
        server = new ContentServer(app.getString(R.string.get_key));
        // Robolectric keeps the app's static fields from test to test: start as a new process does.
        G.on_N = false;
        MainActivity.stream_url = null;
        // An empty noti table makes every notification id count as new, which assertNotified
        // relies on.
        G.database.execSQL("DELETE FROM noti");
    }

    @After
    public void tearDown() throws Exception {
        // lets downloads that a test does not wait for end before the next test counts its own
        Thread.sleep(500);
        server.stop();
    }

    /**
     * Runs up to 300 rounds, about 30 s of real time. Each round sleeps so background threads can
     * progress, then runs the main looper and moves its clock 100 ms so delayed posts fire. The
     * final assert fails the test when the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void notifyOn(boolean on) {
        // commit writes synchronously, so the value is in place before any job reads it.
        G.preferences.edit().putBoolean("notification", on).commit();
    }

    /** MainActivity created without network: it shows only its "no internet" dialog. */
    private MainActivity openOffline() {
        // With no active network, MainActivity shows its dialog instead of downloading, so the
        // test decides when the first request goes out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(MainActivity.dialog.isShowing());
        MainActivity.dialog.dismiss();
        // Restored only after the dialog is gone, so the refresh that follows finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return main;
    }

    /** A refresh from the floating button, till its dialog goes and the lists are refilled. */
    private void refresh(MainActivity main) throws Exception {
        main.findViewById(R.id.fab).performClick();
        assertTrue(MainActivity.dialog.isShowing());
        // The dialog closing is not enough on its own: the RSS list is refilled separately. The
        // second wait holds until its three rows, the stub feed's three items, are laid out.
        waitFor(() -> !MainActivity.dialog.isShowing());
        waitFor(() -> Fragment_rss.rv_rss.getChildCount() == 3);
    }

    /** Whether a live thread is running code of the class. */
    private static boolean running(String className) {
        // startsWith also matches nested and anonymous classes, whose names add a $ suffix to the
        // given class.
        return Thread.getAllStackTraces().values().stream()
                .anyMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(className)));
    }

    private static boolean picture(View row) {
        Drawable drawable = ((ImageView) row.findViewById(R.id.img)).getDrawable();
        // A placeholder, or a drawable of any other kind, counts as no picture; only a decoded
        // bitmap does.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(G.database, table);
    }

    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/content", name).toPath());
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private String streamHtml(String key) {
        // Gives the path of the HTML file saved for that stream; the key needs a row, as it has
        // after a refresh.
        Cursor cursor = G.database.rawQuery("SELECT stream_html FROM stream WHERE stream_key=?", new String[]{key});
        cursor.moveToFirst();
        String html = cursor.getString(0);
        cursor.close();
        return html;
    }

    @Test
    public void refreshFillsTablesDownloadsFilesAndRefillsLists() throws Exception {
        notifyOn(false);
        MainActivity main = openOffline();
        // Gives any download that opening the activity might start time to reach the server before
        // the empty check.
        Thread.sleep(1500);
        assertTrue(server.requests.isEmpty());

        refresh(main);
        assertEquals(3, rows("rss"));
        assertEquals(2, rows("img"));
        assertEquals(2, rows("stream"));
        // Each stream's description was downloaded, byte for byte, to the path stored in its row.
        assertArrayEquals(served("news.html"), read(streamHtml("rtmp://127.0.0.1/live/news")));
        assertArrayEquals(served("talk.html"), read(streamHtml("rtmp://127.0.0.1/live/talk")));
        Cursor images = G.database.rawQuery("SELECT img_path FROM img ORDER BY img_id", null);
        for (String banner : new String[]{"banner1.png", "banner2.png"}) {
            images.moveToNext();
            assertArrayEquals(served(banner), read(images.getString(0)));
        }
        images.close();
        assertEquals(2, Fragment_stream.rv_stream.getAdapter().getItemCount());
        assertEquals(2, Fragment_stream.rv_image.getAdapter().getItemCount());
        assertEquals(3, Fragment_rss.rv_rss.getAdapter().getItemCount());

        // at once, while the feed's pictures still download
        int feeds = server.count("/rss.xml");
        refresh(main);
        // Exactly one more feed request: a refresh started while the last one's pictures still
        // download is neither skipped nor doubled.
        assertEquals(feeds + 1, server.count("/rss.xml"));
    }

    @Test
    public void refreshEndsWhenTheFeedAndTheStreamListFail() throws Exception {
        notifyOn(false);
        MainActivity main = openOffline();
        // Both paths answer 404, so the feed and stream-list downloads fail.
        server.missing.add("/rss.xml");
        server.missing.add("/stream.json");
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> !MainActivity.dialog.isShowing());
        // The failures still end the job: the dialog goes, and no thread stays inside JsonInsert.
        waitFor(() -> !running("downloader.JsonInsert"));
    }

    @Test
    public void streamsTabShowsBannersAndStreamsThatOpenPlayAndDescription() throws Exception {
        notifyOn(false);
        MainActivity main = openOffline();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        refresh(main);
        RecyclerView banners = Fragment_stream.rv_image;
        RecyclerView streams = Fragment_stream.rv_stream;
        // Child counts rise only once rows are bound and laid out, so this also waits for the
        // adapters' data.
        waitFor(() -> banners.getChildCount() == 2 && streams.getChildCount() == 2);
        assertEquals(View.VISIBLE, Fragment_stream.LL_text.getVisibility());

        ImageView banner = banners.getChildAt(0).findViewById(R.id.img_baner);
        assertNotNull(banner.getDrawable());
        // Banner height is 30 percent of the screen width, truncated: for a width of 1080, 1080 /
        // 100f = 10.8, times 30 is 324.
        assertEquals((int) (30 * (MainActivity.width() / 100f)), banner.getLayoutParams().height);
        banner.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8000/news.html", link.getDataString());

        View card = streams.getChildAt(1);
        assertEquals("گفتگوی ویژه", ((TextView) card.findViewById(R.id.txt_title)).getText().toString().trim());
        String key = "rtmp://127.0.0.1/live/talk";
        card.performClick();
        // Tapping a stream card opens a dialog whose play and description entries start the two
        // screens.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_play).performClick();
        Intent play = nextStarted();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(key, play.getStringExtra("stream_key"));
        // Both screens get the same HTML path that is stored in the stream row.
        assertEquals(streamHtml(key), play.getStringExtra("stream_html"));

        card.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_desc).performClick();
        Intent desc = nextStarted();
        assertEquals(DescActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals(streamHtml(key), desc.getStringExtra("stream_html"));
    }

    @Test
    public void rssTabListsFeedWithPicturesDownloadedOnce() throws Exception {
        notifyOn(false);
        MainActivity main = openOffline();
        refresh(main);
        RecyclerView feed = Fragment_rss.rv_rss;
        // The first two feed items carry pictures; the third has none, as checked below.
        waitFor(() -> picture(feed.getChildAt(0)) && picture(feed.getChildAt(1)));
        assertEquals("برنامه های هفته", ((TextView) feed.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("گفتگوی ویژه", ((TextView) feed.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        assertArrayEquals(served("rss1.png"), read(G.DIR_RSS + "rss1.png"));
        assertArrayEquals(served("rss2.png"), read(G.DIR_RSS + "rss2.png"));
        int downloads = server.count("/rss1.png");
        // At most one fetch per picture; zero is accepted, so a file already on disk need not be
        // fetched again.
        assertTrue(downloads <= 1);
        refresh(main);
        // A second refresh sends no new request for a picture already saved under G.DIR_RSS.
        assertEquals(downloads, server.count("/rss1.png"));

        feed.getChildAt(1).findViewById(R.id.img).performClick();
        Dialog picture = ShadowDialog.getLatestDialog();
        // Tapping a row's picture opens a dialog that holds the picture.
        assertNotNull(((ImageView) picture.findViewById(R.id.rss_img)).getDrawable());

        // an item whose description holds no picture shows none, and a tap on it opens nothing
        assertFalse(picture(feed.getChildAt(2)));
        feed.getChildAt(2).findViewById(R.id.img).performClick();
        // No new dialog: the latest is still the one opened above.
        assertSame(picture, ShadowDialog.getLatestDialog());

        // A tap on the card itself opens the item's link in a viewer.
        feed.getChildAt(1).findViewById(R.id.cv).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8000/talk.html", link.getDataString());
    }

    private void assertNotified() throws Exception {
        // Waits for notifications 1 and 2, and for G.Downloaded_Parts to reach G.Parts.
        waitFor(() -> notification(1) != null && notification(2) != null && G.Downloaded_Parts >= G.Parts);
        // Notification 1 opens its link in a viewer; notification 2 opens DescActivity on the talk
        // stream's downloaded HTML.
        Intent site = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:8000/news.html", site.getDataString());
        assertEquals("خبر تازه", notification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString().trim());

        Intent desc = shadowOf(notification(2).contentIntent).getSavedIntent();
        assertEquals(DescActivity.class.getName(), desc.getComponent().getClassName());
        assertArrayEquals(served("talk.html"), read(desc.getStringExtra("stream_html")));
        assertEquals(streamHtml("rtmp://127.0.0.1/live/talk"), desc.getStringExtra("stream_html"));
        assertEquals(2, rows("noti"));
    }

    @Test
    public void refreshNotifiesNewIdsOnlyWhileNotificationIsOn() throws Exception {
        // The notification preference is left at its default, which this test needs to be on.
        MainActivity main = openOffline();
        refresh(main);
        assertNotified();

        notifications.cancelAll();
        // The ids are the same as before: the noti table already holds them, so nothing new is
        // posted.
        refresh(main);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        notifyOn(false);
        G.database.execSQL("DELETE FROM noti");
        // With notification off, nothing is recorded or posted, even though noti was emptied.
        refresh(main);
        assertEquals(0, rows("noti"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationTextMayEndInSpaces() {
        // The title and text arrive with trailing spaces; the posted title matches once it is
        // trimmed.
        G.Set_notification("http://127.0.0.1:8000/news.html", "u062eu0628u0631 u062au0627u0632u0647  ", "u0645u062au0646 ", 3);
        assertEquals("خبر تازه", notification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString().trim());
    }

    @Test
    public void connectivityBroadcastNotifiesWhileNotificationIsOn() throws Exception {
        // The connectivity broadcast alone, without MainActivity, runs the notification job.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotified();

        notifications.cancelAll();
        notifyOn(false);
        G.database.execSQL("DELETE FROM noti");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver, then leaves real time for any request it might send.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(1500);
        // The single request is the first broadcast's: with notification off, the second broadcast
        // fetches nothing.
        assertEquals(1, server.count("/notification.json"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
