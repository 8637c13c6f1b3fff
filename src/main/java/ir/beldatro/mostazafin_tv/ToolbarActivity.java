/*
 * Reacts to navigation drawer selections by position. Position 0 opens a settings dialog whose
 * switch reads and writes the boolean "notification" preference, 1 shows an about dialog, 2 and 3
 * hand web addresses to whatever app handles ACTION_VIEW, and 4 finishes G.currentActivity. Any
 * other position matches no case and does nothing, so the positions must follow the order of the
 * drawer's items.
 */
package ir.beldatro.mostazafin_tv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import navigation_drawer.FragmentDrawer;

public class ToolbarActivity extends EnhancedActivity implements FragmentDrawer.FragmentDrawerListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDrawerItemSelected(View view, int position) {

        // Read once per selection, and an absent key counts as enabled, so the switch starts on
        // until the user first turns it off.
        Boolean notification = G.preferences.getBoolean("notification" , true  );

        switch (position){

            case 0:

                final Dialog dialog_setting = new Dialog(this);
                dialog_setting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_setting.setContentView(R.layout.dialog_setting);

                final Switch switch_notification = (Switch) dialog_setting.findViewById(R.id.switch_notification);

                // The switch is set before its listener is attached, so showing the initial state
                // does not write the preference.
                if(notification){ switch_notification.setChecked(true);   }
                else            { switch_notification.setChecked(false);  }

                switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Each toggle is written at once with apply(), which persists
                        // asynchronously. The dialog has no save step, so the last state stays
                        // when it is closed.
                        if(switch_notification.isChecked()){
                            SharedPreferences.Editor  editor = G.preferences.edit();
                            editor.putBoolean("notification" , true);
                            editor.apply();
                        }
                        else{
                            SharedPreferences.Editor  editor = G.preferences.edit();
                            editor.putBoolean("notification" , false);
                            editor.apply();
                        }

                    }
                });

                dialog_setting.show();
                break;

            case 1:
                Dialog dialog_about  = new Dialog(this);
                dialog_about.setTitle("درباره ما");
                dialog_about.setContentView(R.layout.dialog_about);
                dialog_about.show();
                break;

            case 2:
                final Intent browser_Intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example"));
                startActivity(browser_Intent);
                break;

            case 3:
                Intent tele_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/example_channel"));
                startActivity(tele_intent);
                break;

            case 4:
                // This finishes the activity held in G.currentActivity rather than this one, and
                // the two are the same only when this activity is the current one.
                G.currentActivity.finish();
                break;


        }
    }
}
