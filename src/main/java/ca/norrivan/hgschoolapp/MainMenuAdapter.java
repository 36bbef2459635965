/*
 * Builds the rows of the main menu list and runs the chosen entry when a row is tapped. Three
 * parallel lists share each position: names gives the label, icons a key that getIcon turns into a
 * bitmap drawn in the current theme color, and actions a key that the row's click handler matches
 * against fixed strings. A tap first dismisses the owning menu dialog. It then asks the calendar
 * module for a quick action, calls a screen method on the app object, opens a PDF from local
 * storage, or hands a web address to the system viewer. The dialog field must be set by its owner
 * before any row is tapped.
 */
package ca.norrivan.hgschoolapp;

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

class MainMenuAdapter extends ArrayAdapter<String> {

    /**
     * Menu that owns this list, assigned from outside; every tap dismisses it before the action
     * runs, so it must be set by the time a row is clicked.
     */
    public MainMenu dialog;
    /**
     * Kept to look up the layout inflater when a row view has to be created.
     */
    Context thisContext;
    /**
     * Row labels; names, actions and icons are all read with the same position index, so they must
     * be the same length and in the same order.
     */
    private ArrayList<String> names;
    private ArrayList<String> actions;
    private ArrayList<String> icons;

    /**
     * Hands the array to the superclass only; the list fields that getView reads are set by the
     * other constructor.
     */
    public MainMenuAdapter(Context context, String[] names) {
        super(context, android.R.layout.select_dialog_item, names);
        thisContext = context;

    }

