/*
 * Builds each row of a quick-action menu from three parallel lists (display names, action keys,
 * icon keys) and routes a tap on a row to the matching app screen, web page or local PDF. getView
 * inflates or reuses a row view, draws its icon through getIcon, and styles its text and separator
 * by position. It then attaches a click listener that first dismisses the public dialog field and
 * then dispatches on the row's action string. Text and icon colors are read from AppSettings on
 * each bind, so a dark-mode change shows on the next bind. The dialog field must be set before any
 * row is tapped.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("ALL")
class AppMenuAdapter extends ArrayAdapter<String>{
    /**
     * Display titles, one per row, indexed by position. The same list is handed to ArrayAdapter as
     * its backing data, so its size sets the row count, and actions and icons need at least as
     * many entries.
     */
    private ArrayList<String> names;
    /**
     * Action key per row, such as "student", "search" or a URL string; read at bind time and
     * captured by that row's click listener.
     */
    private ArrayList<String> actions;
    /**
     * Icon key per row, passed to getIcon; a key getIcon does not recognise gives a blank icon.
     */
    private ArrayList<String> icons;
    public AlertDialog dialog;
    Context thisContext;
    /**
     * Stores only the context; the three list fields that getView reads are filled by the other
     * constructor.
     */
    public AppMenuAdapter(Context context, String[] args) {
        super(context, android.R.layout.select_dialog_item, args);
        thisContext = context;
    }
    public AppMenuAdapter(Context context, ArrayList<String> argNames, ArrayList<String> argActions, ArrayList<String> argIcons) {
        super(context, android.R.layout.select_dialog_item, argNames);
        names = argNames;
        actions = argActions;
        icons = argIcons;
        thisContext = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row arrives with its view already inflated, so only a fresh row is inflated
        // from the entry layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.quickactionselector_entry, null);
        }
        ImageView imageView = (ImageView)convertView.findViewById(R.id.list_quick_icon);
        TextView textView = (TextView)convertView.findViewById(R.id.list_quick_name);
        // Dark mode is rechecked on every bind, since AppSettings can switch it by time of day.
        int foregroundColor = (AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;
        imageView.setImageDrawable(getIcon(icons.get(position)));
        textView.setTextColor(foregroundColor);
        textView.setText(names.get(position));
        // The first row is the profile entry. Its title becomes the profile-button string, and its
        // subtext shows the first name entry, a slash, and the current student profile's school
        // name.
        if (position == 0) {
            TextView subTextView = (TextView)convertView.findViewById(R.id.list_quick_subtext);
            subTextView.setVisibility(View.VISIBLE);
            subTextView.setText(names.get(position) + "/" + MySchoolDay.app.currentStudentProfile.schoolName);
            textView.setText(MySchoolDay.app.getString(R.string.str_profilebutton));
        }
        else {
            TextView subTextView = (TextView)convertView.findViewById(R.id.list_quick_subtext);
            subTextView.setVisibility(View.GONE);
        }
        // The default separator is one raw pixel, not scaled by density.
        int borderHeight = 1;
        // Density is rounded to a whole multiplier, so 2.625 rounds to 3 and a thick separator
        // becomes 9 pixels tall.
        int pixelMultiplier = Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);
        View borderView = convertView.findViewById(R.id.list_border);
        ViewGroup.LayoutParams layoutParams = borderView.getLayoutParams();
        // Visibility is reset before the checks, because a recycled view may have been one of the
        // hidden last rows.
        borderView.setVisibility(View.VISIBLE);
        // Rows 1, 5 and the row seven from the end get a thick separator. With 12 names that is
        // rows 1 and 5 (12 - 7 = 5), and rows 10 and 11 get none. This test runs before the
        // last-two test, so a thick row keeps its separator even when it is also one of the last
        // two.
        if (position == 1 || position == 5 || position == names.size() - 7) {
            borderHeight = pixelMultiplier * 3;
            layoutParams.height = borderHeight;
            borderView.setLayoutParams(layoutParams);
        }
        else {
            // The last two rows get no separator.
            if (position >= names.size() - 2) {
                borderView.setVisibility(View.GONE);
            }
            else {
                layoutParams.height = borderHeight;
                borderView.setLayoutParams(layoutParams);
            }
        }
        // Captured as final so the anonymous listener keeps this row's action, even if the same
        // view is later rebound to another position.
        final String action = actions.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss comes first, so the menu closes whatever the action does, including
                // the branches that do nothing.
                dialog.dismiss();
                if (action.equals("student"))
                    MySchoolDay.app.showProfileSwitcher();
                else if (action.equals("search")) {
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.SEARCH);
                }
                else if (action.equals("news") || action.equals("notifications"))
                    ; // no action
                else if (action.equals("quicklinks"))
                    MySchoolDay.app.showLinksAndFiles();
                else if (action.equals("upcoming"))
                    MySchoolDay.app.showUpcoming();
                else if (action.equals("todos"))
                    MySchoolDay.app.showAllTasks();
                else if (action.equals("photo"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.PHOTO_NOTE);
                else if (action.equals("website")) {
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + MySchoolDay.app.currentSchoolProfile.website));
                        MySchoolDay.app.startActivity(webIntent);
                    }
                    catch (Exception e) {
                    }
                }
                else if (action.equals("handbook")) {
                    // The URL is built from the school's remote prefix plus "handbook.pdf".
                    String path = "/" + MySchoolDay.app.remotePrefix(MySchoolDay.app.currentSchoolProfile.schoolKey) + "handbook.pdf";
                    // The intent is built outside the try, so only a failure of startActivity is
                    // caught.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.agendahost.example"+path));
                    try {
                        MySchoolDay.app.startActivity(webIntent);
                    }
                    catch (Exception e) {
                    }
                }
                else if (action.equals("contacts"))
                    MySchoolDay.app.showContacts();
                else if (action.equals("studentid"))
                    ; // no action
                else if (action.equals("channels"))
                    MySchoolDay.app.followChannels();
                else if (action.equals("documents") || action.equals("morelinks"))
                    ; // no action
                else if (action.equals("settings"))
                    MySchoolDay.app.showSettings();
                else if (action.equals("about"))
                    MySchoolDay.app.showAbout();
                else if (action.equals("absence"))
                    MySchoolDay.app.reportAbsence();
                else if (action.equals("feedback"))
                    MySchoolDay.app.sendFeedback();
                else if (action.equals("weather"))
                    MySchoolDay.app.showWeather();
                else if (action.equals("help"))
                    MySchoolDay.app.showHelp();
                else if (action.contains("file://")) {
                    String foundFilename = "";
                    if (action.contains("file://handbook.pdf"))
                        foundFilename = "file://schoolhandbook.pdf";

                    // The app's external files directory is checked first.
                    File filePath = new File(MySchoolDay.app.getExternalFilesDir(null), foundFilename.replace("file://", ""));
                    if (!filePath.isFile())
                        filePath = new File(MySchoolDay.app.getFilesDir(), action.replace("file://", ""));

                    // If neither location holds the file, the tap does nothing beyond closing the
                    // menu.
                    if (filePath.exists()) {
                        Uri path = Uri.fromFile(filePath);
                        Intent legacyBrowseIntent = new Intent(Intent.ACTION_VIEW);
                        String appId = MySchoolDay.appContext.getApplicationContext().getPackageName();
                        // The file URI is replaced by a content URI from the FileProvider whose
                        // authority is the package name plus ".provider". The viewer app reaches
                        // the file through the grant flags below, not through a raw path.
                        path = FileProvider.getUriForFile(MySchoolDay.appContext, appId+".provider", filePath);

                        legacyBrowseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        legacyBrowseIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Every file opened here is typed as a PDF, whatever its extension.
                        String filetype = "application/pdf";
                        legacyBrowseIntent.setDataAndType(path, filetype);
                        legacyBrowseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MySchoolDay.app.startActivity(legacyBrowseIntent);
                    }
                }
                else if (action.contains("http")) {
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        MySchoolDay.app.startActivity(webIntent);
                    }
                    catch (Exception e) {
                    }
                }
            }
        });

        return convertView;
    }
    /**
     * Renders the named icon in the current foreground color into a fresh square bitmap, 40
     * density-scaled units per side. An unrecognised name leaves the bitmap fully transparent. At
     * density 3 the side is 120 pixels and the drawing rect is 120 by 135, so AspectFit sizes the
     * figure against a frame 15 pixels taller than the bitmap.
     */
    private Drawable getIcon(String name) {
        int foregroundColor = (AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;
        int pixelMultiplier = Math.round(AgendaApplication.getInstance().getResources().getDisplayMetrics().density);
        int menuIconSize = 40;
        int side = pixelMultiplier * menuIconSize;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // "link" and "links" draw the same figure, as do "doc" and "book".
        if (name.equals("student"))
            HGSchoolStyleKit.drawFAStudents(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"student"
        else if (name.equals("search"))
            HGSchoolStyleKit.drawFASearch(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"search"
        else if (name.equals("channels"))
            HGSchoolStyleKit.drawFAChannels(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"channels"
        else if (name.equals("link"))
            HGSchoolStyleKit.drawIconLinks(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"link"
        else if (name.equals("links"))
            HGSchoolStyleKit.drawIconLinks(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);// "links"
        else if (name.equals("contacts"))
            HGSchoolStyleKit.drawEventIconEnvelope(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"contacts"
        else if (name.equals("info"))
            HGSchoolStyleKit.drawEventIconInfo(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"info"
        else if (name.equals("id"))
            HGSchoolStyleKit.drawFAID(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"id"
        else if (name.equals("news"))
            HGSchoolStyleKit.drawFANews(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"news"
        else if (name.equals("notifications"))
            HGSchoolStyleKit.drawFANotification(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"notifications"
        else if (name.equals("upcoming"))
            HGSchoolStyleKit.drawFACalendar(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"upcoming"
        else if (name.equals("todos"))
            HGSchoolStyleKit.drawEventIconTask(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"todos"
        else if (name.equals("photo"))
            HGSchoolStyleKit.drawEventIconCamera(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"photo"
        else if (name.equals("web"))
            HGSchoolStyleKit.drawEventIconGlobe(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"web"
        else if (name.equals("website"))
            HGSchoolStyleKit.drawFAWebsite(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"website"
        else if (name.equals("doc"))
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"doc"
        else if (name.equals("book"))
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"book"
        else if (name.equals("settings"))
            HGSchoolStyleKit.drawFAGears(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"settings"
        else if (name.equals("weather"))
            HGSchoolStyleKit.drawFAWeather(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"weather"
        else if (name.equals("help"))
            HGSchoolStyleKit.drawEventIconHelp(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"help"
        else if (name.equals("absence"))
            HGSchoolStyleKit.drawFAAbsence(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"absence"
        else if (name.equals("map"))
            HGSchoolStyleKit.drawEventIconLocation(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"map"
        else if (name.equals("virus"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0, 0, side, pixelMultiplier * (menuIconSize + 5)), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);//"virus"
        // The drawable is wrapped with the app's resources so it takes its display density from
        // them.
        return new BitmapDrawable(AgendaApplication.getInstance().getResources(), bitmap);
    }
}
