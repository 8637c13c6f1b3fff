/*
 * Builds the drawer's list from two string arrays matched by index, and forwards taps to one
 * listener. onCreateView pairs each label of nav_drawer_labels with the icon name at the same
 * index of nav_drawer_icons. The adapter turns that name into a drawable id each time a row is
 * drawn. setUp stores the DrawerLayout and the drawer's own view, and wires the toolbar's
 * navigation icon to open the drawer; a row tap closes it through the same two fields, then calls
 * the listener. setUp and setDrawerListener both have to run before the first tap, since the click
 * handler uses their fields without a null check.
 */
package navigation_drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.beldatro.mostazafin_tv.MainActivity;
import ir.beldatro.mostazafin_tv.R;

import java.util.ArrayList;

/**
 * The navigation drawer of MainActivity: lists the rows of nav_drawer_labels, each with the icon
 * drawable named in nav_drawer_icons. A tap closes the drawer and hands the row's position to the
 * listener.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout mDrawerLayout;
    /**
     * The view passed to openDrawer and closeDrawer; setUp looks it up by id.
     */
    private View containerView;
    /**
     * There is a single listener; a second call to setDrawerListener replaces the first.
     */
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView layout = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        String[] icons = getResources().getStringArray(R.array.nav_drawer_icons);
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        // The loop runs over the labels, so nav_drawer_icons needs at least as many entries, or
        // icons[i] throws.
        for (int i = 0; i < titles.length; i++) {
            NavDrawerItem item = new NavDrawerItem();
            item.title = titles[i];
            item.drawable_name = icons[i];
            items.add(item);
        }

        layout.setAdapter(new ArrayAdapter<NavDrawerItem>(getActivity(), R.layout.nav_drawer_row, R.id.title, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when one is given and fills R.id.title from
                // toString(); the next lines set the title again from the item's own field.
                View row = super.getView(position, convertView, parent);
                NavDrawerItem item = getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(item.title);
                // Rows are drawn after MainActivity.onCreate has set PACKAGE_NAME.
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(getResources()
                        .getIdentifier(item.drawable_name, "drawable", MainActivity.PACKAGE_NAME));
                return row;
            }
        });

        layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is told to close before the listener runs, so whatever the listener
                // opens comes up with the drawer already closing.
                mDrawerLayout.closeDrawer(containerView);
                drawerListener.onDrawerItemSelected(view, position);
            }
        });
        return layout;
    }

    /**
     * Joins the drawer to the activity's DrawerLayout; the toolbar's navigation icon opens it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(containerView);
            }
        });
    }
}
