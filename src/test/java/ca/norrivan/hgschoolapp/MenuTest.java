/*
 * Drives the running app through Robolectric from a started school, opening menu entries, sidebar
 * rows and module tabs, then checks what each one shows or which outside activity it starts. Most
 * tests start at a school key through the base class and act on the current dialog. They read the
 * result from the last HTML that dialog's WebView loaded, or from the next intent the activity
 * started. The private helpers at the end select a module tab by class, find the WebView inside a
 * dialog's view tree, and hand link taps to the page's WebViewClient the way a real WebView would.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The menu, sidebar and module-tab jobs, each from the app's start. */
public class MenuTest extends AppTestBase {

    @Test
    public void bannerTapListsTheDaysBanners() {
        MySchoolDay app = startAt("NHS");
        assertTrue("the home sidebar covers the calendar", app.moduleSidebar.isHidden());
        // calendarModule is a static field of MySchoolDay, so the click reaches whichever calendar
        // module the app last stored there; settle() runs before the dialog is read.
        MySchoolDay.calendarModule.bannerView.performClick();
        settle();
        String html = html(dialog());
        // The whole HTML is the failure message, so a failing run prints what the dialog showed;
        // the next check requires a banner that is not for this day to be absent.
        assertTrue(html, html.contains("Spirit Week") && html.contains("Wear school colours all week!"));
        assertFalse(html.contains("Course Selection"));
    }

    @Test
    public void quickLinksOpenWhatTheyList() {
        MySchoolDay app = startAt("NHS");
        // Following a channel first makes that channel's links join the school's in the
        // quick-links list, which the second assertion checks.
        follow(app, "Athletics", "Sports");
        menu(app, "Links & Files");
        ListView list = dialog().findViewById(R.id.popupQuickLinksList);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Cafeteria Menu") && rows.contains("Bell Schedule") && rows.contains("Student Handbook"));
        assertTrue(rows, rows.contains("Sports") && rows.contains("Schedules"));
        // A row tap must start a view activity for the row's link; started() takes the next
        // started intent, so each call sees a new one.
        tapRow(list, "Bell Schedule");
        assertEquals("https://www.northgate.example/bells", started(app).getDataString());
    }

