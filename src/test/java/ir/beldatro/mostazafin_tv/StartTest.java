/*
 * Robolectric tests walk through the launch flow: the splash screen opens the tutorial after a
 * delay, the tutorial's page markers follow the pager, and once the tutorial is finished a saved
 * flag makes later launches go straight to the main screen. Delays pass only when the tests
 * advance the main looper with idleFor. nextStarted takes one intent at a time off the
 * application's queue of started activities.
 */
package ir.beldatro.mostazafin_tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the background to ColorDrawable, so a view with any other kind of background throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensTutorialAfter1800ms() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1700 ms the splash screen is still open and has started nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());

        // The extra 100 ms brings the total to 1800 ms, when the splash screen is expected to
        // finish and open LearnActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(LearnActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tutorialMarksPagesAndIsSkippedOnceLearned() {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        ViewPager pager = learn.findViewById(R.id.learn_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // each page's view is added to the pager once
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(1);
        // With page index 1 shown, the second marker takes the active blue and the first turns
        // grey.
        assertEquals(Color.parseColor("#A8A5A5"), color(learn.img_page_1));
        assertEquals(Color.parseColor("#2B82D9"), color(learn.img_page_2));
        pager.setCurrentItem(0);
        assertEquals(Color.parseColor("#2B82D9"), color(learn.img_page_1));
        assertEquals(Color.parseColor("#A8A5A5"), color(learn.img_page_2));

        // back before the tutorial is learned only closes it
        learn.onBackPressed();
        assertTrue(learn.isFinishing());
        assertNull(nextStarted());

        learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        learn.findViewById(R.id.btn_next).performClick();
        // Clicking next saves "learn" as true in G.preferences, which the LearnActivity built
        // later in this test reads.
        assertTrue(G.preferences.getBoolean("learn", false));
        assertTrue(learn.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Because the flag is now set, this instance finishes during setup and opens MainActivity
        // without showing the pager.
        LearnActivity later = Robolectric.buildActivity(LearnActivity.class).setup().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
