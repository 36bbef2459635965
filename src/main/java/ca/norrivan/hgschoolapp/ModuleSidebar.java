/*
 * Builds and runs the side menu screen of the school app: a list of menu rows taken from the
 * current school profile, with a social feed WebView stacked below it inside a scroll view.
 * rebuildSidebar turns the profile's sidebarMenu entries into parallel title and icon lists, and
 * dispatches row taps by each entry's action string to dialogs, browser intents, PDF viewers, and
 * mail and dialer intents. LoadTweets fetches posts in the background and renders them into one
 * HTML string held in tweetContent and cached in shared preferences. showTweets shows that cache
 * before each refetch, and onCreateView, onResume and refresh each repeat the rebuild, profile
 * update and feed load steps. A student ID flow captures two camera photos into fixed files in the
 * external files directory and shows them in a two-slot grid.
 */
package ca.norrivan.hgschoolapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSidebar extends FragmentModule implements
        SharedPreferences.OnSharedPreferenceChangeListener, MSDDialogFragment.MSDDialogCloseListener {

    /**
     * Request codes passed to startActivityForResult by the two capture methods and matched in
     * onActivityResult; a successful first capture starts the second one, so the pair runs in this
     * order.
     */
    static final int REQUEST_TAKE_FIRST_ID_PHOTO = 77101;
    static final int REQUEST_TAKE_SECOND_ID_PHOTO = 77102;

    public static boolean storagePermission = false;
    static Context appContext;
    /**
     * Holds whichever list dialog showMoreLinks or showDocuments showed last; their row handlers
     * dismiss the dialog stored here.
     */
    static AlertDialog docsListDialog;
    /**
     * Unread news count, reset and recomputed by CheckNews on its background thread; being static,
     * it is shared by every instance of this class.
     */
    public static int newsCountCombined = 0;
    /**
     * Menu entries, each a map that must carry an action key and usually has title and optional
     * icon keys; a row's position in the list view equals its index here, which the click handler
     * relies on.
     */
    public ArrayList<Map<String, String>> sidebarMenu;
    /**
     * Hex color string such as #336699 picked by onItemSelected, or empty when the first spinner
     * position is chosen.
     */
    String localEventColor = "";
    LoadNotifications notificationLoader;
    /**
     * HTML page for the social feed: written by LoadTweets on a worker thread, then loaded into
     * socialStream and cached on the UI thread, and read back by showTweets.
     */
    String tweetContent;
    /**
     * WebView that renders tweetContent below the menu; its top margin is set to the menu height
     * by resetSocialPosition and zoomSocialPosition.
     */
    WebView socialStream;
    /**
     * Grid adapter of the open student ID dialog; onActivityResult notifies it after each photo so
     * the slot redraws from the new file.
     */
    CustomImageAdapter studentIdImgAdapter;
    int currentStudent;
    View sidebarContainer;
    String notificationContent;
    JSONObject notificationJSON;
    ArrayList<HashMap<String, String>> notificationList;
    /**
     * Spinner dialog shown while the student ID dialog builds and after each photo returns; each
     * use replaces it with the result of a fresh ProgressDialog.show call.
     */
    ProgressDialog progress;
    /**
     * Root of the inflated layout; it stays null until onCreateView runs, which refresh and
     * showTweets check before touching any views.
     */
    private View view;
    private ListView mMenuList;
    private ProgressDialog pDialog;

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public ModuleSidebar() {

    }

    public boolean isStoragePermissionGranted() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation must come first: every findViewById below, and the view field used by the
        // touch listener, rebuildSidebar and showTweets, depends on it.
        view = inflater.inflate(R.layout.module_sidebar, container, false);
        sidebarContainer = view.findViewById(R.id.SidebarContainer);
        sidebarMenu = new ArrayList<Map<String, String>>();
        Calendar now = Calendar.getInstance();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        try {
            loadSchoolInfo();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MySchoolDay.app.currentSchoolProfile.LoadUpdates();

        ScrollView scrollView;
        // touches over the part of the menu list that is still visible above
        // the social feed are passed on to the list itself
        mMenuList = (ListView) view.findViewById(R.id.sidebar_list);
        scrollView = (ScrollView) view.findViewById(R.id.tweet_scroller);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ListView listView;
                ScrollView scrollView;

                listView = (ListView) view.findViewById(R.id.sidebar_list);
                scrollView = (ScrollView) view.findViewById(R.id.tweet_scroller);

                float y = event.getY();
                // The feed sits below a top margin of the menu height, so after scrolling by
                // scrollY its top edge is at the list bottom minus scrollY, and a touch above that
                // edge lands on the visible menu. Example: list bottom 600, scrollY 100, touch at
                // y 400 gives 100 < 200, so the list takes it; at y 550 the test is 100 < 50,
                // which is false, and the scroll view keeps it.
                if (y <= listView.getBottom() && (scrollView.getScrollY() < listView.getBottom() - y)) {
                    return listView.onTouchEvent(event);
                }
                // Returning false lets the scroll view handle the touch and scroll the feed
                // normally.
                return false;
            }
        });
        scrollView.setClickable(false);

        socialStream = (WebView) view.findViewById(R.id.tweetStream);
        socialStream.getSettings().setAllowContentAccess(true);
        socialStream.getSettings().setAllowFileAccess(true);
        // JavaScript and file and content access are turned on for the generated feed page; taps
        // on its links go through HGAWebViewClient instead of navigating inside the view.
        socialStream.getSettings().setJavaScriptEnabled(true);
        socialStream.setWebViewClient(new HGAWebViewClient());

        // Needs mMenuList, found above, because it sets the list adapter and the click listener.
        rebuildSidebar();

        FrameLayout fl = (FrameLayout) view.findViewById(R.id.SidebarWrapper);
        // The background follows the dark mode setting; LoadTweets and refresh apply the same
        // choice again later.
        fl.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn()) ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        MySchoolDay.app.currentSchoolProfile.refreshAvailableChannels();
        // Shows the cached feed, if there is one, and starts a fresh background fetch.
        showTweets();

        return view;
    }

    /**
     * Rebuilds the menu list from the profile's sidebarMenu, appending Settings and About entries
     * when the profile lacks them. Titles and icons are collected in two lists that each grow by
     * exactly one element per entry, so row i, its icon and sidebarMenu entry i stay aligned for
     * the click handler.
     */
    public void rebuildSidebar() {

        ArrayList<String> menuItems = new ArrayList<String>();
        ArrayList<MenuIcon.IconImage> imageItems = new ArrayList<MenuIcon.IconImage>();

        boolean addSettings = true;
        boolean addAbout = true;

        mMenuList.setBackgroundColor(AppSettings.backgroundColor());

        // This is the profile's own list, not a copy, so the Settings and About entries appended
        // below stay in it; on the next rebuild the scan finds them and nothing is appended twice.
        sidebarMenu = MySchoolDay.app.currentSchoolProfile.sidebarMenu;

        for (Map<String, String> menuItem : sidebarMenu) {
            // Every entry needs an action value, since equals is called on it directly here and in
            // every branch below.
            if (menuItem.get("action").equals("settings")) addSettings = false;
            if (menuItem.get("action").equals("about")) addAbout = false;
        }

        if (addSettings) {
            Map<String, String> item;
            item = new HashMap<String, String>();
            item.put("title", getString(R.string.str_Settings));
            item.put("action", "settings");
            sidebarMenu.add(sidebarMenu.size(), item);
        }

        if (addAbout) {
            Map<String, String> item;
            item = new HashMap<String, String>();
            item.put("title", getString(R.string.str_About) + "/" + getString(R.string.str_Feedback));
            item.put("action", "about");
            sidebarMenu.add(sidebarMenu.size(), item);
        }

        // Default English titles from the profile are swapped for localized strings, while custom
        // titles pass through unchanged; actions with a fixed meaning always use the localized
        // label. Example: a news entry titled News shows R.string.str_News, and one titled
        // Bulletin keeps Bulletin.
        for (Map<String, String> menuItem : sidebarMenu) {
            if (menuItem.get("action").equals("news")) {
                String newsTitle = menuItem.get("title");
                if (newsTitle.equals("News")) newsTitle = getString(R.string.str_News);
                menuItems.add(newsTitle);
            } else if (menuItem.get("action").equals("notifications")) {
                menuItems.add(getString(R.string.str_Notifications));
            } else if (menuItem.get("action").equals("channels")) {
                menuItems.add(getString(R.string.select_channels));
            } else if (menuItem.get("action").equals("website")) {
                String title = menuItem.get("title");
                if (title.equals("School Website"))
                    title = getString(R.string.str_SchoolWebsite);
                menuItems.add(title);
            } else if (menuItem.get("action").equals("documents")) {
                menuItems.add(menuItem.get("title"));
            } else if (menuItem.get("action").equals("handbook")) {
                String title = menuItem.get("title");
                if (title.equals("School Handbook"))
                    title = getString(R.string.str_SchoolHandbook);
                menuItems.add(title);
            } else if (menuItem.get("action").equals("quicklinks")) {
                String title = menuItem.get("title");
                if (title.equals("Quick Links") || title.equals("Links & Files"))
                    title = getString(R.string.str_quickklinks);
                menuItems.add(title);
            } else if (menuItem.get("action").equals("contacts")) {
                String title = menuItem.get("title");
                if (title.equals("School Contacts"))
                    title = getString(R.string.str_SchoolContacts);
                menuItems.add(title);
            } else if (menuItem.get("action").equals("studentid")) {
                menuItems.add(getString(R.string.str_StudentID));
            } else if (menuItem.get("action").equals("absence")) {
                menuItems.add(getString(R.string.str_absence));
            } else if (menuItem.get("action").equals("morelinks")) {
                menuItems.add(menuItem.get("title"));
            } else if (menuItem.get("action").equals("settings")) {
                menuItems.add(getString(R.string.str_Settings));
            } else if (menuItem.get("action").equals("about")) {
                menuItems.add(getString(R.string.str_About) + "/" + getString(R.string.str_Feedback));
            } else {
                menuItems.add(menuItem.get("title"));
            }

            // An explicit icon key wins over the action; an unknown icon name falls back to the
            // handbook icon.
            if (menuItem.containsKey("icon")) {
                String icon = menuItem.get("icon");
                if (icon.equals("doc")) imageItems.add(MenuIcon.IconImage.Handbook);
                else if (icon.equals("link")) imageItems.add(MenuIcon.IconImage.Links);
                else if (icon.equals("help")) imageItems.add(MenuIcon.IconImage.Help);
                else if (icon.equals("info")) imageItems.add(MenuIcon.IconImage.Info);
                else if (icon.equals("calendar")) imageItems.add(MenuIcon.IconImage.Calendar);
                else if (icon.equals("photo")) imageItems.add(MenuIcon.IconImage.Photo);
                else if (icon.equals("web")) imageItems.add(MenuIcon.IconImage.Website);
                else if (icon.equals("feedback")) imageItems.add(MenuIcon.IconImage.Feedback);
                else if (icon.equals("student")) imageItems.add(MenuIcon.IconImage.Students);
                else if (icon.equals("news")) imageItems.add(MenuIcon.IconImage.News);
                else if (icon.equals("notifications")) imageItems.add(MenuIcon.IconImage.Notifications);
                else if (icon.equals("settings")) imageItems.add(MenuIcon.IconImage.Settings);
                else if (icon.equals("absence")) imageItems.add(MenuIcon.IconImage.Settings);
                else if (icon.equals("announce")) imageItems.add(MenuIcon.IconImage.Announce);
                else if (icon.equals("channels")) imageItems.add(MenuIcon.IconImage.Channels);
                else if (icon.equals("id")) imageItems.add(MenuIcon.IconImage.ID);
                else if (icon.equals("map")) imageItems.add(MenuIcon.IconImage.Map);
                else imageItems.add(MenuIcon.IconImage.Handbook);
            } else {
                if (menuItem.get("action").equals("news"))
                    imageItems.add(MenuIcon.IconImage.News);
                else if (menuItem.get("action").equals("notifications"))
                    imageItems.add(MenuIcon.IconImage.Notifications);
                else if (menuItem.get("action").equals("announcements"))
                    imageItems.add(MenuIcon.IconImage.Announce);
                else if (menuItem.get("action").equals("channels"))
                    imageItems.add(MenuIcon.IconImage.Channels);
                else if (menuItem.get("action").equals("website"))
                    imageItems.add(MenuIcon.IconImage.Website);
                else if (menuItem.get("action").equals("documents"))
                    imageItems.add(MenuIcon.IconImage.Handbook);
                else if (menuItem.get("action").equals("handbook"))
                    imageItems.add(MenuIcon.IconImage.Handbook);
                else if (menuItem.get("action").equals("globalnotes"))
                    imageItems.add(MenuIcon.IconImage.Handbook);
                else if (menuItem.get("action").equals("quicklinks"))
                    imageItems.add(MenuIcon.IconImage.Links);
                else if (menuItem.get("action").equals("contacts"))
                    imageItems.add(MenuIcon.IconImage.Students);
                else if (menuItem.get("action").equals("studentid"))
                    imageItems.add(MenuIcon.IconImage.ID);
                else if (menuItem.get("action").equals("morelinks"))
                    imageItems.add(MenuIcon.IconImage.Links2);
                else if (menuItem.get("action").equals("settings"))
                    imageItems.add(MenuIcon.IconImage.Settings);
                else if (menuItem.get("action").equals("absence"))
                    imageItems.add(MenuIcon.IconImage.Absence);
                else if (menuItem.get("action").equals("about"))
                    imageItems.add(MenuIcon.IconImage.Info);
                else if (menuItem.get("action").contains("file://"))
                    imageItems.add(MenuIcon.IconImage.Handbook);
                else if (menuItem.get("action").contains("http"))
                    imageItems.add(MenuIcon.IconImage.Links);
                else imageItems.add(MenuIcon.IconImage.Links);
            }

        }

        // ThemedListAdapter takes an array, so the icon list is copied into one of the same length
        // as menuItems.
        MenuIcon.IconImage[] iconArray = new MenuIcon.IconImage[imageItems.size()];
        for (int i = 0; i < imageItems.size(); i++)
            iconArray[i] = imageItems.get(i);

        ThemedListAdapter adapter = new ThemedListAdapter(getActivity(), menuItems, iconArray);
        mMenuList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sidebarMenu directly, because the rows were built one per entry
                // in the same order.
                String action = sidebarMenu.get(position).get("action");

                // The combined, school and district newsfeed actions all open the same news
                // dialog.
                if (action.equals("news")) {
                    showNews();
                } else if (action.equals("newsfeed_combined")) {
                    showNews();
                } else if (action.equals("newsfeed_school")) {
                    showNews();
                } else if (action.equals("newsfeed_district")) {
                    showNews();
                } else if (action.equals("notifications")) {
                    showNotifications();
                } else if (action.equals("channels")) {
                    selectChannels();
                } else if (action.equals("website")) {
                    schoolWebsite();
                } else if (action.equals("documents")) {
                    showDocuments();
                } else if (action.equals("handbook")) {
                    showHandbook();
                } else if (action.contains("handbook.pdf")) {
                    showHandbook();
                } else if (action.equals("quicklinks")) {
                    showQuickLinks();
                } else if (action.equals("contacts")) {
                    showContacts();
                } else if (action.equals("studentid")) {
                    showStudentID();
                } else if (action.equals("morelinks")) {
                    // moreLinks entries are title and URL pairs; with a single link the list
                    // dialog is skipped and that URL opens directly.
                    if (MySchoolDay.app.currentSchoolProfile.moreLinks.size() == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MySchoolDay.app.currentSchoolProfile.moreLinks.get(0)[1]));
                        startActivity(intent);
                    } else
                        showMoreLinks();
                } else if (action.equals("settings")) {
                    showSettings();
                } else if (action.equals("about")) {
                    showAbout();
                } else if (action.equals("absence")) {
                    reportAbsence();
                } else if (action.equals("feedback")) {
                    sendFeedback();
                } else if (action.contains("file://")) {
                    if (action.contains("file://handbook.pdf")) action = "file://schoolhandbook.pdf";
                    File file = new File(getActivity().getExternalFilesDir(null), action.replace("file://", ""));
                    if (!file.exists())
                        file = new File(getActivity().getFilesDir(), action.replace("file://", ""));
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // From Android 6 on, the file is exposed through FileProvider with the
                        // package name plus .provider as the authority, giving a content URI in
                        // place of the file URI built above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (action.contains("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                    startActivity(intent);
                }
            }
        });
        mMenuList.invalidate();
    }

    /**
     * Repeats the onCreateView refresh steps each time the fragment returns, so changes to the
     * profile's menu and feed appear without recreating the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        rebuildSidebar();
        MySchoolDay.app.currentSchoolProfile.LoadUpdates();
        MySchoolDay.app.currentSchoolProfile.refreshAvailableChannels();
        showTweets();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if (grantResults.length == 0)
            return;
        // Only the first grant result is checked; code 13131 leads to the handbook download and
        // 24242 reopens the student ID dialog.
        switch (requestCode) {
            case 13131: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        downloadHandbook();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 24242: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showStudentID();
                }
            }
        }
    }

    /**
     * Copies the file of the given name from internal storage to the external files directory with
     * a channel transfer and returns the destination. Open and transfer failures are printed, not
     * thrown, so the returned File can name a file that is absent or incomplete; callers should
     * check it before use.
     */
    private File exportFile(String fileName) throws IOException {

        File fileIn = null;
        File fileOut = null;

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            fileIn = new File(getActivity().getFilesDir(), fileName);
            fileOut = new File(getActivity().getExternalFilesDir(null), fileName);
            inChannel = new FileInputStream(fileIn).getChannel();
            outChannel = new FileOutputStream(fileOut).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Transfers the whole source from offset 0; if opening failed above, inChannel is null
            // and the exception that follows is caught here.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

        return fileOut;
    }

    /**
     * Copy the asset at the specified path to this app's private files directory.
     *
     * @param path Path to asset, relative to app's assets directory.
     */
    public void copyFileLocal(String path) {

        AssetManager assetManager = getActivity().getAssets();
        //destination
        File f = new File(getActivity().getFilesDir(), path);

        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(path);
            // Only the last path component is used, so an asset at docs/a.pdf is written as a.pdf
            // at the top of the private files directory; MODE_PRIVATE replaces any existing file
            // of that name.
            out = getActivity().openFileOutput(f.getName(), Context.MODE_PRIVATE);

            // write the output file
            copyFile(in, out);

            in.close();

            out.flush();
            out.close();

        } catch (Exception e) {
            // Any failure, such as a missing asset, is only logged and the method returns
            // normally.
            Log.e("tag>>>>>>>>>>>>", e.getMessage());
        }
    }

    /**
     * Hit test in screen coordinates that uses the view's on-screen origin plus its size, with the
     * edges counting as inside. Example: a 100 by 50 view at (20, 300) contains (120, 350) but not
     * (121, 350).
     */
    private boolean isViewContains(View view, float rx, float ry) {

        int[] l = new int[2];

        view.getLocationOnScreen(l);

        int x = l[0];

        int y = l[1];

        int w = view.getWidth();

        int h = view.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h) {

            return false;

        }

        return true;

    }



    public void onCheckboxClicked(View v) {
        ((CheckBox) v).isChecked();
    }

    /**
     * Spinner callback: position 0 means no color, and any other position takes
     * HGACoreUtils.colorArray[pos] and drops the alpha byte. Example: 0xFF336699 masked with
     * 0xFFFFFF formats as #336699.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        if (pos > 0) {
            localEventColor = String.format("#%06X", 0xFFFFFF & HGACoreUtils.colorArray[pos]);
        } else
            localEventColor = "";
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Called when a dialog opened by showNews or showNotifications closes; it brings back the
     * sidebar those methods hid.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog) {
        sidebarContainer.setVisibility(View.VISIBLE);
    }

    public void showNews() {
        NewsDialog newsdlg = new NewsDialog();
        // Hidden while the dialog is up; handleDialogClose shows it again through the delegate set
        // on the next line.
        sidebarContainer.setVisibility(View.GONE);
        newsdlg.delegate = this;
        MySchoolDay.app.showDialogFragment(newsdlg, "news");
    }

    public void showNotifications() {
        NotificationsDialog ndlg = new NotificationsDialog();
        sidebarContainer.setVisibility(View.GONE);
        ndlg.delegate = this;
        MySchoolDay.app.showDialogFragment(ndlg, "notifications");
    }

    /**
     * Lists the profile's moreLinks titles, each with the links icon, in a dark themed dialog;
     * tapping a row opens that link's URL and closes the dialog.
     */
    public void showMoreLinks() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        ListView modeList = new ListView(getActivity());
        ArrayList<String> linksMenu = new ArrayList<String>();
        for (String[] link : MySchoolDay.app.currentSchoolProfile.moreLinks) {
            linksMenu.add(link[0]);
        }
        MenuIcon.IconImage[] iconArray = new MenuIcon.IconImage[linksMenu.size()];
        for (int i = 0; i < linksMenu.size(); i++)
            iconArray[i] = MenuIcon.IconImage.Links;
        modeList.setAdapter(new ThemedListAdapter(getActivity(), linksMenu, iconArray));
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(MySchoolDay.app.currentSchoolProfile.moreLinks.get(position)[1]));
                startActivity(browser);
                // Dismisses through the static field, which builder.show below assigns before any
                // row can be tapped.
                docsListDialog.dismiss();
            }
        });
        builder.setView(modeList);
        builder.setPositiveButton("OK", null);
        docsListDialog = builder.show();
    }

    public void showQuickLinks() {
        MySchoolDay.app.showLinksAndFiles();
    }


    public void showDocuments() {
        String jsonData = HGACoreUtils.loadTextFile(MySchoolDay.app.filePrefix() + "sidebar_custom.json");
        try {
            JSONArray docsArray = new JSONArray(jsonData);

            for (int i = 0; i < docsArray.length(); i++) {
                JSONObject jObj = docsArray.getJSONObject(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("School Documents");

        ListView modeList = new ListView(getActivity());
        ArrayList<String> docsMenu = new ArrayList<String>();
        // With no documents, a single placeholder row is shown, and tapping it only closes the
        // dialog.
        if (MySchoolDay.app.currentSchoolProfile.docLinks.size() < 1) {
            docsMenu.add("( no documents found )");
            MenuIcon.IconImage[] iconArray = new MenuIcon.IconImage[2];
            iconArray[0] = MenuIcon.IconImage.Handbook;
            iconArray[1] = MenuIcon.IconImage.Handbook;
            final ThemedListAdapter adapter = new ThemedListAdapter(getActivity(), docsMenu, iconArray);
            modeList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    docsListDialog.dismiss();
                }
            });
        } else {
            for (String[] doc : MySchoolDay.app.currentSchoolProfile.docLinks) {
                docsMenu.add(doc[0]);
            }
            MenuIcon.IconImage[] iconArray = new MenuIcon.IconImage[docsMenu.size()];
            for (int i = 0; i < docsMenu.size(); i++)
                iconArray[i] = MenuIcon.IconImage.Handbook;
            final ThemedListAdapter adapter = new ThemedListAdapter(getActivity(), docsMenu, iconArray);
            modeList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    String fileName = MySchoolDay.app.currentSchoolProfile.docLinks.get(position)[1];

                    if (fileName.contains("handbook.pdf")
                            || fileName.contains("file://handbook.pdf")
                            || fileName.contains("webui/handbook")) {
                        showHandbook();
                    } else if (fileName.contains("file://")) {

                        // Same lookup as the sidebar: the external files directory first, then
                        // internal storage.
                        File file = new File(getActivity().getExternalFilesDir(null), fileName.replace("file://", ""));
                        if (!file.exists())
                            file = new File(getActivity().getFilesDir(), fileName.replace("file://", ""));
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }

                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // When the file is on disk in neither place, it is copied from the
                            // assets into internal storage and then duplicated into the external
                            // files directory, where the viewer is pointed.
                            try {
                                copyFileLocal(fileName.replace("file://", ""));
                                exportFile(fileName.replace("file://", ""));
                                file = new File(getActivity().getExternalFilesDir(null), fileName.replace("file://", ""));
                                Uri uri = Uri.fromFile(file);

                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    uri = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }

                                intent.setDataAndType(uri, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } catch (IOException e) {

                            }
                        }
                    } else if (fileName.equals("contacts")) {
                        showContacts();
                    } else {
                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName));
                        startActivity(browser);
                    }
                    // Runs after every branch, so the list closes after any tap.
                    docsListDialog.dismiss();
                }
            });
        }
        builder.setView(modeList);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        docsListDialog = builder.show();

    }

    /**
     * Background Async Task that counts the unread news items
     */
    class CheckNews extends AsyncTask<String, String, String> {

        /**
         * Context used only to read the LastReadNews preference; the two flags below choose which
         * feeds the request covers.
         */
        Context context;
        JSONParser jParser;
        boolean schoolNews;
        boolean districtNews;

        public CheckNews(Context context, boolean schoolNews, boolean districtNews) {
            this.jParser = new JSONParser();
            this.context = context;
            this.schoolNews = schoolNews;
            this.districtNews = districtNews;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting news from school
         */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);
            // Flag mapping: districtNews sets include_district, and schoolNews false sets
            // only_district. Example: both flags true send 1 and 0, while schoolNews false with
            // districtNews true sends 1 and 1.
            params.put("include_district", (districtNews ? "1" : "0"));
            params.put("only_district", (schoolNews ? "0" : "1"));
            params.put("limit", "20");
            params.put("nocontent", "1");

            JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/newsfeed/", "GET", params);
            // Reset before the result is examined, so a null reply leaves a count of zero rather
            // than a stale one.
            newsCountCombined = 0;
            if (json == null)
                return null;

            try {

                String lastNewsRead = PreferenceManager.getDefaultSharedPreferences(context).getString("LastReadNews", "");
                newsCountCombined = 0;

                // The reply is an object keyed by item; its key names are sorted and then reversed
                // into descending order.
                JSONArray names = json.names();

                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < names.length(); ++i) {
                    list.add(names.getString(i));
                }

                Collections.sort(list);
                Collections.reverse(list);

                for (int i = 0; i < list.size(); i++) {
                    JSONObject jObj = new JSONObject(json.getString(list.get(i)));
                    String source = jObj.optString("source", "");
                    // An item counts as unread when its key sorts after the stored LastReadNews
                    // key, compared without regard to case.
                    if (list.get(i).compareToIgnoreCase(lastNewsRead) > 0) {
                        newsCountCombined++;
                    }
                }
            } catch (Exception ex) {
            }
            // A parsing error ends the loop early and keeps the partial count; the returned result
            // is not used.
            return null;
        }

        /**
         * After completing background task refresh the sidebar list
         **/
        protected void onPostExecute(String result) {
            // Notifies the menu adapter so its rows are redrawn after the count changes.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ThemedListAdapter) mMenuList.getAdapter()).notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Background Async Task to load the social feed by making HTTP Request
     */
    class LoadTweets extends AsyncTask<String, String, String> {

        /**
         * Feed loader: doInBackground fetches posts and writes the finished HTML page into
         * tweetContent, and onPostExecute displays and caches it.
         */
        JSONParser jParser;
        Context context;

        public LoadTweets(Context context) {
            this.jParser = new JSONParser();
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting social posts for the school
         */
        @Override
        protected String doInBackground(String... args) {

            // Bails out before the request when the app, the profile or the school key is not set
            // yet.
            if (MySchoolDay.app == null)
                return null;
            if (MySchoolDay.app.currentSchoolProfile == null)
                return null;
            if (MySchoolDay.app.currentSchoolProfile.schoolKey == null)
                return null;

            // Building Parameters
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);

            // The reply is an object whose values are arrays of post fields; a null reply leaves
            // tweetContent as it was.
            JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/tweets2/", "GET", params);
            if (json == null)
                return null;

            try {
                boolean darkMode = AppSettings.sharedSettings().isDarkModeOn();
                // The page starts with the profile's dark or light HTML head, then overrides the
                // body background to transparent so the wrapper's color shows through.
                String simpleHtmlString = (darkMode) ? PCoreSchoolProfile.htmlBody() : PCoreSchoolProfile.htmlBodyLight();

                tweetContent = simpleHtmlString;
                tweetContent += "<style>feedblock { border-top-style: solid; border-top-width: 1px;}.feedblock ~ .feedblock { border-top-style: none; border-top-width: 0px; } body {background-color: transparent !important;}</style>";
                tweetContent += "<div class='socialfeed'> ";
                tweetContent += "<div style='width: 100%; min-height: 1em; text-align: center; padding: 8px; font-size: 14px; line-spacing: 1.5em; vertical-align: middle;'>";
                // Adds one header link per configured account, with each handle HTML-encoded
                // before it goes into the markup.
                if (MySchoolDay.app.currentSchoolProfile.twitter.length() > 0) {
                    String twitterName = TextUtils.htmlEncode(MySchoolDay.app.currentSchoolProfile.twitter);
                    tweetContent += "<div class='sociallink'><a href='https://twitter.com/" + twitterName + "' class=''><img src='file:///android_asset/indicatortwitter.svg' style='width: 1.5em; margin-bottom: -0.5em;'  />&nbsp;@" + twitterName + "</a></div>";
                }
                if (MySchoolDay.app.currentSchoolProfile.instagram.length() > 0) {
                    String instagramName = TextUtils.htmlEncode(MySchoolDay.app.currentSchoolProfile.instagram);
                    tweetContent += "<div class='sociallink'><a href='https://instagram.com/" + instagramName + "' class=''><img src='file:///android_asset/indicatorinstagram.svg' style='width: 1.5em; margin-bottom: -0.5em;'  />&nbsp;@" + instagramName + "</a></div>";
                }
                if (MySchoolDay.app.currentSchoolProfile.facebook.length() > 0) {
                    String facebookName = TextUtils.htmlEncode(MySchoolDay.app.currentSchoolProfile.facebook);
                    tweetContent += "<div class='sociallink'><a href='https://facebook.com/" + facebookName + "' class=''><img src='file:///android_asset/indicatorfacebook.svg' style='width: 1.2em; margin-bottom: -0.4em;'  />&nbsp;@" + facebookName + "</a></div>";
                }
                tweetContent +=
                        "<div class='sociallink' style='float: right; border-bottom-style: none; margin-top: -0.3em;'>" +
                                "<a href='didtap://zoomsocial' style='decoration: none !important;'>" +
                                "<img src='file:///android_asset/sort-up-duotone-" + ((darkMode) ? "dark" : "light") + ".svg' " +
                                "style='width: 1.5em; padding-right: 0.7em; ' />\ufe0f" +
                                "</a></div>";
                tweetContent += "</div>";

                int tweetCount = json.length();
                JSONArray names = json.names();
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < names.length(); ++i)
                    list.add(names.getString(i));
                // Keys are sorted and then reversed, so posts render in descending key order.
                Collections.sort(list);
                Collections.reverse(list);

                for (int i = 0; i < list.size(); i++) {
                    // Each post is a positional array: id, creation time, text, source, source
                    // display name, school name, metadata JSON, avatar URL, media JSON, and an
                    // optional tracking value at index 9.
                    JSONArray jArr = json.getJSONArray(list.get(i));
                    String tweetId = jArr.getString(0);
                    String createdAt = jArr.getString(1);
                    String tweetText = (jArr.getString(2) != null) ? jArr.getString(2) : "";
                    String tweetSource = (jArr.getString(3) != null) ? jArr.getString(3) : "";
                    String tweetSourceName = (jArr.getString(4) != null) ? jArr.getString(4) : "";
                    String tweetSchoolName = (jArr.getString(5) != null) ? jArr.getString(5) : "";
                    String tweetMetaData = (jArr.getString(6) != null) ? jArr.getString(6) : "";
                    String tweetAvatar = (jArr.getString(7) != null) ? jArr.getString(7) : "";
                    String tweetMedia = (jArr.getString(8) != null) ? jArr.getString(8) : "";
                    String tweetTracking = (jArr.length() > 9) ? jArr.getString(9) : "";

                    MSDSocialType socialType = MSDSocialType.twitter;
                    // The platform is taken from the source string; a source matching none of
                    // these tests stays as twitter.
                    if (tweetSource.contains("Facebook")) socialType = MSDSocialType.facebook;
                    else if (tweetSource.contains("RSSFeed")) socialType = MSDSocialType.rss;
                    else if (tweetSource.contains("Instagram")) socialType = MSDSocialType.instagram;

                    // Posts without an avatar use a bundled notification icon; otherwise a
                    // _normal. size marker in the URL is swapped for _bigger. to ask for a larger
                    // image.
                    String avatarUrl = "file:///android_asset/fanotifications.svg";
                    if (tweetAvatar != null && tweetAvatar.length() > 0)
                        avatarUrl = tweetAvatar.replace("_normal.", "_bigger.");

                    // A post whose source equals the school name is the school's own and gets the
                    // school block style; all others are shown as shares.
                    String feedBlockClass = (tweetSource.equals(tweetSchoolName)) ? "feedblock feedblock_school" : "feedblock feedblock_gray";
                    if (tweetSource.equals(tweetSchoolName)) {
                        try {
                            JSONObject metaInfo = new JSONObject(tweetMetaData);

                            // For the school's own posts, the metadata may carry a prefix that is
                            // removed once and a suffix that is removed everywhere; Pattern.quote
                            // makes both literal, so regex characters in them match as plain text.
                            String prefixRemovePattern = metaInfo.optString("prefix", "");
                            if (prefixRemovePattern.length() > 0)
                                tweetText = tweetText.replaceFirst(Pattern.quote(prefixRemovePattern), "");

                            String suffixRemovePattern = metaInfo.optString("suffix", "");
                            // Escaped slashes in the suffix become plain slashes before matching.
                            suffixRemovePattern = suffixRemovePattern.replaceAll("\\/", "/");
                            if (suffixRemovePattern.length() > 0)
                                tweetText = tweetText.replaceAll(Pattern.quote(suffixRemovePattern), "");
                        } catch (JSONException e) {
                        }
                    }
                    // Line breaks become <br /> before HTML parsing, which would otherwise drop
                    // them. Linkify then turns bare URLs, emails and phone numbers into links, and
                    // Html.toHtml turns the result back into markup further down.
                    tweetText = tweetText.replaceAll("(\r\n|\n)", "<br />");
                    SpannableString ss = new SpannableString(Html.fromHtml(tweetText));
                    Linkify.addLinks(ss, Linkify.ALL);


                    // Handles are shown with an @, except for Facebook and Blog sources.
                    String userIdPrefix = "@";
                    if (tweetSource.contains("Facebook") || tweetSource.contains("Blog"))
                        userIdPrefix = "";


                    String medHtml = "";
                    // Only photo items are rendered: one photo takes 96% of the width, and two or
                    // more take 45% each, so about two fit per row. Photo links pass through
                    // linkTarget, so a non-web target gives an empty href.
                    if (tweetMedia != null && tweetMedia.length() > 0) {
                        try {
                            JSONArray mArr = new JSONArray(tweetMedia);
                            String mediaSize = "width: 96%;";
                            if (mArr.length() > 1)
                                mediaSize = "width: 45%;";
                            for (int m = 0; m < mArr.length(); m++) {
                                JSONObject jMedObj = mArr.getJSONObject(m);
                                if (jMedObj.optString("type", "").equals("photo")) {
                                    medHtml += "<a href=\"" + linkTarget(jMedObj.optString("url", "")) + "\">"
                                            + "<img src=\"" + TextUtils.htmlEncode(jMedObj.optString("media_url_https", "")) + "\""
                                            + " style=\"vertical-align: top; margin: 3px; " + mediaSize + "\" />"
                                            + "</a>";
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    // Shares get a retweeted-by footer naming the school; the school's own posts
                    // from sources other than Facebook or Blog show the metadata prefix as the
                    // in-reply-to target.
                    String tweetFooterSource = "";
                    if (!tweetSource.equals(tweetSchoolName)) {
                        tweetFooterSource = "<img src='file:///android_asset/retweet-blue.svg' style='width: 14px;' width='14' />"
                                + "&nbsp;" + getString(R.string.str_retweetedby) + TextUtils.htmlEncode(tweetSchoolName);
                    } else {
                        if (!tweetSource.contains("Facebook") && !tweetSource.contains("Blog")) {
                            try {
                                JSONObject metaInfo = new JSONObject(tweetMetaData);
                                String replyTo = metaInfo.optString("prefix", "");
                                if (replyTo != null && replyTo.length() > 0)
                                    tweetFooterSource = "<strong>" + getString(R.string.str_inreplyto) + TextUtils.htmlEncode(replyTo) + "</strong>";
                            } catch (JSONException e) {
                            }
                        }
                    }


                    // RSS posts whose text or metadata contains an Instagram post address are
                    // treated as Instagram, with "on Instagram" removed from the source name.
                    if (socialType == MSDSocialType.rss) {
                        if (tweetText.contains("https://www.instagram.com/")) {
                            socialType = MSDSocialType.instagram;
                            tweetSourceName = tweetSourceName.replace("on Instagram", "");
                            tweetSource = "Instagram";
                        } else {
                            if (tweetMetaData.contains("https://www.instagram.com/")) {
                                socialType = MSDSocialType.instagram;
                                tweetSourceName = tweetSourceName.replace("on Instagram", "");
                                tweetSource = "Instagram";
                            }
                        }
                    }

                    // Post link: for twitter it is built from the source handle and the id, for
                    // Instagram it is the metadata after its "Original post: " label, and for
                    // Facebook it is cut out of the "Tap for original post" anchor embedded in the
                    // text.
                    String postUrl = "";
                    if (socialType == MSDSocialType.twitter) {
                        postUrl = "https://twitter.com/" + tweetSource + "/status/" + tweetId;
                    } else if (socialType == MSDSocialType.instagram) {
                        postUrl = tweetMetaData.replace("Original post: ", "");
                    } else if (socialType == MSDSocialType.facebook) {
                        int postIdx = tweetText.indexOf("\" style=\"font-size: smaller; color: #888;\">Tap for original post</a>");
                        // Example: text ending <br /><a href="X" style=...>Tap for original
                        // post</a> puts linkIdx just after the opening quote and postIdx at the
                        // closing quote, so substring yields X.
                        int linkIdx = tweetText.indexOf("<br /><a href=\"") + "<br /><a href=\"".length();
                        // a post without the original-post link markup gets no link
                        String originalLink = tweetText.contains("<br /><a href=\"") && linkIdx <= postIdx ? tweetText.substring(linkIdx, postIdx) : "";
                        tweetText.replace("Tap for original post", "");
                        postUrl += originalLink;
                    }

                    String socialIcon = "";
                    // linkTarget passes only http and https URLs, so an empty post link, or one
                    // with another scheme, leaves an empty href on the platform icon.
                    String postHref = linkTarget(postUrl);
                    if (socialType == MSDSocialType.twitter)
                        socialIcon = "<div class='twitlink'><a href='" + postHref + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatortwitter.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";
                    else if (socialType == MSDSocialType.instagram)
                        socialIcon = "<div class='twitlink'><a href='" + postHref + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatorinstagram.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";
                    else if (socialType == MSDSocialType.facebook)
                        socialIcon = "<div class='twitlink'><a href='" + postHref + "' style='border-bottom: 0px none #888;'><img src='file:///android_asset/indicatorfacebook.svg' style='width: 1.8em; margin-bottom: -0.5em;'  /></a></div>";

                    // Creation times are read as UTC in yyyy-MM-dd HH:mm:ss form and shown
                    // relative to now, in minutes, hours or days, with an absolute date once they
                    // are older than a week; a time that fails to parse is shown as received.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date newsDate = fmt.parse(createdAt);
                        createdAt = DateUtils.getRelativeDateTimeString(ModuleSidebar.this.getActivity().getApplicationContext(),
                                newsDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
                    } catch (ParseException e) {

                    }

                    // Every field except the already converted text, the media HTML and the footer
                    // is HTML-encoded before it goes into the block template.
                    tweetContent += PCoreSchoolProfile.htmlFeedBlock(feedBlockClass, TextUtils.htmlEncode(avatarUrl),
                            TextUtils.htmlEncode(tweetSourceName), TextUtils.htmlEncode(userIdPrefix + tweetSource),
                            Html.toHtml(ss), medHtml, tweetFooterSource, TextUtils.htmlEncode(createdAt) + socialIcon);

                }
                tweetContent += "</div></body></html>";

            } catch (JSONException e) {
                // Any failure leaves an empty page, which onPostExecute loads but does not write
                // to the cache.
                tweetContent = "";
            } catch (Exception apiExc) {
                Log.e("agenda", "Unknown exception " + apiExc.toString());
                tweetContent = "";
            }
            return null;
        }

        /**
         * After completing background task show the loaded feed
         **/
        protected void onPostExecute(String result) {
            // Skips all UI work when the fragment has no activity.
            Activity ma = getActivity();
            if (ma != null) {
                // run on ui thread to apply sidemenu color to the tweet background
                ma.runOnUiThread(new Runnable() {
                    public void run() {
                        FrameLayout fl = (FrameLayout) view.findViewById(R.id.SidebarWrapper);
                        fl.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn()) ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

                        socialStream.setBackgroundColor(Color.TRANSPARENT);

                        // Nothing is loaded when the fetch bailed out before building a page and
                        // tweetContent is still null.
                        if ((tweetContent == null) || (socialStream == null) || (mMenuList == null))
                            return;

                        socialStream.getSettings().setDefaultTextEncodingName("utf-8");
                        socialStream.loadDataWithBaseURL(null, tweetContent, "text/html", "utf-8", null);

                        if (tweetContent != null && tweetContent.length() > 0) {

                            // Get the shared preferences
                            SharedPreferences sharedPref = PreferenceManager
                                    .getDefaultSharedPreferences(MySchoolDay.appContext);

                            // Only non-empty pages are cached under TweetCache, which showTweets
                            // reads to show the feed at once when nothing is in memory.
                            sharedPref.edit().putString("TweetCache", tweetContent).apply();
                            // Moves the feed back below the menu and scrolls to the top after each
                            // fresh load.
                            resetSocialPosition();

                            int vHeight = mMenuList.getHeight();

                        }

                    }
                });
            }


        }
    }

    /**
     * Returns the URL HTML-encoded for use in an attribute, or an empty string when its scheme is
     * not http or https, which includes relative and empty input. Example: an https URL passes
     * through encoded, while a mailto: or tel: URL gives an empty string.
     */
    private static String linkTarget(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            return "";
        return TextUtils.htmlEncode(url);
    }

    class HGAWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // indexOf == 0 works as a starts-with test on the scheme and action.
            if (url.indexOf("didtap://zoomsocial") == 0) {
                zoomSocialPosition();
                return true;
            } else if (url.indexOf("didtap://feedback") == 0) {
                MySchoolDay.app.moduleSidebar.sendFeedback();
                return true;
            } else if (url.indexOf("didtap://absence") == 0) {
                MySchoolDay.app.moduleSidebar.reportAbsence();
                return true;
            } else if (url.indexOf("didtap://upcoming") == 0) {
                // Splitting on / gives didtap:, an empty part, upcoming and then the date, so
                // index 3 holds the yyyy-MM-dd segment that selects the calendar day.
                String[] linkParts = url.split("/");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date date = dateFormat.parse(linkParts[3]);
                    // After parsing, the format's calendar holds the parsed date; it is handed to
                    // the shared calendar, the calendar module's header and the selected calendar
                    // fragment.
                    Calendar cal = dateFormat.getCalendar();
                    PCoreFlexCalendar.sharedCalendar().date(cal);
                    MySchoolDay.calendarModule.updateHeader(cal);
                    MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (HGACoreUtils.isHttpsLinkTo(url, "s.schoolapp.example")) {
                String finalUrl = url;
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    finalUrl = HGACoreUtils.withUserId(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                startActivity(intent);
                return true;
            } else if (url.contains("somePartOfYourUniqueUrl")) {
                view.loadUrl(url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }
    }

    void captureTap(View v) {
    }

    /**
     * Pushes the feed down by the current menu height so the whole menu shows above it, then
     * scrolls to the top. It relies on the list having been laid out; a height of zero puts the
     * feed at the top.
     */
    public void resetSocialPosition() {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.tweet_scroller);
        int vHeight = mMenuList.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) socialStream.getLayoutParams();
        params.setMargins(0, vHeight, 0, 0);
        socialStream.setLayoutParams(params);
        scrollView.scrollTo(0, 0);

    }

    /**
     * Toggles the feed between its resting place below the menu and a position scrolled up over
     * it. Example: with a menu height of 1000 and scrollY 200, which is below the threshold of
     * 300, it scrolls to 1000 so the feed's top reaches the screen top; with scrollY 600 it
     * returns to 0.
     */
    public void zoomSocialPosition() {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.tweet_scroller);
        int vHeight = mMenuList.getHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) socialStream.getLayoutParams();
        params.setMargins(0, vHeight, 0, 0);
        socialStream.setLayoutParams(params);

        int scrollAmount = scrollView.getScrollY();
        if (scrollAmount < vHeight * 0.3) {
            scrollView.scrollTo(0, vHeight);
        } else {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Returns early when the view has not been created. Otherwise, if the feed is empty, it fills
     * it from the TweetCache preference so something shows at once; the fresh LoadTweets result
     * replaces it when done.
     */
    public void showTweets() {
        if (view == null)
            return;

        if (tweetContent == null) {
            tweetContent = "";
        }

        if (tweetContent.length() <= 0) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getApplicationContext());
            tweetContent = sharedPref.getString("TweetCache", "");

            if (tweetContent.length() > 0) {
                socialStream.getSettings().setDefaultTextEncodingName("utf-8");
                socialStream.loadDataWithBaseURL(null, tweetContent, "text/html", "utf-8", null);
                socialStream.setVisibility(View.VISIBLE);
            }

        }

        // A new fetch starts on every call, even when content is already in memory.
        new LoadTweets(ModuleSidebar.this.getActivity()).execute();

    }

    public void schoolWebsite() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://" + MySchoolDay.app.currentSchoolProfile.website));
            startActivity(browserIntent);
        } catch (Exception e) {
        }

    }

    public void downloadHandbook() {
        String prefix = MySchoolDay.app.filePrefix();
    }

    /**
     * Opens the handbook PDF from the download server, under a folder that remotePrefix derives
     * from the school key, in an external app rather than from a local copy.
     */
    public void showHandbook() {
        String docPath = "/" + MySchoolDay.app.remotePrefix(MySchoolDay.app.currentSchoolProfile.schoolKey) + "handbook.pdf";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.schoolapp.example" + docPath));
        startActivity(browserIntent);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
     * must close them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * destinationFile is a full file path, not a name relative to the app's directories.
     */
    private void CopyFromAssetsToStorage(Context context, String sourceFile, String destinationFile) throws IOException {
        InputStream in = context.getAssets().open(sourceFile);
        OutputStream out = new FileOutputStream(destinationFile);
        CopyStream(in, out);
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Uses 5 KB chunks and stops on a read of 0 or -1.
     */
    private void CopyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[5120];
        int length = input.read(buffer);
        while (length > 0) {
            output.write(buffer, 0, length);
            length = input.read(buffer);
        }
    }

    /**
     * Builds the contacts page from the profile's contacts HTML, linkified, with an absence button
     * at the top when an absence target is set. After it comes a block for each subscribed
     * channel, in name order, that has at least one phone, email, website, social or blog link.
     */
    public void showContacts() {
        String contactsHtml = MySchoolDay.app.currentSchoolProfile.contactsHtml;
        String absenceButton;
        String absenceMarker;
        if (MySchoolDay.app.currentSchoolProfile.absencesEmail.trim().length() > 0) {
            absenceButton = "<a href='didtap://absence' style='text-decoration: none; color: #eee;'><div style='border-style: solid; border-width: 1px; border-color: #eee; border-radius: 8px; padding: 5px; text-align: center; background: #333; color: #eee'>"
                    + getString(R.string.str_absence) + "</div></a>";
            absenceMarker = "BUTTON:ABSENCE";
        } else {
            absenceButton = "";
            absenceMarker = "";
        }

        // the marker goes through the Linkify pass as plain text and is swapped for the button afterwards
        SpannableString ss = new SpannableString(Html.fromHtml(absenceMarker + contactsHtml));
        Linkify.addLinks(ss, Linkify.ALL);
        // The marker survives as plain text through Html.toHtml, so replacing it injects the raw
        // button markup; with no absence target, the replacement only strips marker text already
        // present in the contacts HTML.
        String contactsContent = Html.toHtml(ss).replaceAll("BUTTON:ABSENCE", absenceButton)
                + "<style>.msdlink { margin: 5px; margin-bottom: 10px;} .msdicon {width: 1em; margin-top: 0.1em; margin-right: 0.2em;} </style><div style='font-size: 1.1em;'>";
        try {
            for (String channelKey : MySchoolDay.app.currentSchoolProfile.subscribedChannelsSortedByName()) {
                MSDChannel channel = MySchoolDay.app.currentSchoolProfile.channels.get(channelKey);
                ArrayList<MSDLink> links = new ArrayList<MSDLink>();
                if (!channel.phone.isEmpty())
                    links.add(new MSDLink(channel.phone, "tel:" + channel.phone, "phone"));
                if (!channel.email.isEmpty())
                    links.add(new MSDLink(channel.email, "mailto:" + channel.email, "email"));
                if (!channel.link.isEmpty())
                    links.add(new MSDLink(getString(R.string.str_ci_website), channel.link, "website"));
                // Handles may be stored with or without @; it is stripped for the URL and added
                // back once for the label.
                if (!channel.twitter.isEmpty())
                    links.add(new MSDLink("@" + channel.twitter.replace("@", ""),
                            "https://twitter.com/" + channel.twitter.replace("@", ""), "twitter"));
                if (!channel.instagram.isEmpty())
                    links.add(new MSDLink("@" + channel.instagram.replace("@", ""),
                            "https://instagram.com/" + channel.instagram.replace("@", ""), "instagram"));
                if (!channel.facebook.isEmpty())
                    links.add(new MSDLink("@" + channel.facebook.replace("@", ""),
                            "https://facebook.com/" + channel.facebook.replace("@", ""), "facebook"));
                if (!channel.blog.isEmpty())
                    links.add(new MSDLink(getString(R.string.str_ci_blog), channel.blog, "news"));

                // Channels with no links are skipped entirely, their teacher line included.
                if (links.size() > 0) {
                    contactsContent += "<div style='background-color: #226EA4; color: #fff; width: 90%; padding: 10px; font-size: 1.1em;'><img style='width: 1.1em; margin-top: 0.1em;' src='file:///android_asset/icon-white-channels.svg' />&nbsp;"
                            + channel.name + "</div>";
                    if (!channel.teacher.isEmpty())
                        contactsContent += "<div style='margin: 5px;'>" + MenuIcon.html("teacher") + channel.teacher + "</div>";
                    for (MSDLink link : links)
                        contactsContent += link.getHtml();
                }
            }
            contactsContent += "</div>";
        } catch (Exception e) {
        }
        // If building a channel block throws, the part built so far is still shown.
        MySchoolDay.app.showHtmlDialog(getString(R.string.str_SchoolContacts), contactsContent);
    }

    /**
     * Reports true below Android 6, where permissions are granted at install, and also when the
     * fragment has no activity. Otherwise, when the camera is not yet allowed, it shows an
     * explanation dialog whose OK button triggers the system request, and returns false at once,
     * so the caller must be invoked again after access is given.
     */
    public boolean isCameraPermissionGranted() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && getActivity() != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            int hasPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage(getString(R.string.str_allowall));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.CAMERA},
                                        35353);
                            }
                        });
                alertDialog.show();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Once camera access is allowed, opens the student ID dialog: a two-slot grid of stored
     * photos, an Add button that starts the two-photo capture, and a Done button. Tapping a slot
     * opens that slot's file in ImageViewer.
     */
    public void showStudentID() {
        try {
            if (isCameraPermissionGranted()) {

                if (progress == null)
                    progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The show call replaces whatever progress dialog was created above; it is
                // dismissed once the ID dialog is up.
                progress = ProgressDialog.show(getActivity(),
                        getActivity().getResources().getString(R.string.str_retrieving), "", false);

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final AlertDialog studentidDialog;
                View v;
                v = inflater.inflate(R.layout.student_id_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);

                studentidDialog = builder.create();
                Matrix m = new Matrix();
                m.postRotate(90);

                // Kept final for the slot tap handler, which builds the same file path as the
                // capture methods.
                final File storageDir = getActivity().getExternalFilesDir(null);

                studentIdImgAdapter = new CustomImageAdapter(getActivity());
                GridView myList = (GridView) v.findViewById(R.id.photoList);
                myList.setAdapter(studentIdImgAdapter);
                TextView addPhoto = (TextView) (v.findViewById(R.id.addIdButton));
                addPhoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        takeFirstIdPhoto();
                    }
                });
                TextView donePhoto = (TextView) (v.findViewById(R.id.doneIdButton));
                donePhoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        studentidDialog.dismiss();
                    }
                });
                myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        try {
                            // position is the slot number, 0 or 1, appended to the path exactly as
                            // takeFirstIdPhoto and takeSecondIdPhoto do.
                            String imgPath = storageDir.getAbsolutePath() + "/" + MySchoolDay.app.currentSchoolProfile.schoolKey + "_studentID" + String.valueOf(position);
                            Intent intent = new Intent(getActivity().getApplicationContext(), ImageViewer.class);
                            intent.putExtra("imagepath", imgPath);
                            startActivity(intent);
                        } catch (Exception ex) {
                            Log.e("OpenIdImage", ex.getMessage());
                        }
                    }
                });

                studentidDialog.setView(v);
                studentidDialog.show();

                // make sure we have camera permission
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    isCameraPermissionGranted();
                }
                if (progress != null)
                    progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter with two fixed slots, 0 and 1, matching the two photo files written by
     * takeFirstIdPhoto and takeSecondIdPhoto. Each getView reads its slot's file again, so
     * notifyDataSetChanged after a capture shows the new image.
     */
    public class CustomImageAdapter extends BaseAdapter {
        Context context;
        Bitmap[] _data;

        public CustomImageAdapter(Context context) {
            super();
            this.context = context;
        }

        public Object getItem(int position) {
            return _data[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;
            // Inflates a row only when no recycled one is given; the image is set fresh below
            // either way.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int layoutId = R.layout.studentiditem;
                row = inflater.inflate(layoutId, null);
            }

            try {
                Bitmap myBitmap = null;
                ImageView myImage = (ImageView) row.findViewById(R.id.idPhoto);

                String imgPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + MySchoolDay.app.currentSchoolProfile.schoolKey + "_studentID" + String.valueOf(position);
                File fImgPath = new File(imgPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at 1/16 of the width and height, about 1/256 of the pixels, which is
                // enough for a thumbnail. Example: a 3000 by 4000 photo loads at roughly 188 by
                // 250.
                options.inSampleSize = 16;
                if (fImgPath.exists())
                    myBitmap = BitmapFactory.decodeFile(imgPath, options);
                else
                    MySchoolDay.app.currentSchoolProfile.setWatermark(myImage);

                if (myBitmap != null) {
                    // Square images count as landscape, and portrait ones are turned 90 degrees
                    // clockwise, so the 188 by 250 example becomes 250 by 188.
                    boolean landscape = (myBitmap.getWidth() < myBitmap.getHeight()) ? false : true;

                    if (!landscape) {
                        Matrix m = new Matrix();
                        m.postRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
                                myBitmap.getHeight(), m, true);
                        myImage.setImageBitmap(rotatedBitmap);
                    } else {
                        myImage.setImageBitmap(myBitmap);
                    }
                }
            } catch (Exception ex) {
                Log.e("CustomImageAd::getView", ex.getMessage());
            }
            return row;
        }

        /**
         * Always two slots, whether or not their files exist.
         */
        public int getCount() {
            return 2;
        }
    }

    /**
     * Handles camera results: a successful first capture redraws the grid and immediately starts
     * the second capture, while a successful second capture only redraws. A cancelled or failed
     * capture ends the sequence, and any exception is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_TAKE_FIRST_ID_PHOTO && resultCode == Activity.RESULT_OK) {
                if (progress == null)
                    progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress = ProgressDialog.show(getActivity(),
                        getActivity().getResources().getString(R.string.str_retrieving), "", false);
                studentIdImgAdapter.notifyDataSetChanged();
                progress.dismiss();
                takeSecondIdPhoto();
            } else if (requestCode == REQUEST_TAKE_SECOND_ID_PHOTO && resultCode == Activity.RESULT_OK) {
                if (progress == null)
                    progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress = ProgressDialog.show(getActivity(),
                        getActivity().getResources().getString(R.string.str_retrieving), "", false);
                studentIdImgAdapter.notifyDataSetChanged();
                progress.dismiss();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Starts the camera app writing to slot 0's file, and only when some app can handle image
     * capture. The file is created first and the capture starts only if it is a regular file;
     * createNewFile leaves an existing photo in place for the camera to overwrite. Exceptions stop
     * the capture silently.
     */
    void takeFirstIdPhoto() {
        File storageDir = getActivity().getExternalFilesDir(null);
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {

                String idPhotoPath = storageDir.getAbsolutePath() + "/" + MySchoolDay.app.currentSchoolProfile.schoolKey + "_studentID" + String.valueOf(0);
                File file = new File(idPhotoPath);
                file.createNewFile();

                if (file.isFile()) {
                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoURI = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        photoURI = Uri.fromFile(file);
                    }
                    takePictureIntent
                            .putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent,
                            REQUEST_TAKE_FIRST_ID_PHOTO);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same as takeFirstIdPhoto but for slot 1 and REQUEST_TAKE_SECOND_ID_PHOTO, which
     * onActivityResult treats as the end of the sequence.
     */
    void takeSecondIdPhoto() {
        File storageDir = getActivity().getExternalFilesDir(null);
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                String idPhotoPath = storageDir.getAbsolutePath() + "/" + MySchoolDay.app.currentSchoolProfile.schoolKey + "_studentID" + String.valueOf(1);
                File file = new File(idPhotoPath);
                file.createNewFile();
                if (file.isFile()) {

                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoURI = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        photoURI = Uri.fromFile(file);
                    }
                    takePictureIntent
                            .putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent,
                            REQUEST_TAKE_SECOND_ID_PHOTO);
                }
            } catch (Exception ex) {

            }
        }
    }

    public void showSettings() {
        MySchoolDay.app.showSettings();
    }


    public void selectChannels() {
        MySchoolDay.app.followChannels();
    }

    /**
     * Assembles the about page in order: the profile's about text with a rule after it when
     * non-empty, about.html with the school name filled in, feedback and app-request buttons, and
     * release notes rendered from markdown. Then come the version footer, a privacy policy button
     * and the acknowledgments button.
     */
    public void showAbout() {
        String aboutContent = "";
        int versionCode = 0;
        String versionName = "";
        try {
            // Version name and code come from the package info; if the lookup fails they stay
            // empty and 0.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        String mentionsLink = "<br /><a href='didtap://acks' style='text-decoration: none;'><div class='hgbutton'>" + getString(R.string.str_acknowledgments) + "</div></a>";
        String feedbackLink = "<br /><a href='didtap://feedback' style='text-decoration: none;'><div class='hgbutton'>" + getString(R.string.str_sendfeedback) + "</div></a>";
        String requestLink = "<br /><a href='https://vendor.example/contact' style='text-decoration: none;'><div class='hgbutton'>" + getString(R.string.str_requestapp) + "</div></a>";

        String aboutFooter = "<div style='background: #444; border: 2px solid #aaa; border-radius: 8px; color: #eee; padding: 8px;'>" +
                "<div style='font-size: smaller;'><img src='file:///android_asset/app_icon.png' width=15%%; style='margin-right: 0.7em; float: left; border-radius: 8px'>" +
                "My School Day<br />version " + versionName + " (" + versionCode + ")" +
                "</div>" +
                "<br /><div style='clear: left; text-align: right; color: #eee;'>" +
                "<span style='color: #eee;'>&copy; 2021</span><br />" +
                "<strong><span style='color: #eee;'>Example Software Ltd.</span></strong>" +
                "</div>" +
                "<div style='font-size: smaller; clear: both; text-align: center;'>" +
                "<br /><em>provided in partnership with <a href='https://partner.example/yearbooks/' style='color:#eee; text-decoration: underline;'>Partner Co</a></em><br /><!--<img src='file:///android_asset/friesens.png' width=45%%>-->" +
                "</div>" +
                "</div>" +
                "</body></html>";
        MySchoolDay.app.showHtmlDialog(getString(R.string.str_About),
                MySchoolDay.app.currentSchoolProfile.about +
                        ((MySchoolDay.app.currentSchoolProfile.about.length() > 0) ? "<hr />" : aboutContent) +
                        loadAboutFile() + feedbackLink + requestLink + HGACoreUtils.markdownToHtml(HGACoreUtils.loadTextFile("releasenotes.md", true)) + aboutFooter +
                        "<br /><a href='https://docs.schoolapp.example/privacy.pdf' style='text-decoration: none;'><div class='hgbutton'>Privacy Policy</div></a>" +
                        mentionsLink);
    }

    /**
     * Chooses how to report an absence from the single absencesEmail value, compared in lower
     * case. A web address opens the browser with the original value, mailto: or anything with @
     * starts an email, tel: or any digit opens the dialer, and other text falls back to email.
     * Values of one character or less do nothing. Example: office ext 12 has no @ but has digits,
     * so it dials 12.
     */
    public void reportAbsence() {
        String target = MySchoolDay.app.currentSchoolProfile.absencesEmail.toLowerCase();
        Intent browserIntent;
        if (target == null || target.length() <= 1) {
            return;
        } else if (target.contains("http://") || target.contains("https://")) {
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MySchoolDay.app.currentSchoolProfile.absencesEmail));
            startActivity(browserIntent);
        } else if (target.contains("mailto:") || target.contains("@")) {
            sendAbsence();
        } else if (target.contains("tel:") || toPhoneNumber(target).length() > 0) {
            callAbsence();
        } else
            sendAbsence();
    }

    /**
     * Keeps digits only: (012) 345 becomes 012345, and a value with no digits gives an empty
     * string.
     */
    public String toPhoneNumber(String input) {
        return input.replaceAll("[^0-9]", "");
    }

    /**
     * Opens the dialer with the digits of absencesEmail; ACTION_VIEW with a tel: URI shows the
     * number without placing the call.
     */
    public void callAbsence() {
        String target;
        String phone = MySchoolDay.app.currentSchoolProfile.absencesEmail;

        target = "tel:" + toPhoneNumber(phone);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(target));
        startActivity(intent);
    }

    /**
     * Opens an email draft to absencesEmail with a fixed subject and a body template whose
     * ellipses the user fills in, ending with a line naming the school.
     */
    public void sendAbsence() {
        // only email apps should handle this
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + MySchoolDay.app.currentSchoolProfile.absencesEmail));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Student Absence");
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The body is passed as a Spanned built by Html.fromHtml rather than as a plain string, so
        // its bold and italic parts are kept as styling.
        intent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<b>Student name:</b> \u2026<br /> Will be absent on <b>\u2026</b> due to \u2026.<p />\n" +
                        "<p /><hr /><p /><i>Sent using the " + MySchoolDay.app.currentSchoolProfile.schoolname + " school app.</i>"));
        startActivity(intent);
    }

    /**
     * Opens an email draft to the fixed feedback address; the subject names the school, and the
     * body lists the device manufacturer and model, the Android release, and the app version name
     * and code.
     */
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:apps@vendor.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "My School Day" + " (" + MySchoolDay.app.currentSchoolProfile.schoolname + ") app feedback");
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo pInfo = MySchoolDay.app.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        intent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml(
                        "<b>Device:</b> " + Build.MANUFACTURER + "/" + Build.MODEL + "<br /><b>Android:</b> " + Build.VERSION.RELEASE + "\n"
                                + "<br /><b>App version</b> " + versionName + "(" + versionCode + ")\n"
                                + "<hr /><br /><br /><i>Enter your comments and feedback here</i>\n\n"));
        startActivity(intent);

    }

    /**
     * Fills the %%SCHOOL%% token with the school name wherever it appears in about.html.
     */
    public String loadAboutFile() {
        return HGACoreUtils.loadTextFile("about.html").replace("%%SCHOOL%%", MySchoolDay.app.currentSchoolProfile.schoolname);
    }

    private void loadSchoolInfo() throws IOException {
    }

    /**
     * Weights the red, green and blue channels by 0.2126, 0.7152 and 0.0722 and counts the color
     * as dark when the sum is below 0.2. Example: black gives 0 and is dark, while pure blue,
     * 0,0,255, gives about 18.4 and is not.
     */
    public static boolean isDarkColor(int color) {
        if (android.R.color.transparent == color) {
            return true;
        }

        boolean rtnValue = false;

        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};

        // get luminance
        double luminance = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];

        if (luminance < 0.2f) {
            rtnValue = true;
        }

        return rtnValue;
    }

    @Override
    public void refresh() {
        super.refresh();

        MySchoolDay.app.setTabBarAppearance(false);
        if (this.view == null)
            return;

        Log.d("\u2b55\ufe0f\u2b55\ufe0f ### sidebar ", "refreshing...");
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.SidebarWrapper);
        fl.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn()) ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        rebuildSidebar();

        MySchoolDay.app.currentSchoolProfile.LoadUpdates();

        MySchoolDay.app.currentSchoolProfile.refreshAvailableChannels();
        showTweets();
    }

    /**
     * Platform of a feed post, chosen in LoadTweets from the source string and used to pick the
     * post link and the icon.
     */
    public enum MSDSocialType {
        twitter, facebook, rss, instagram,
    }

    /**
     * Resolves an Html img source name as a drawable, first in the app package and then among the
     * framework drawables. Bounds are set to the intrinsic size because Html draws a drawable at
     * its bounds; a name found in neither place gives null.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {

            int id;

            id = getResources().getIdentifier(source, "drawable", getActivity().getPackageName());
            if (id == 0) {
                // the drawable resource wasn't found in our package, maybe it is a stock android drawable?
                id = getResources().getIdentifier(source, "drawable", "android");
            }
            if (id == 0) {
                // prevent a crash if the resource still can't be found
                return null;
            } else {
                Drawable d = getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }
    }
}
