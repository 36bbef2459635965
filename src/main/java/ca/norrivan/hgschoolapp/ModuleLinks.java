/*
 * Lists the current school profile's extra links and opens the chosen one in an external viewer.
 * rebuildLinks fills a ThemedListAdapter with each link's title and a common Links icon. It keeps
 * the URLs in a parallel list indexed by list position. onCreateView and onResume both rebuild and
 * then call refresh, which needs the adapter that rebuildLinks creates.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

public class ModuleLinks extends FragmentModule implements SharedPreferences.OnSharedPreferenceChangeListener {
    ThemedListAdapter adapter;

    int currentStudent;

    private ListView linksList;
    static Context appContext;
    private View view;

    public static boolean storagePermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.module_links, container, false);

        Calendar.getInstance();

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        linksList = (ListView)view.findViewById(R.id.links_list);

        rebuildLinks();

        refresh();

        return view;
    }

    public void rebuildLinks() {
        final ArrayList<String> linkTitleArray = new ArrayList<String>();
        final ArrayList<String> linkURLArray = new ArrayList<String>();
        ArrayList<MenuIcon.IconImage> iconsArray = new ArrayList<MenuIcon.IconImage>();

        // Each moreLinks entry is read as a title at index 0 and a URL at index 1. An entry
        // shorter than two elements would throw here.
        for (String[] linkObj : MySchoolDay.app.currentSchoolProfile.moreLinks) {
            linkTitleArray.add(linkObj[0]);
            linkURLArray.add(linkObj[1]);
            iconsArray.add(MenuIcon.IconImage.Links);
        }

        // Copies the icons into an array of equal length, so icon i lines up with title i.
        MenuIcon.IconImage[] iconsArrayFin = new MenuIcon.IconImage[iconsArray.size()];
        for (int i=0; i<iconsArray.size();i++) {
            iconsArrayFin[i] = iconsArray.get(i);
        }

        // Set the adapter for the list view
        adapter = new ThemedListAdapter(getActivity(), linkTitleArray, iconsArrayFin);

        linksList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // Set the list's click listener
        linksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the URL list built alongside the titles, so
                // both lists must stay in the same order.
                String urlPath = linkURLArray.get(position);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
                startActivity(intent);
                return;
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up any change to the school profile's links since the
        // view was created.
        rebuildLinks();

        refresh();

    }

    private boolean isViewContains(View view, float rx, float ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        // Bounds are inclusive on all four edges, in screen coordinates. For a view at x=10 with
        // width 100, rx=110 counts as inside and 110.5 does not.
        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    class HgaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("didtap://feedback") == 0) {
                return true;
            }

            if (url.indexOf("didtap://absence") == 0) {
                return true;
            }

            if (url.indexOf("didtap://upcoming") == 0) {
                url.split("/");
                return true;
            }

            // Links to this host get the user id added when one is set, and then open outside the
            // app.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.linkservice.example")) {
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    url = HGACoreUtils.withUserId(url);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Only URLs containing this marker load inside the WebView. Every other URL opens in
            // an external viewer.
            if (url.contains("somePartOfYourUniqueUrl"))
            {
                //this is my web site, so do not override; let my WebView load the page
                view.loadUrl(url);
                return true;
            } else {
                // the host is not the same as your website,
                // so let the default browser application handle this url
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        ListView listView = (ListView)view.findViewById(R.id.links_list);
        if (listView != null) {
            listView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);
        }

        // Relies on rebuildLinks having created the adapter, so refresh must not run before it.
        adapter.notifyDataSetChanged();

        updateHeader();
    }
}
