/*
 * Starts PlayActivity and DescActivity directly, with the extras the streams tab sends: stream_key
 * and a stream_html path under G.DIR_HTML. A real key lets playback begin at once. A null key
 * means playback never starts, which makes the activity's watchdog count up in timer until
 * dialog_new appears. ContentTest.waitFor does the polling.
 */
package ir.beldatro.mostazafin_tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the URL the web view loads is checked, so the file need not exist.
     */
    private final String html = G.DIR_HTML + "file1.html";

    private Intent streamIntent(Class<?> screen, String key) {
        return new Intent(app, screen).putExtra("stream_key", key).putExtra("stream_html", html);
    }

    private static void click(ProgressDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the test checks its effect.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playShowsDescriptionAndStreamThenDropsTheWaitDialog() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                streamIntent(PlayActivity.class, "rtmp://127.0.0.1/live/news")).setup().get();
        assertEquals("file://" + html, shadowOf(play.webview).getLastLoadedUrl());
        // Playback is reported as started right after setup when a key is given.
        assertTrue(play.Video_player.isPlaying());
        // The wait dialog stays up until playback is seen, then goes without closing the activity.
        assertTrue(play.dialog.isShowing());

        ContentTest.waitFor(() -> !play.dialog.isShowing());
        assertFalse(play.isFinishing());
    }

    @Test
    public void playWithoutNetworkOffersExit() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, the dialog's positive button finishes the activity.
        shadowOf(manager).setActiveNetworkInfo(null);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                streamIntent(PlayActivity.class, "rtmp://127.0.0.1/live/news")).setup().get();
        assertTrue(play.dialog.isShowing());
        click(play.dialog);
        assertTrue(play.isFinishing());
    }

    @Test
    public void playThatNeverStartsShowsFailureAfterAbout20s() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                streamIntent(PlayActivity.class, null)).setup().get();
        assertFalse(play.Video_player.isPlaying());
        ContentTest.waitFor(() -> play.dialog_new != null);
        // The failure dialog appears only once timer reaches 20, and it replaces the wait dialog.
        assertTrue(play.timer >= 20);
        assertFalse(play.dialog.isShowing());
        assertSame(play.dialog_new, ShadowDialog.getLatestDialog());
        assertTrue(play.dialog_new.isShowing());
        click(play.dialog_new);
        assertTrue(play.isFinishing());
    }

    @Test
    public void playThatStartsAfterTheFailureDialogDropsIt() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                streamIntent(PlayActivity.class, null)).setup().get();
        ContentTest.waitFor(() -> play.timer > 0);
        // skips most of the 20 s wait
        play.timer = 17;
        // From 17, a few more ticks bring up the failure dialog.
        ContentTest.waitFor(() -> play.dialog_new != null && play.dialog_new.isShowing());
        // Playback that starts late still dismisses the failure dialog.
        play.Video_player.setVideoPath("rtmp://127.0.0.1/live/news");
        play.Video_player.start();
        ContentTest.waitFor(() -> !play.dialog_new.isShowing());
    }

    @Test
    public void leavingBeforePlaybackStopsTheWatchdog() throws Exception {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                streamIntent(PlayActivity.class, null)).setup();
        PlayActivity play = controller.get();
        play.onBackPressed();
        assertTrue(play.isFinishing());
        // Runs the rest of the lifecycle up to destroy; the watchdog has to stop by then.
        controller.pause().stop().destroy();
        Thread.sleep(1500);
        int ticks = play.timer;
        // After a settling pause, two more seconds pass with timer unchanged, so no tick runs
        // after destroy.
        Thread.sleep(2000);
        assertEquals(ticks, play.timer);
    }

    @Test
    public void descriptionShowsTheStreamHtml() {
        DescActivity desc = Robolectric.buildActivity(DescActivity.class,
                streamIntent(DescActivity.class, "rtmp://127.0.0.1/live/news")).setup().get();
        WebView webview = desc.findViewById(R.id.webview);
        // DescActivity loads the same file URL that PlayActivity's web view does.
        assertEquals("file://" + html, shadowOf(webview).getLastLoadedUrl());
    }
}