    @Test
    public void schoolWebsiteOpensTheBrowser() {
        MySchoolDay app = startAt("NHS");
        menu(app, "School Website");
        Intent intent = started(app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.northgate.example", intent.getDataString());
    }

    @Test
    public void handbookOpensItsDocument() {
        MySchoolDay app = startAt("NHS");
        menu(app, "Handbook");
        // Only the file-name ending is checked, so any host serving that file passes.
        assertTrue(started(app).getDataString().endsWith("/nhs_handbook.pdf"));
    }

    @Test
    public void contactsShowTheSchoolsAndFollowedChannelsDetails() {
        MySchoolDay app = startAt("NHS");
        // With the channel followed, the contacts dialog adds that channel's details; a channel
        // that is not followed, checked last, must stay out.
        follow(app, "Athletics", "Sports");
        menu(app, "Contacts");
        String html = html(dialog());
        assertTrue(html, html.contains("Main office") && html.contains("tel:5550100"));
        assertTrue(html, html.contains("Sports") && html.contains("Ms. Chen")
                && html.contains("mailto:athletics@northgate.example") && html.contains("https://twitter.com/NorthgateSports"));
        assertFalse(html.contains("Concert Band"));
    }

    @Test
    public void absenceFromContactsDraftsAnEmail() {
        MySchoolDay app = startAt("NHS");
        sidebar(app, "School Contacts");
        // The absence link uses an app-specific scheme that the WebViewClient turns into a mail
        // draft to the attendance address instead of loading it.
        tapLink(dialog(), "didtap://absence");
        Intent intent = started(app);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:attendance@northgate.example", intent.getDataString());
    }

    @Test
    public void sidebarContactsLinkAFollowedChannelsBlog() {
        MySchoolDay app = startAt("NHS");
        follow(app, "Athletics", "Sports");
        sidebar(app, "School Contacts");
        // The same dialog is read twice: once for the failure message and once for the check that
        // the followed channel's blog is an anchor.
        assertTrue(html(dialog()), html(dialog()).contains("<a href='https://blog.northgate.example/sports'>"));
    }

    @Test
    public void weatherShowsTheForecast() {
        MySchoolDay app = startAt("NHS");
        menu(app, "Weather");
        String html = html(dialog());
        assertTrue(html.contains("Light Snow") && html.contains("Feels like <strong>-8</strong>"));
    }

    @Test
    public void helpShowsHelpMarkdown() {
        MySchoolDay app = startAt("NHS");
        menu(app, "Help");
        String html = html(dialog());
        assertTrue(html, html.contains("<h1>Help</h1>") && html.contains("The feed tab gathers"));
    }

    @Test
    public void aboutFeedbackAndAcknowledgements() {
        MySchoolDay app = startAt("NHS");
        menu(app, "About");
        Dialog about = dialog();
        String html = html(about);
        assertTrue(html, html.contains("Northgate is a grade 8-12 school") && html.contains("version 1.0 (1)"));
        // One dialog serves three links in turn: the feedback scheme becomes a mail intent, an
        // ordinary web link goes out to an outside activity, and the acknowledgements scheme shows
        // a new page, so dialog() is read again afterwards.
        tapLink(about, "didtap://feedback");
        Intent intent = started(app);
        assertEquals("mailto:apps@vendor.example", intent.getDataString());
        tapLink(about, "https://vendor.example/contact");
        assertEquals("https://vendor.example/contact", started(app).getDataString());
        tapLink(about, "didtap://acks");
        assertTrue(html(dialog()), html(dialog()).contains("Uses Volley, CommonMark and AndroidX."));
    }

    @Test
    public void helpTourStepsThroughItsImages() {
        // ImageDialog is built alone from an explicit intent with no extras, not through the app's
        // start.
        ImageDialog tour = Robolectric.buildActivity(ImageDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageDialog.class)).setup().get();
        ImageView image = tour.findViewById(R.id.help_image);
        // getCreatedFromResId reports which drawable resource the image was made from, so each
        // step can be matched by resource entry name.
        assertEquals(R.drawable.help1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Five clicks move from help1 to help6, one image each; the click after help6 must finish
        // the activity instead of showing another image.
        for (int n = 2; n <= 6; n++) {
            image.performClick();
            assertEquals("help" + n, tour.getResources().getResourceEntryName(
                    shadowOf(image.getDrawable()).getCreatedFromResId()));
        }
        image.performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void sidebarDocumentsHandbookAndMoreLinksOpenWhatTheyList() {
        MySchoolDay app = startAt("NHS");
        sidebar(app, "Links & Files");
        // Links & Files in the sidebar only has to open the same quick-links dialog as the menu
        // entry; its rows are covered by quickLinksOpenWhatTheyList.
        assertNotNull(dialog().findViewById(R.id.popupQuickLinksList));
        sidebar(app, "Documents");
        tapRow(list(dialog()), "Supply List");
        assertEquals("https://www.northgate.example/supplies.pdf", started(app).getDataString());
        sidebar(app, "School Handbook");
        assertEquals("https://downloads.schoolapp.example/nhs_handbook.pdf", started(app).getDataString());
        sidebar(app, "More Links");
        // The exact string pins both the order of the rows and that there are three of them.
        assertEquals("Counselling||Library Catalogue||Athletics||", rows(list(dialog())));
        tapRow(list(dialog()), "Library Catalogue");
        assertEquals("https://library.northgate.example/", started(app).getDataString());
    }

    @Test
    public void linksTabOpensItsLinks() {
        MySchoolDay app = startAt("NHS");
        ModuleLinks links = (ModuleLinks) tab(app, ModuleLinks.class);
        ListView list = links.getView().findViewById(R.id.links_list);
        // The links tab lists the same three links, in the same order, as the sidebar's More
        // Links.
        assertEquals("Counselling||Library Catalogue||Athletics||", rows(list));
        tapRow(list, "Athletics");
        assertEquals("https://www.northgate.example/athletics", started(app).getDataString());
    }

    @Test
    public void websiteTabShowsItsNoticeOnceThenThePage() {
        MySchoolDay app = startAt("NHS");
        ModuleWebsite website = (ModuleWebsite) tab(app, ModuleWebsite.class);
        WebView page = website.getView().findViewById(R.id.webView);
        // Before the notice is accepted, the page holds the notice as loaded data and no URL has
        // been loaded; the agree button then loads the site.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Northgate Website"));
        assertNull(shadowOf(page).getLastLoadedUrl());
        website.getView().findViewById(R.id.agreebuttonweb).performClick();
        assertEquals("https://www.northgate.example/", shadowOf(page).getLastLoadedUrl());

        // launch() starts the app again on the stored state, so the stored acceptance must send
        // the page straight to the site, with no notice data and the agree button not visible.
        app = launch();
        website = (ModuleWebsite) tab(app, ModuleWebsite.class);
        page = website.getView().findViewById(R.id.webView);
        assertNull(shadowOf(page).getLastLoadData());
        assertEquals("https://www.northgate.example/", shadowOf(page).getLastLoadedUrl());
        assertNotEquals(View.VISIBLE, website.getView().findViewById(R.id.agreebuttonweb).getVisibility());
    }

    @Test
    public void websiteTabOpensOnlyTheLinkHostsLinksOutside() {
        MySchoolDay app = startAt("NHS");
        ModuleWebsite website = (ModuleWebsite) tab(app, ModuleWebsite.class);
        website.getView().findViewById(R.id.agreebuttonweb).performClick();
        WebView page = website.getView().findViewById(R.id.webView);
        // shouldOverrideUrlLoading is called as the WebView would call it on a link tap. The first
        // host only begins with the link host's name, so it must stay in the WebView; only the
        // exact host leaves for an outside activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://s.agendalink.example.net/news");
        assertNull(started(app));
        assertEquals("https://s.agendalink.example.net/news", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://s.agendalink.example/news");
        // Only the prefix is checked, so anything the app appends to the URL before sending it out
        // still passes.
        assertTrue(started(app).getDataString().startsWith("https://s.agendalink.example/news"));
    }

    @Test
    public void weatherTabShowsTheForecast() {
        MySchoolDay app = startAt("NHS");
        ModuleWeather weather = (ModuleWeather) tab(app, ModuleWeather.class);
        WebView page = weather.getView().findViewById(R.id.webView);
        // The weather tab loads its forecast through loadDataWithBaseURL, so that call is the one
        // read here.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Light Snow"));
    }

    @Test
    public void absenceFromTheSidebarCallsTheSchool() {
        // The school decides what the sidebar's absence entry does: at LSS it dials a number, and
        // at RSA, in the next test, it opens a web form.
        MySchoolDay app = startAt("LSS");
        sidebar(app, "Report an Absence");
        Intent intent = started(app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:5550142", intent.getDataString());
    }

    @Test
    public void absenceFromTheSidebarOpensTheSchoolsForm() {
        MySchoolDay app = startAt("RSA");
        sidebar(app, "Report an Absence");
        assertEquals("https://www.riverside.example/Absence?Form=Student", started(app).getDataString());
    }

    @Test
    public void studentIdTakesTwoPhotosAndShowsThem() throws Exception {
        MySchoolDay app = startAt("NHS");
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the app's capture intent resolve
        // in the test's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        sidebar(app, "Student ID");
        // button1 is the positive button of the first dialog, and pressing it leads to a
        // permission request.
        dialog().findViewById(android.R.id.button1).performClick();
        settle();
        String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
        // The permissions are granted in the shadow application, and the result callback is then
        // called directly with the request code that was recorded.
        shadowOf(app.getApplication()).grantPermissions(asked);
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        Dialog studentId = dialog();
        studentId.findViewById(R.id.addIdButton).performClick();
        // Two shots are taken in turn. Each pass takes the next capture intent and writes a
        // 320x240 PNG to the file named by the last segment of its output Uri in the external
        // files dir. It then returns RESULT_OK with no data, so the app has to read the file
        // itself.
        for (int shot = 0; shot < 2; shot++) {
            Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), output.getLastPathSegment()))) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(app).receiveResult(capture, Activity.RESULT_OK, null);
            settle();
        }
        GridView grid = studentId.findViewById(R.id.photoList);
        for (int i = 0; i < 2; i++) {
            ImageView photo = grid.getAdapter().getView(i, null, grid).findViewById(R.id.idPhoto);
            // Each grid cell must hold a scaled copy: the 320-pixel-wide photo shows as 20 pixels
            // wide, one sixteenth of its width.
            assertEquals(20, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        }
    }

    /** Taps the tab of the school's module of that kind and returns the module. */
    private static FragmentModule tab(MySchoolDay app, Class<?> kind) {
        // Tab positions match indexes in moduleFragments, so the first module of the given class
        // picks the tab; a missing module ends in an AssertionError naming the class.
        for (int i = 0; i < app.moduleFragments.size(); i++) {
            if (kind.isInstance(app.moduleFragments.get(i))) {
                app.tabBar.getTabAt(i).select();
                settle();
                return app.moduleFragments.get(i);
            }
        }
        throw new AssertionError("no tab " + kind);
    }

    private static WebView webView(Dialog dialog) {
        // The WebView is found by class anywhere in the decor view, so the helper works for any
        // dialog layout that contains one.
        return (WebView) find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** What the dialog's WebView shows. */
    private static String html(Dialog dialog) {
        // Only content passed through loadDataWithBaseURL is seen here.
        return shadowOf(webView(dialog)).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link of the dialog's page, handed to the app's WebViewClient as the WebView does. */
    private static void tapLink(Dialog dialog, String url) {
        WebView view = webView(dialog);
        // The boolean result is ignored; any intent the app starts is read afterwards through
        // started().
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        settle();
    }

    private static Intent started(MySchoolDay app) {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row see two
        // different starts, and it gives null when nothing was started, as
        // websiteTabOpensOnlyTheLinkHostsLinksOutside expects.
        return shadowOf(app).getNextStartedActivity();
    }
}
