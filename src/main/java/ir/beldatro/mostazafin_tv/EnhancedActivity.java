/*
 * Base activity that lays windows out right to left and records itself in G.currentActivity on
 * each resume, which fragments then use as the context for their layout managers.
 */
package ir.beldatro.mostazafin_tv;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class EnhancedActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow()
                    .getDecorView()
                    .setLayoutDirection(android.util.LayoutDirection.RTL);
        }
    }

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }
}
