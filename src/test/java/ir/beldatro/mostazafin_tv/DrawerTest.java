/*
 * Walks the navigation drawer from the toolbar button through every row, checking each row's
 * effect and that the drawer closes after each tap. The activity starts with no network, so its
 * dialog is dismissed first and no download runs. idle stands in for frames: it draws the window
 * and advances the main looper so the drawer's slide can finish.
 */
package ir.beldatro.mostazafin_tv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DrawerLayout drawer;
    private ListView rows;

    // The drawer slides as the window is drawn, which Robolectric leaves to the test.
    private void idle() {
        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out, as
        // setup() leaves it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty draws with 20 ms of looper time each advance about one second, for the drawer to
        // settle open or shut.
        for (int i = 0; i < 50; i++) {
            window.draw(canvas);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void select(int position) {
        // The row's position also serves as its id.
        rows.performItemClick(rows.getChildAt(position), position, position);
        idle();
        // The drawer closes before each row's action, so this holds for all five rows.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerRowsOpenSettingsAboutLinksAndExit() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MainActivity.dialog.dismiss();
        drawer = main.findViewById(R.id.drawer_layout);
        rows = main.findViewById(R.id.fragment_navigation_drawer);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation icon is the toolbar's ImageButton child; clicking it runs the listener
        // set in FragmentDrawer.setUp.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        String[] titles = {"تنظیمات", "درباره ما", "سایت", "کانال تلگرام", "خروج"};
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());

        select(0);
        Dialog setting = ShadowDialog.getLatestDialog();
        Switch notification = setting.findViewById(R.id.switch_notification);
        // The switch starts checked, and each click writes the new state to the preference at
        // once.
        assertTrue(notification.isChecked());
        notification.performClick();
        assertFalse(G.preferences.getBoolean("notification", true));
        notification.performClick();
        assertTrue(G.preferences.getBoolean("notification", false));

        select(1);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog differs from the settings dialog and is showing.
        assertTrue(about != setting && about.isShowing());

        select(2);
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site and channel rows each open their link in a viewer.
        assertEquals("http://site.example", site.getDataString());
        select(3);
        assertEquals("http://telegram.me/example_channel", shadowOf(app).getNextStartedActivity().getDataString());

        select(4);
        // The exit row finishes the activity.
        assertTrue(main.isFinishing());
    }
}