    /**
     * The fields hold the same list objects the caller passed in, so later changes to those lists
     * show up when rows are next bound.
     */
    public MainMenuAdapter(Context context, ArrayList<String> names, ArrayList<String> actions, ArrayList<String> icons) {
        super(context, android.R.layout.select_dialog_item, names);
        this.names = names;
        this.actions = actions;
        this.icons = icons;
        thisContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = (LayoutInflater) thisContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.quickactionselector_entry, null);

        }


        ImageView iconView = (ImageView) rowView.findViewById(R.id.list_quick_icon);
        TextView nameTextView = (TextView) rowView.findViewById(R.id.list_quick_name);

        // Read on every bind, so a dark mode switch shows on rows bound afterwards.
        int foregroundColor = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;

        // The icon bitmap is drawn anew on each bind rather than cached.
        iconView.setImageDrawable(getIcon(icons.get(position)));
        nameTextView.setTextColor(foregroundColor);
        nameTextView.setText(names.get(position));

        // Only the first row gets a second line with the current school's name in parentheses;
        // other rows hide it explicitly so a recycled first row does not carry its subtext over.
        if (position == 0) {
            TextView subtext = (TextView) rowView.findViewById(R.id.list_quick_subtext);
            subtext.setVisibility(View.VISIBLE);
            subtext.setText("(" + MySchoolDay.app.currentStudentProfile.schoolName + ")");
        } else {
            TextView subtext = (TextView) rowView.findViewById(R.id.list_quick_subtext);
            subtext.setVisibility(View.GONE);
        }

        // Display density rounded to a whole multiplier, e.g. 1.5 becomes 2 and 2.625 becomes 3,
        // so a thick border is 6 or 9 pixels.
        int density = Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);

        // Thick separators after section rows, none for the last two rows
        View border = rowView.findViewById(R.id.list_border);
        ViewGroup.LayoutParams layoutParams = border.getLayoutParams();
        // Reset to visible first because a recycled row may have been one of the last two, whose
        // border was hidden.
        border.setVisibility(View.VISIBLE);
        // Example with 12 names: positions 1 and 5 get the thick border (12 - 7 is also 5),
        // positions 10 and 11 get none, and all others a 1 pixel line. The thick test comes first,
        // so with 6 names position 5 stays thick even though it is among the last two.
        if (position == 1 || position == 5 || position == names.size() - 7) {
            layoutParams.height = density * 3;
            border.setLayoutParams(layoutParams);
        } else if (position >= names.size() - 2) {
            border.setVisibility(View.GONE);
        } else {
            // This height is one raw pixel, not scaled by density.
            layoutParams.height = 1;
            border.setLayoutParams(layoutParams);
        }

        // Copied into a final local so the anonymous click handler can capture it.
        final String action = actions.get(position);

        // A new listener replaces any one a recycled view had, so each tap runs the action of the
        // row's current position.
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Runs before every branch, including the keys that do nothing further and return.
                dialog.dismiss();

                if (action.equals("student")) {
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.CHANGE_STUDENT);
                } else if (action.equals("search"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.SEARCH);
                else if (action.equals("news")) {
                    MySchoolDay.app.showDialogFragment(new NewsDialog(), "news");
                } else if (action.equals("notifications")) {
                    MySchoolDay.app.showDialogFragment(new NotificationsDialog(), "notifications");
                } else if (action.equals("quicklinks"))
                    MySchoolDay.app.showLinksAndFiles();
                else if (action.equals("upcoming"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.UPCOMING_EVENTS);
                else if (action.equals("todos"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.TASKS);

                else if (action.equals("photo"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.PHOTO_NOTE);

                else if (action.equals("website")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://" + MySchoolDay.app.currentSchoolProfile.website));
                        MySchoolDay.app.startActivity(intent);
                    } catch (Exception e) {

                    }
                } else if (action.equals("handbook")) {

                    // Path is a slash, then the remote prefix for the school's key, then
                    // handbook.pdf, appended to a fixed download host.
                    String handbookURL = "/" + MySchoolDay.app.remotePrefix(MySchoolDay.app.currentSchoolProfile.schoolKey) + "handbook.pdf";

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://downloads.agenda-host.example" + handbookURL));
                    try {
                        MySchoolDay.app.startActivity(intent);
                    } catch (Exception e) {

                    }
                } else if (action.equals("contacts"))
                    MySchoolDay.app.showContacts();
                else if (action.equals("studentid"))
                    return;
                else if (action.equals("channels"))
                    MySchoolDay.app.followChannels();
                else if (action.equals("documents") || action.equals("morelinks"))
                    return;
                else if (action.equals("settings"))
                    MySchoolDay.app.showSettings();
                else if (action.equals("about"))
                    MySchoolDay.app.showAbout();
                else if (action.equals("absence")) {
                    MySchoolDay.app.reportAbsence();
                } else if (action.equals("feedback"))
                    MySchoolDay.app.sendFeedback();
                else if (action.equals("weather"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.WEATHER);
                else if (action.equals("help"))
                    MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.HELP);
                else if (action.contains("file://")) {
                    // For any action other than the handbook, this stays empty. The external
                    // lookup then points at the external files directory itself, which is no file,
                    // so the internal file is used.
                    String fileName = "";

                    if (action.contains("file://handbook.pdf")) fileName = "file://schoolhandbook.pdf";

                    // getExternalFilesDir can return null when shared storage is unavailable; a
                    // null parent makes the File constructor use the child name alone.
                    File file = new File(MySchoolDay.app.getExternalFilesDir(null), fileName.replace("file://", ""));
                    if (!file.isFile())
                        file = new File(MySchoolDay.app.getFilesDir(), action.replace("file://", ""));
                    // If no file is found, the tap does nothing beyond closing the menu.
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // Content URI built through the app's FileProvider, whose authority is the
                        // package name plus ".provider". It must match the provider declared for
                        // the app, and the file must lie in one of its configured paths or this
                        // call throws.
                        Uri path = FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", file);

                        // The grant flags let the receiving viewer open the content URI; the type
                        // is set to PDF whatever the file name.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setDataAndType(path, "application/pdf");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MySchoolDay.app.startActivity(intent);

                    }
                } else if (action.contains("http")) {
                    try {
                        // The whole action string is used as the address; contains("http") also
                        // matches https addresses.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        MySchoolDay.app.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });

        return rowView;
    }

    /**
     * Draws the icon for a key into a new transparent square bitmap 40 density units wide, tinted
     * with the theme's foreground color; a key with no branch yields a blank, fully transparent
     * drawable of the same size.
     */
    private Drawable getIcon(String iconAction) {
        // Get Current Foreground Color

        int foregroundColor = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;

        int density = Math.round(AgendaApplication.getInstance().getResources().getDisplayMetrics().density);

        // Example: density 3 gives a 120 by 120 pixel bitmap, and each drawing call fits its shape
        // into a 120 by 135 rectangle starting at the top-left corner.
        int size = 40 * density;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (iconAction.equals("student")) {
            HGSchoolStyleKit.drawFAStudents(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("search")) {
            HGSchoolStyleKit.drawFASearch(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("channels")) {
            HGSchoolStyleKit.drawFAChannels(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("link")) {
            // "link" and "links" draw the same shape, as do "doc" and "book" below.
            HGSchoolStyleKit.drawIconLinks(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("links")) {
            HGSchoolStyleKit.drawIconLinks(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("contacts")) {
            HGSchoolStyleKit.drawEventIconEnvelope(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("info")) {
            HGSchoolStyleKit.drawEventIconInfo(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("id")) {
            HGSchoolStyleKit.drawFAID(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("news")) {
            HGSchoolStyleKit.drawFANews(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("notifications")) {
            HGSchoolStyleKit.drawFANotification(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("upcoming")) {
            HGSchoolStyleKit.drawFACalendar(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("todos")) {
            HGSchoolStyleKit.drawEventIconTask(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("photo")) {
            HGSchoolStyleKit.drawEventIconCamera(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("web")) {
            HGSchoolStyleKit.drawEventIconGlobe(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("website")) {
            HGSchoolStyleKit.drawFAWebsite(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("doc")) {
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("book")) {
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("settings")) {
            HGSchoolStyleKit.drawFAGears(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("weather")) {
            HGSchoolStyleKit.drawFAWeather(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("help")) {
            HGSchoolStyleKit.drawEventIconHelp(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("absence")) {
            HGSchoolStyleKit.drawFAAbsence(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("map")) {
            HGSchoolStyleKit.drawEventIconLocation(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        else if (iconAction.equals("virus")) {
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0, 0, size, 45 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        }
        // Built with the app's resources so the drawable takes the screen density for the bitmap.
        return new BitmapDrawable(AgendaApplication.getInstance().getResources(), bitmap);
    }
}
