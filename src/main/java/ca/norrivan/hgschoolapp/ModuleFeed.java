package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleFeed extends FragmentModule {
    /**
     * Maps a sort key of the form "timestamp_id" to its entry. showFeed orders the feed by this
     * key, and a later put with the same key replaces the earlier entry, even across the three
     * entry types.
     */
    HashMap<String, FeedEntry> cachedFeed = new HashMap<String, FeedEntry>();
    Activity activity;
    Context context;
    String url;
    String urlTitle;
    boolean includeNews;
    boolean includeNotifications;
    boolean includeSocial;
    String channelFilter;
    String newsContent;
    ArrayList<String> notificationFilters;
    /**
     * Time of the last feed rebuild, in whole minutes since the epoch. A value of 0 forces the
     * next refresh call to rebuild.
     */
    long lastrefresh;
    private WebView webView;
    private ImageView notificationsButton;
    private ImageView socialButton;
    private ImageView newsButton;
    private ImageView filterButton;
    private ImageView refreshButton;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.module_feed, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);
        // Each new view starts with an empty cache, so the first onResume takes the reloadFeed
        // branch.
        cachedFeed = new HashMap<String, FeedEntry>();

        notificationsButton = (ImageView)rootView.findViewById(R.id.notificationsButton);
        socialButton = (ImageView)rootView.findViewById(R.id.socialButton);
        newsButton = (ImageView)rootView.findViewById(R.id.newsButton);
        filterButton = (ImageView)rootView.findViewById(R.id.filterButton);
        refreshButton = (ImageView)rootView.findViewById(R.id.refreshButton);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadFeed();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the current channelFilter value unchanged, then zeroes lastrefresh so
                // refresh rebuilds the feed at once.
                PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit().putString("feedChannel", channelFilter).commit();
                lastrefresh = 0;
                refresh();
            }
        });

        newsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each toggle flips its flag, saves it, and zeroes lastrefresh so refresh
                // re-renders from cachedFeed without a network request.
                includeNews = !includeNews;
                PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit().putBoolean("feedNews", includeNews).commit();
                lastrefresh = 0;
                refresh();
            }
        });

        socialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                includeSocial = !includeSocial;
                PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit().putBoolean("feedSocial", includeSocial).commit();
                lastrefresh = 0;
                refresh();
            }
        });

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                includeNotifications = !includeNotifications;
                PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit().putBoolean("feedNotifications", includeNotifications).commit();
                lastrefresh = 0;
                refresh();
            }
        });

        // These defaults are overwritten just below by the stored values, which use the same
        // defaults when a key is absent.
        includeNews = true;
        includeNotifications = true;
        includeSocial = true;
        channelFilter = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        includeNews = prefs.getBoolean("feedNews", true);
        includeNotifications = prefs.getBoolean("feedNotifications", true);
        includeSocial = prefs.getBoolean("feedSocial", true);
        channelFilter = prefs.getString("feedChannel", "");

        if (webView != null) {
            webView.setWebViewClient(new ModuleWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);

            DisplayMetrics dm = MySchoolDay.appContext.getResources().getDisplayMetrics();
            // On screens denser than 2.0 the page is scaled to density × 100 percent, so density
            // 3.0 gives an initial scale of 300.
            if (dm.density > 2.0f) {
                webView.setInitialScale(Math.round(dm.density * 100));
            }
        }

        activity = getActivity();
        // Until a fetch completes, the page shows the HTML that AppSettings returns from
        // feedCache.
        webView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);
        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(AppSettings.sharedSettings().feedCache()), "text/html", "utf-8", null);

        enableBanner();
        mView = rootView;
        // The view starts stamped with the current minute, so a refresh in the first ten minutes
        // does nothing unless lastrefresh is zeroed first.
        lastrefresh = System.currentTimeMillis() / 60000;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();

        // Minutes since the epoch, the same unit as lastrefresh.
        Long currentTime = System.currentTimeMillis() / 60000;

        // A cache that is non-empty and at most 15 minutes old is reused through refresh. An empty
        // cache or an older stamp triggers a network reload.
        if ((cachedFeed.isEmpty() == false) && (currentTime - lastrefresh) <= (long)15) {
            refresh();
        } else {
            reloadFeed();
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        Log.d("⭕️ MSDFEED ", "Refreshing...");

        Long currentTime = System.currentTimeMillis() / 60000;
        // Rebuilds only when forced (lastrefresh == 0) or when the last rebuild is more than ten
        // minutes old. For example, lastrefresh 100 and current minute 111 gives 11 > 10, so it
        // rebuilds, while minute 110 does not.
        if (lastrefresh == 0 || (currentTime - lastrefresh) > (long)10) {
            if (webView != null) {
                // The busy page shows while showFeed builds the feed HTML.
                webView.loadData(HGACoreUtils.busyHTML(),"text/html; charset=UTF-8", null);
            }

            updateHeader();

            showFeed();
            // Restamping here starts a new ten-minute window in which further refresh calls are
            // skipped.
            lastrefresh = System.currentTimeMillis() / 60000;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void showFeed() {
        // E.g. Sort by time/date
        Set<String> keys = cachedFeed.keySet();
        List<String> timeSortedKeys = new ArrayList(keys);
        // Keys are compared as plain strings and then reversed, so the order is descending by
        // string. For example, "20_3" comes before "19_7". Numeric timestamps of equal width
        // therefore come out newest first.
        Collections.sort(timeSortedKeys);
        Collections.reverse(timeSortedKeys);

        ListIterator<String> iterator = timeSortedKeys.listIterator();

        String combinedHTML = "";
        while (iterator.hasNext()) {
            String key = iterator.next();
            FeedEntry entry = cachedFeed.get(key);

            // Entries whose type is turned off by its toggle are left out, and an entry of any
            // other type is never shown.
            if (entry.type == FeedEntry.FeedEntryType.NOTIFICATION && includeNotifications == true) {
                combinedHTML = combinedHTML + entry.html();
            } else if (entry.type == FeedEntry.FeedEntryType.NEWS && includeNews == true) {
                combinedHTML = combinedHTML + entry.html();
            } else if (entry.type == FeedEntry.FeedEntryType.SOCIAL && includeSocial == true) {
                combinedHTML = combinedHTML + entry.html();
            }
        }
        webView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);
        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(combinedHTML), "text/html", "utf-8", null);
        // Scrolls back to the top, because a rebuilt feed otherwise keeps the previous scroll
        // position.
        webView.scrollTo(0, 0);
    }

    public void reloadFeed() {
        AppSettings.sharedSettings();
        activity = getActivity();
        context = AppSettings.sharedSettings().context;

        // Zeroing lastrefresh makes the refresh run from onResponse rebuild the page, even if a
        // rebuild happened moments ago.
        lastrefresh = 0;
        if (webView != null) {
            webView.loadData(HGACoreUtils.busyHTML(),"text/html; charset=UTF-8", null);
        }

        // This map is built, but only the query string in the URL below carries school and userid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("school", MySchoolDay.app.currentSchoolProfile.schoolKey);
        params.put("userid", AgendaApplication.userId);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                ("https://api.feedservice.example/messagefeed/?userid=" + AgendaApplication.userId + "&school=" + MySchoolDay.app.currentSchoolProfile.schoolKey, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // The old cache is cleared only once a non-null response arrives,
                                // so a failed request leaves the previous entries in place.
                                cachedFeed.clear();

                                // getJSONArray throws when a key is missing. The catch below then
                                // skips the rest, leaving the cache holding only the lists parsed
                                // so far.
                                JSONArray notificationsArray = response.getJSONArray("notifications");
                                for (int i=0; i<notificationsArray.length(); i++) {
                                    JSONObject notificationObj = notificationsArray.getJSONObject(i);
                                    // Notification and social keys use "sent" as the timestamp,
                                    // while news keys use "posttime".
                                    String notificationId = notificationObj.getString("sent") + "_" + notificationObj.getString("id");

                                    FeedEntry feedEntry = new FeedEntry();
                                    feedEntry.notificationFromData(notificationObj);
                                    cachedFeed.put(notificationId, feedEntry);
                                }

                                JSONArray newsArray = response.getJSONArray("news");
                                for (int i=0; i<newsArray.length(); i++) {
                                    JSONObject newsObj = newsArray.getJSONObject(i);
                                    String newsId = newsObj.getString("posttime") + "_" + newsObj.getString("id");
                                    FeedEntry feedEntry = new FeedEntry();
                                    feedEntry.newsPostFromData(newsObj);
                                    cachedFeed.put(newsId, feedEntry);
                                }

                                JSONArray socialArray = response.getJSONArray("social");
                                for (int i=0; i<socialArray.length(); i++) {
                                    JSONObject socialObj = socialArray.getJSONObject(i);
                                    String socialId = socialObj.getString("sent") + "_" + socialObj.getString("id");
                                    FeedEntry feedEntry = new FeedEntry();
                                    feedEntry.socialPostFromData(socialObj);
                                    cachedFeed.put(socialId, feedEntry);
                                }

                                // refresh touches the WebView, so it is posted to the UI thread.
                                MySchoolDay.app.runOnUiThread(new Runnable() {
                                    public void run() {
                                        refresh();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        if (webView != null) {
                            // On a failed request the page shows the error string, and cachedFeed
                            // keeps whatever it held before.
                            webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(MySchoolDay.app.getString(R.string.str_ErrorRetrievingNotifications)), "text/html", "utf-8", null);
                        }
                    }
                });

        // Access the RequestQueue through your singleton class.
        MSDApi.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Maps a spinner position to a call on a LoadNotifications. Positions 0, 1 and 2 pass fixed
     * flag pairs. Any later position passes the channel key looked up from the selected item's
     * text.
     */
    class NotificationsDropdown implements AdapterView.OnItemSelectedListener {
        LoadNotifications notificationLoader;

        public NotificationsDropdown(LoadNotifications loader) {
            notificationLoader = loader;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // showWorking runs before processing and show after it, so the loader's working state
            // covers the whole reprocessing.
            notificationLoader.showWorking();
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)
            if (pos == 0) {
                notificationLoader.processNotificationJson(false, true, "");
            } else if (pos == 1) {
                notificationLoader.processNotificationJson(true, true, "");
            } else if (pos == 2) {
                notificationLoader.processNotificationJson(false, false, "");
            } else {
                // Channel Specific
                notificationLoader.processNotificationJson(false, false, MySchoolDay.app.currentSchoolProfile.keyForChannelName(parent.getItemAtPosition(pos).toString()));
            }

            notificationLoader.show();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void updateHeader() {
        super.updateHeader();

        // Looks the WebView up again from the saved root view when the field is null, for example
        // if updateHeader runs before onCreateView has set it.
        if (webView == null && mView != null) {
            webView = (WebView) mView.findViewById(R.id.webView);
        }

        if (webView != null) {
            webView.setWebViewClient(new ModuleWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);

            DisplayMetrics dm = MySchoolDay.appContext.getResources().getDisplayMetrics();
            if (dm.density > 2.0f) {
                webView.setInitialScale(Math.round(dm.density * 100));
            }
        }

        int headerBtnColor = AppSettings.sharedSettings().headerButtonColor();
        // The same header colour at 35% alpha is used to draw an icon in its "off" state.
        int headerBtnBgColor = HGACoreUtils.adjustAlpha(headerBtnColor, 0.35f);

        float scale = MySchoolDay.app.getResources().getDisplayMetrics().density;
        // Density is rounded before scaling, so density 2.75 gives 3 × 40 = 120-pixel square
        // icons.
        Integer buttonWidth = Math.round(scale) * 40;

        // NOTIFICATIONS BUTTON
        Bitmap bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        // An enabled toggle is drawn with the "Button" variant in full colour, and a disabled one
        // with the plain variant in the faded colour.
        if (includeNotifications == true) {
            HGSchoolStyleKit.drawFANotificationButton(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnColor);
        } else {
            HGSchoolStyleKit.drawFANotification(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnBgColor);
        }

        if (notificationsButton != null) {
            notificationsButton.setImageBitmap(bitmap);
        }

        // SOCIAL BUTTON
        bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);


        if (includeSocial == true) {
            HGSchoolStyleKit.drawFAStudentsButton(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnColor);
        } else {
            HGSchoolStyleKit.drawFAStudents(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnBgColor);
        }

        if (socialButton != null) {
            socialButton.setImageBitmap(bitmap);
        }

        // NEWS BUTTON
        bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        if (includeNews == true) {
            HGSchoolStyleKit.drawFANewsButton(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnColor);
        } else {
            HGSchoolStyleKit.drawFANews(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnBgColor);
        }

        if (newsButton != null) {
            newsButton.setImageBitmap(bitmap);
        }

        // FILTER BUTTON
        bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // A null or empty filter counts as no channel, so the filter icon is drawn faded.
        if (channelFilter == null || channelFilter.isEmpty()) {
            HGSchoolStyleKit.drawFAChannels(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnBgColor);
        } else {
            HGSchoolStyleKit.drawFAChannelsButton(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnColor);
        }

        if (filterButton != null) {
            filterButton.setImageBitmap(bitmap);
        }

        // REFRESH BUTTON
        bitmap = Bitmap.createBitmap(buttonWidth, buttonWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // The refresh icon has no state, so it is always drawn in full colour.
        HGSchoolStyleKit.drawFAReload(canvas, new RectF(0, 0, (float)buttonWidth, (float)buttonWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerBtnColor);

        if (refreshButton != null) {
            refreshButton.setImageBitmap(bitmap);
        }

        // Leaves space above the WebView for the header: 50 × rounded density in landscape and 70
        // × rounded density otherwise. At density 3 that is 150 or 210 pixels.
        if (webView != null && MySchoolDay.app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) webView.getLayoutParams();
            param.setMargins(0, (50 * Math.round(scale)), 0, 0);
            webView.setLayoutParams(param);
        } else if (webView != null) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) webView.getLayoutParams();
            param.setMargins(0, (70 * Math.round(scale)), 0, 0);
            webView.setLayoutParams(param);
        }
    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links to this host get the user id added when one is set, and then open outside the
            // app.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.linkservice.example")) {
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    url = HGACoreUtils.withUserId(url);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                if (url.contains("newspost://") == true) {
                    String[] urlParams = url.split("/");
                    String postID = urlParams[2];
                    String channel = url.replace("newspost://" + postID, "").replace("/", "");

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("school", MySchoolDay.app.currentSchoolProfile.schoolKey);
                    params.put("post", postID);
                    params.put("channel", channel);
                    params.put("userid", AgendaApplication.userId);

                    JsonObjectRequest jsonObjReq = new JsonObjectRequest
                            ("https://api.feedservice.example/newspost/", new JSONObject(params), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    if (response != null) {
                                        try {
                                            // getString throws when "content" is missing, which
                                            // skips the dialog through the catch below.
                                            Log.d("ZZZZ", response.getString("content"));

                                            MySchoolDay.app.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The dialog uses posttime as its title text and
                                                    // content as its body. optString gives empty strings
                                                    // for missing keys.
                                                    MySchoolDay.app.showHtmlDialog(response.optString("posttime"), response.optString("content"));
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("Error: ", error.getMessage());
                                }
                            });

                    // Access the RequestQueue through your singleton class.
                    MSDApi.getInstance().addToRequestQueue(jsonObjReq);

                    return true;
                }

                // Every other URL is handed to an external viewer, and returning true keeps the
                // WebView on the feed page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }
    }
}
