/*
 * Base fragment for app modules that builds the shared module header and a message banner from
 * global state: `MySchoolDay.app` and `appContext`, `AppSettings.sharedSettings()` and
 * `PCoreFlexCalendar.sharedCalendar()`. `onResume` finds the menu button and banner views once and
 * keeps them in fields, wiring the menu button to the app menu and the banner to a dialog.
 * `updateHeader` redraws the header from the current school profile: colour, height by
 * orientation, an optional tiled theme picture, title and student-name colours, button icons drawn
 * into bitmaps, and the spinner background. `updateBanner` shows the first banner for the
 * calendar's current date. Tapping the banner opens a `WebView` dialog that lists every banner for
 * that date.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

public class FragmentModule extends Fragment {
    /**
     * Stays null until `enableBanner` finds it in a view that exists, so `updateBanner` checks it
     * before use.
     */
    public RelativeLayout bannerView;
    /**
     * Looked up lazily by `enableMenuButton`. While it is null, `refreshMenuButton` does nothing.
     */
    private ImageView menuButton;
    public ModuleCalendar calendarModule;

    @Override
    public void onResume() {
        // The fragment's view exists by now, so the one-time lookups in `enableMenuButton` and
        // `enableBanner` can succeed here. Both skip the lookup once their field is set.
        super.onResume();
        enableMenuButton();
        enableBanner();
    }

    /**
     * Empty here; any saving is left to classes that override it.
     */
    public void save() {
    }

    /**
     * Redraws the menu icon and banner from current settings, but not the rest of the header; that
     * is `updateHeader`'s job.
     */
    public void refresh() {
        MySchoolDay.app.setTabBarAppearance(false);
        refreshMenuButton();
        updateBanner();
    }

    public void refreshMenuButton() {
        if(menuButton != null && MySchoolDay.app != null) {
            // Density is rounded to a whole number, so the 40dp square becomes 40 × round(density)
            // pixels. For example, density 2.625 rounds to 3, giving a 120×120 bitmap.
            int density = Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);
            int buttonColor = AppSettings.sharedSettings().headerButtonColor();
            // A new bitmap is drawn on every call, so a change in `headerButtonColor` shows up the
            // next time this runs.
            Bitmap menuBitmap = Bitmap.createBitmap( 40 * density, 40 * density, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(menuBitmap);
            // AspectFit keeps the glyph's proportions inside the square.
            HGSchoolStyleKit.drawFAMore(c, new RectF(0f, 0f, 40 * density, 40 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, buttonColor);
            menuButton.setImageBitmap(menuBitmap);
        }
    }

    /**
     * Simply delegates to `refresh`, so the logo is redrawn only as part of the menu icon and
     * banner update.
     */
    public void refreshLogo() {
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Listeners are attached only on the call that first finds the button, so repeated calls do
     * not stack handlers. If the view or button is missing, the lookup is retried on the next
     * call.
     */
    public void enableMenuButton() {
        if (menuButton == null) {
            if (getView() != null) {
                menuButton = (ImageView)getView().findViewById(R.id.menuButton);
                if (menuButton != null) {
                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySchoolDay.app.showAppMenu(v);
                        }
                    });
                    // A long press opens the same menu as a tap. Returning true consumes the
                    // event, so no plain click follows it.
                    menuButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MySchoolDay.app.showAppMenu(v);
                            return true;
                        }
                    });
                }
            }
        }
        // Runs even when the button was already cached, so the icon always picks up the current
        // button colour.
        refreshMenuButton();
    }

    /**
     * Must be called only after the view exists, because `getView()` is dereferenced without a
     * check. A layout without `module_title` is ignored.
     */
    public void setTitle(String title) {
        View view = getView();
        TextView titleView = view.findViewById(R.id.module_title);
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * When the view is gone, only the menu icon is refreshed. Otherwise the header is rebuilt in
     * this order: plain colour, status bar, text colours, height, themed picture, student name,
     * button icons, menu button, spinner background, tab bar.
     */
    public void updateHeader() {
        if (getView() == null) {
            refreshMenuButton();
            return;
        }

        View view = getView();

        View header = view.findViewById(R.id.module_header);
        // The plain app colour is set first; a theme picture applied further down replaces it.
        header.setBackgroundColor(MySchoolDay.app.currentSchoolProfile.appColor);

        MySchoolDay.app.updateStatusBar();

        int headerfg = MySchoolDay.app.currentSchoolProfile.headerForeground();
        if (getView().findViewById(R.id.module_title) != null)
            ((TextView) view.findViewById(R.id.module_title)).setTextColor(headerfg);
        if (getView().findViewById(R.id.header_studentname) != null)
            ((TextView) view.findViewById(R.id.header_studentname)).setTextColor(headerfg);

        int density = Math.round(MySchoolDay.appContext.getResources().getDisplayMetrics().density);
        int orientation = MySchoolDay.appContext.getResources().getConfiguration().orientation;
        // Landscape uses a 50dp header and portrait uses 70dp. With a rounded density of 3, that
        // is 150px or 210px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ViewGroup.LayoutParams params = getView().findViewById(R.id.module_header).getLayoutParams();
            params.height = 50 * density;
            getView().findViewById(R.id.module_header).setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = getView().findViewById(R.id.module_header).getLayoutParams();
            params.height = 70 * density;
            getView().findViewById(R.id.module_header).setLayoutParams(params);
        }

        // A theme name of one character or less counts as no theme, and the header keeps its plain
        // colour.
        if (MySchoolDay.app.currentSchoolProfile.theme.length() > 1) {
            DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

            boolean pictureOnHeader = false;

            // This blank bitmap is only a starting value. If no theme name below matches,
            // `pictureOnHeader` stays false and the bitmap is never shown.
            Bitmap h = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

            // Each check is an exact `equals`, so at most one of these branches can match a given
            // theme.
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("pride")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.pride);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("snowflakes")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.snowflakes);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("halloween")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.halloween);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("spring")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.spring);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("spring2")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.spring2);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("thanksgiving")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.thanksgiving);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("remembrance")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.remembrance);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("fall")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.fall);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("garland")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.garland);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("winter")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.winter);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("beach")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.beach);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("shamrocks")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.shamrocks);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("books")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.books);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("exams")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.exams);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("easter")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.easter);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("summer")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.summer);
                pictureOnHeader = true;
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.equals("valentine")) {
                h = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.valentine);
                pictureOnHeader = true;
            }

            if (pictureOnHeader) {
                // Any exception in this block, such as a null bitmap from a failed decode reaching
                // `createScaledBitmap`, is swallowed. The header then keeps the plain colour and
                // the text colours set above.
                try {
                    BitmapDrawable bitmapDrawable;

                    // These three pictures are scaled to 600dp wide and the others to 150dp, all
                    // 75dp tall. At density 2, that is 1200×150 versus 300×150 pixels.
                    if (MySchoolDay.app.currentSchoolProfile.theme.equals("books") ||
                            MySchoolDay.app.currentSchoolProfile.theme.equals("remembrance") ||
                            MySchoolDay.app.currentSchoolProfile.theme.equals("summer")
                    ) {
                        bitmapDrawable = new BitmapDrawable(MySchoolDay.appContext.getResources(), Bitmap.createScaledBitmap(h, (int) (600 * metrics.density), (int) (75 * metrics.density), true));
                    } else {
                        bitmapDrawable = new BitmapDrawable(MySchoolDay.appContext.getResources(), Bitmap.createScaledBitmap(h, (int) (150 * metrics.density), (int) (75 * metrics.density), true));
                    }

                    // Repeat tiling fills the whole header however wide it is.
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    View headerView = view.findViewById(R.id.module_header);

                    if (headerView != null) {
                        headerView.setBackground(bitmapDrawable);
                    }

                    // set text color for module title, student name
                    if (!MySchoolDay.app.currentSchoolProfile.headerTextWhite) {
                        if (view.findViewById(R.id.module_title) != null)
                            ((TextView) view.findViewById(R.id.module_title)).setTextColor(headerfg);
                        if (getView().findViewById(R.id.header_studentname) != null)
                            ((TextView) view.findViewById(R.id.header_studentname)).setTextColor(headerfg);
                    } else {
                        if (view.findViewById(R.id.module_title) != null)
                            ((TextView) view.findViewById(R.id.module_title)).setTextColor(Color.WHITE);
                        if (getView().findViewById(R.id.header_studentname) != null)
                            ((TextView) view.findViewById(R.id.header_studentname)).setTextColor(Color.WHITE);
                    }

                    // With a theme picture the student name is hidden. The text set further down
                    // still changes, but nothing in this class makes the name visible again.
                    if (getView().findViewById(R.id.header_studentname) != null)
                        ((TextView) view.findViewById(R.id.header_studentname)).setVisibility(View.INVISIBLE);
                } catch (Exception ignored) {
                }
            }
        }

        // Student name
        String studentName = new StudentProfile(MySchoolDay.app.currentStudent).name;
        // The profile name "Student1" is shown as empty text. Any other name is wrapped in
        // parentheses, so a name N appears as "( N )".
        if (getView().findViewById(R.id.header_studentname) != null) {
            if (!studentName.equals("Student1")) {
                ((TextView) getView().findViewById(R.id.header_studentname)).setText("( " + studentName + " )");
            } else {
                ((TextView) getView().findViewById(R.id.header_studentname)).setText("");
            }
        }

        // Header buttons
        int buttonColor = AppSettings.sharedSettings().headerButtonColor();
        ImageView reloadButton = (ImageView)view.findViewById(R.id.button_reload);
        ImageView backButton   = (ImageView)view.findViewById(R.id.button_back);

        // This bitmap is allocated even when the layout has no reload button.
        Bitmap reloadBitmap = Bitmap.createBitmap(40 * density, 40 * density, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(reloadBitmap);

        if (reloadButton != null) {
            HGSchoolStyleKit.drawFAReload(can, new RectF(0f, 0f, 40 * density, 40 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, buttonColor);
            reloadButton.setImageBitmap(reloadBitmap);
        }
        if (backButton != null) {
            // The back icon gets its own bitmap, so it does not draw over the reload icon's
            // canvas.
            Bitmap backBitmap = Bitmap.createBitmap(40 * density, 40 * density, Bitmap.Config.ARGB_8888);
            can = new Canvas(backBitmap);
            HGSchoolStyleKit.drawFABack(can, new RectF(0f, 0f, 40 * density, 40 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, buttonColor);
            backButton.setImageBitmap(backBitmap);
        }

        enableMenuButton();

        Spinner spinner = getView().findViewById(R.id.moduleSpinner);
        if (spinner != null) {
            // A light app colour gets the black spinner background. When a theme is set,
            // `headerTextWhite` decides instead, overriding that first choice.
            if (PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor)) {
                spinner.setBackgroundResource(R.drawable.spinner_background_clear_black);
            } else {
                spinner.setBackgroundResource(R.drawable.spinner_background_clear);
            }
            if (MySchoolDay.app.currentSchoolProfile.theme.length() > 1) {
                if (!MySchoolDay.app.currentSchoolProfile.headerTextWhite) {
                    spinner.setBackgroundResource(R.drawable.spinner_background_clear_black);
                } else {
                    spinner.setBackgroundResource(R.drawable.spinner_background_clear);
                }
            }
        }

        // Both this and the last line below run on every full header update, after the menu button
        // has been wired.
        MySchoolDay.app.setTabBarAppearance(false);

        refreshMenuButton();
    }

    /**
     * Spinner adapter for the header that picks row text colour by the same rule as the spinner
     * background in `updateHeader`. Light app colour, or a theme without white header text, gives
     * black text.
     */
    public class HeaderSpinnerAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        public HeaderSpinnerAdapter (ArrayList<String> headings) {
            super(MySchoolDay.appContext, R.layout.header_spinner_item, headings);
            items = headings;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // The theme override applies only in one direction. A theme without white text forces
            // the black layout, but a theme with white text leaves the colour-based choice in
            // place.
            boolean light = PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor);
            if (MySchoolDay.app.currentSchoolProfile.theme.length() > 1) {
                if (!MySchoolDay.app.currentSchoolProfile.headerTextWhite) {
                    light = true;
                }
            }
            if (light) {
                // A new row is inflated on every call, and its text is read from `items` by
                // position.
                view = LayoutInflater.from(MySchoolDay.appContext).inflate(R.layout.header_spinner_item_black, parent, false);
            } else {
                view = LayoutInflater.from(MySchoolDay.appContext).inflate(R.layout.header_spinner_item, parent, false);
            }
            TextView item = view.findViewById(R.id.spinner_entry);
            item.setText(items.get(position));
            return view;
        }
        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }

    /**
     * Finds the banner view once and attaches its click handler. The dialog content is built fresh
     * on each tap, so it always reflects the current date and settings.
     */
    public void enableBanner() {
        View view = getView();
        if(view != null && bannerView == null) {
            bannerView = view.findViewById(R.id.bannerview);
            if(bannerView != null) {
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog theme follows the app's dark-mode setting.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MySchoolDay.app, (AppSettings.sharedSettings().isDarkModeOn() ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
                        WebView webView = new WebView(MySchoolDay.appContext);
                        String html = "<style>body { margin: 0px; padding: 0px;}</style>";

                        // Each banner for the current date becomes one bordered `div`, appended to
                        // `html` in the order returned.
                        for (MSDMessageBannerInfo a : MySchoolDay.app.currentSchoolProfile.bannersForDate(PCoreFlexCalendar.sharedCalendar().currentDate)) {
                            String item;

                            // A transparent banner colour gives a `div` without background. Any
                            // other colour is drawn at 0.35 alpha.
                            if(a.color != Color.TRANSPARENT) {
                                item = "<div style='padding: 0.5em; border-bottom: 1px solid #888; background-color: " + HGACoreUtils.colorToRGBA(a.color, 0.35f) + ";'>";
                            } else {
                                item = "<div style='padding: 0.5em; border-bottom: 1px solid #888;'>";
                            }

                            // In dark mode the `div` is rebuilt with the colour at 0.25 alpha,
                            // replacing the choice above even for transparent colours. The
                            // `WebView` background turns black only when at least one banner
                            // exists.
                            if(AppSettings.sharedSettings().isDarkModeOn()) {
                                webView.setBackgroundColor(Color.BLACK);
                                item = "<div style='padding: 0.5em; border-bottom: 1px solid #888; background-color: " + HGACoreUtils.colorToRGBA(a.color, 0.25f) + ";'>";
                            }

                            // image
                            String img = "";
                            // An empty icon name or "none" shows no image. Otherwise the
                            // HTML-encoded name forms a drawable file name. In light mode a CSS
                            // filter renders the icon black.
                            if (!a.icon.isEmpty() && !a.icon.equals("none")) {
                                img = "<img src='file:///android_res/drawable/eventicon" + TextUtils.htmlEncode(a.icon) + ".png' style='width: 2.5em; height: 2.5em; float: left; " + (AppSettings.sharedSettings().isDarkModeOn() ? "" : "-webkit-filter: brightness(0%) opacity(100%);") + "' />";
                            }

                            // Title and body are joined by a blank line before link and markdown
                            // processing.
                            String text = a.title + "\n\n" + a.body;

                            // each address found is linked where it stands, so a repeated address
                            // or one that begins another is linked once
                            String linked = "";
                            int from = 0;
                            for(String url : HGACoreUtils.extractUrls(text)) {
                                // The search starts at `from`, just past the previous anchor, so
                                // each occurrence is linked at its own place. For example, a
                                // 4-character address at index 3 adds the 3 preceding characters
                                // plus the anchor, then moves `from` to 7.
                                int at = text.indexOf(url, from);
                                String anchor = "<a href='" + url + "'>" + url + "</a>";
                                linked += text.substring(from, at) + anchor;
                                from = at + url.length();
                            }
                            // Whatever follows the last address is appended unchanged. When no
                            // address is found, `from` is 0 and the text stays as it was.
                            text = linked + text.substring(from);

                            // body
                            item += img + HGACoreUtils.markdownToHtml(text) + "</div>";
                            html += item;
                        }

                        // The asset base URL lets relative paths in the wrapped HTML resolve
                        // against the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", AppSettings.sharedSettings().wrapHTML(html, false), "text/html", "utf-8", null);
                        dialogBuilder.setView(webView);
                        // The OK handler does nothing itself; pressing it just closes the dialog.
                        dialogBuilder.setPositiveButton(FragmentModule.this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        dialogBuilder.show();
                    }
                });
            }
        }
    }

    /**
     * Shows the single banner from `bannerForDate` for the calendar's current date and hides the
     * banner when that banner's title is empty.
     */
    public void updateBanner() {
        enableBanner();

        try {
            // update the text here!
            MSDMessageBannerInfo info = MySchoolDay.app.currentSchoolProfile.bannerForDate(PCoreFlexCalendar.sharedCalendar().currentDate);
            if (bannerView != null) {
                if(info.title.length() > 0) {
                    bannerView.setVisibility(View.VISIBLE);
                    // `compositeColors` lays the banner colour over the mode's background, so a
                    // translucent banner colour becomes an opaque blend. A fully transparent
                    // colour leaves just the background.
                    bannerView.setBackgroundColor(ColorUtils.compositeColors(info.color, (AppSettings.sharedSettings().isDarkModeOn()) ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND ));

                    TextView tv = bannerView.findViewById(R.id.bannerview_text);
                    ImageView iv = bannerView.findViewById(R.id.bannerview_icon);
                    if (tv != null) {
                        tv.setText(info.title);
                        tv.setTextColor((AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND ));
                        if (iv != null)
                            iv.setImageBitmap(MSDEventIcon.getIcon(info.icon, 30, (AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND)));

                        ImageView moreButton = getView().findViewById(R.id.bannerview_more);
                        // The "more" icon appears when this banner has a body or the date has more
                        // than one banner, since the dialog then has more to show.
                        if((info.body != null && info.body.length() > 0) ||
                                MySchoolDay.app.currentSchoolProfile.bannersForDate(PCoreFlexCalendar.sharedCalendar().currentDate).size() > 1) {
                            int density = Math.round(getResources().getDisplayMetrics().density);
                            // A 25dp icon follows the same rounded-density sizing as the header
                            // buttons, for example 75×75 pixels at density 3.
                            Bitmap moreBitmap = Bitmap.createBitmap( 25 * density, 25 * density, Bitmap.Config.ARGB_8888);
                            Canvas mc = new Canvas(moreBitmap);

                            HGSchoolStyleKit.drawFAMore(mc, new RectF(0f, 0f, 25 * density, 25 * density), HGSchoolStyleKit.ResizingBehavior.AspectFit, (AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND));
                            moreButton.setImageBitmap(moreBitmap);

                            moreButton.setVisibility(View.VISIBLE);
                        } else {
                            moreButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
        } catch(Exception e) {
            return;
        }
    }
}
