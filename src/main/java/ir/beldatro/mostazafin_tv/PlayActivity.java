/*
 * Plays a live stream with Vitamio's VideoView, taking the stream address and an optional local
 * HTML page for a WebView from the intent extras. A progress dialog is shown at once, and a
 * watchdog thread ticks about once a second, posting a check to the UI thread on each tick. That
 * check replaces the dialog with a failure dialog at tick 20 and closes every dialog once the
 * player reports playing. The volatile breaker flag, cleared by playback, the failure dialog's
 * button or onDestroy, stops the watchdog.
 */
package ir.beldatro.mostazafin_tv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

@SuppressWarnings("ALL")
public class PlayActivity extends EnhancedActivity {

    WebView webview;
    String stream_key, path;
    Bundle extras;
    VideoView Video_player;
    ProgressDialog dialog, dialog_new;
    /**
     * volatile because the watchdog thread reads it while the UI thread clears it; true keeps the
     * watchdog looping.
     */
    volatile Boolean breaker = true;
    /**
     * Written by the watchdog thread and read by the runnables it posts, which see whatever value
     * it holds when they run.
     */
    int timer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs only when Vitamio's LibsChecker reports the libraries ready.
        if (LibsChecker.checkVitamioLibs(this)) {
            setContentView(R.layout.activity_play);
            webview = (WebView) findViewById(R.id.webview);
            Video_player = (VideoView) findViewById(R.id.Video_player);

            extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("stream_key")) {
                    stream_key = extras.getString("stream_key");
                    // path stays null when the intent carries no stream_key.
                    path = stream_key;
                }
                if (extras.containsKey("stream_html")) {
                    String stream_html = extras.getString("stream_html");
                    webview.loadUrl("file://" + stream_html);
                }
            }
            dialog = new ProgressDialog(this);

            if (G.isNetworkAvailable()) {

                dialog.setCancelable(false);
                dialog.setMessage("در حال دریافت پخش زنده لطفا کمی صبر کنید ...");
                dialog.setButton("لغو دریافت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Finishing here triggers onDestroy, which clears breaker and ends the
                        // watchdog.
                        finish();
                    }
                });

            } else {
                dialog.setCancelable(true);
                dialog.setMessage("دسترسی به اینترنت ممکن نیست.");
                dialog.setButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
            }

            dialog.show();

            // Watchdog that ticks about once a second. At tick 20, roughly 20 s, it swaps the wait
            // dialog for a failure dialog. Once playback starts, it dismisses both dialogs and sets
            // breaker false, ending the loop at its next check.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    timer = 0;
                    while (true) {
                        timer++;
                        if (!breaker)
                            return;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failure dialog is built only on the pass that sees 20, and
                                // it is shown only if this activity is still G.currentActivity.
                                if (timer == 20) {
                                    dialog_new = new ProgressDialog(PlayActivity.this);
                                    dialog_new.setCancelable(true);
                                    dialog_new.setMessage("در دریافت پخش زنده مشکل وجود دارد.");
                                    dialog_new.setButton("لغو پخش آنلاین", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // breaker is cleared before finishing, so the watchdog
                                            // stops without waiting for onDestroy.
                                            breaker = false;
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    });
                                    dialog.dismiss();
                                    if (G.currentActivity == PlayActivity.this)
                                        dialog_new.show();
                                }
                                // Checked on every tick, including after tick 20, so playback that
                                // starts late still closes the failure dialog.
                                if (Video_player.isPlaying()) {

                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    if (dialog_new != null) {
                                        if (dialog_new.isShowing()) {
                                            dialog_new.dismiss();
                                        }
                                    }
                                    breaker = false;
                                }
                            }
                        });
                    }
                }
            });
            thread.start();

            if (Video_player != null)
                Video_player.setVideoPath(path);
            Video_player.setMediaController(new MediaController(this));
            Video_player.requestFocus();

            Video_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Once the player is prepared, playback starts at normal speed 1.0.
                    mediaPlayer.setPlaybackSpeed(1.0f);
                    mediaPlayer.start();
                }
            });

            Video_player.start();

        }
    }


    @Override
    protected void onDestroy() {
        // the watchdog ends with the activity, whichever way it was left
        breaker = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, which finishes the activity as well.
        finish();
        super.onBackPressed();
    }
}
