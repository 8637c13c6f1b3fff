/*
 * Supplies the two tutorial pages to LearnActivity's pager: position 0 inflates image1 and any
 * other position inflates image2. Each view is added to the container and returned as its own key,
 * so isViewFromObject compares a page with itself.
 */
package ir.beldatro.mostazafin_tv;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LearnPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = G.layoutInflater.inflate(position == 0 ? R.layout.image1 : R.layout.image2, null);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
