/*
 * Tutorial screen with a two-page pager and two indicator images whose backgrounds mark the
 * current page. On creation it reads the "learn" preference, and if it is already true it goes
 * straight to MainActivity and finishes. Otherwise the next button stores learn=true and moves to
 * MainActivity, so the tutorial keeps appearing on each start until that button has been pressed
 * once.
 */
package ir.beldatro.mostazafin_tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class LearnActivity extends EnhancedActivity {

    Button btn_next;
    ViewPager learn_pager;
    /**
     * Copy of the preference read in onCreate; onBackPressed uses it to choose between opening
     * MainActivity and just closing.
     */
    Boolean learn = false;
    ImageView img_page_1, img_page_2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);

        btn_next = (Button) findViewById(R.id.btn_next);
        learn_pager = (ViewPager) findViewById(R.id.learn_pager);
        img_page_1 = (ImageView) findViewById(R.id.img_page_1);
        img_page_2 = (ImageView) findViewById(R.id.img_page_2);


        LearnPagerAdapter adapter = new LearnPagerAdapter();
        learn_pager.setAdapter(adapter);


        learn_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The current page's image gets #2B82D9 and the other gets #A8A5A5; only pages 0
                // and 1 exist, matching LearnPagerAdapter's count of 2.
                if (learn_pager.getCurrentItem() == 0) {
                    img_page_1.setBackgroundColor(Color.parseColor("#2B82D9"));
                    img_page_2.setBackgroundColor(Color.parseColor("#A8A5A5"));
                } else if (learn_pager.getCurrentItem() == 1) {
                    img_page_1.setBackgroundColor(Color.parseColor("#A8A5A5"));
                    img_page_2.setBackgroundColor(Color.parseColor("#2B82D9"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        learn = G.preferences.getBoolean("learn", false);
        if (learn) {
            Intent mainIntent = new Intent(LearnActivity.this, MainActivity.class);
            LearnActivity.this.startActivity(mainIntent);
            LearnActivity.this.finish();
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putBoolean("learn", true);
                // commit writes synchronously, so the flag is stored before MainActivity starts
                // and before this activity finishes.
                editor.commit();
                // Acts through G.currentActivity rather than LearnActivity.this, so it starts from
                // and finishes whichever activity G records as current.
                Intent intent = new Intent(G.currentActivity, MainActivity.class);
                G.currentActivity.startActivity(intent);
                G.currentActivity.finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (learn) {
            Intent mainIntent = new Intent(LearnActivity.this, MainActivity.class);
            LearnActivity.this.startActivity(mainIntent);
            LearnActivity.this.finish();
        } else {
            LearnActivity.this.finish();
        }
    }
}
