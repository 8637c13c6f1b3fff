/*
 * Shows the splash layout for 1800 ms, then finishes the current activity and opens LearnActivity
 * through G.context with FLAG_ACTIVITY_NEW_TASK; LearnActivity then skips ahead when the tutorial
 * was already seen.
 */
package ir.beldatro.mostazafin_tv;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends EnhancedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        G.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(G.currentActivity, LearnActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.currentActivity.finish();
                G.context.startActivity(intent);
            }
        }, 1800);
    }

}
