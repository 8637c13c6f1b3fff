/*
 * Builds the RSS tab: inflates its layout, attaches a new Rss_Adapter over the shared G.rss list,
 * stores that adapter in MainActivity, then has MainActivity fill the list from the database.
 */
package ir.beldatro.mostazafin_tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import recycleview.Rss_Adapter;

public class Fragment_rss extends Fragment {

    /**
     * Static, so other classes can reach the list; it is replaced each time the view is built.
     */
    public static RecyclerView rv_rss;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View View_rss = G.layoutInflater.inflate(R.layout.fragment_rss, null);
        rv_rss = (RecyclerView) View_rss.findViewById(R.id.rv_rss);
        rv_rss.setLayoutManager(new LinearLayoutManager(G.currentActivity));
        // A new adapter is made on each view build, and the static field always points at the
        // latest one.
        MainActivity.Rss_Adapter = new Rss_Adapter(G.rss);
        rv_rss.setAdapter(MainActivity.Rss_Adapter);
        MainActivity.populate_rss_FromDatabase();
        return View_rss;

    }
}
