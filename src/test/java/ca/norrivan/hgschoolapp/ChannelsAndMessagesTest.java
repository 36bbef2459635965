/*
 * Checks following channels, the news and notification popups, the merged feed, the social stream
 * and push messages. Each test starts the app at a school and acts through list rows, buttons and
 * spinners. Following is checked against the server's subscription set for
 * AgendaApplication.userId. Content shown on screen is read from the HTML last loaded into a
 * WebView. Push tests either call FcmService.onMessageReceived or deliver an intent with
 * "nmessage" and "ntitle" extras. They then move the main looper on 500 ms and read the popup, and
 * closePush dismisses it with the positive button.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ca.norrivan.stubserver.StubServer;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 13: channels, news, notifications, the feed, the social stream and push messages. */
public class ChannelsAndMessagesTest extends AppTestBase {

    @Test
    public void followAndUnfollowChannels() {
        MySchoolDay app = startAt("NHS");
        Dialog channels = followChannels(app);
        ListView list = list(channels);
        // At first only the three channel groups are listed; tapping a group lists its channels
        // under it.
        assertEquals("|Athletics|Music|School|", rows(list));
        tapRow(list, "Athletics");
        tapRow(list, "Music");
        tapRow(list, "School");
        // Expanded, each group lists its channels and their details. Private channels carry a
        // "(private)" prefix.
        assertTrue(rows(list).contains("|Sports|Ms. Chen, Gym|Music|Concert Band|(private) Mr. Alvarez, Music Room|School|Library|"));

        // A tap on a channel row toggles it: the first adds NHS.sports on the server and the
        // second removes it.
        tapRow(list, "Sports");
        settle();
        assertTrue(checked(list, "Sports"));
        assertTrue(subscriptions().contains("NHS.sports"));
        tapRow(list, "Sports");
        settle();
        assertFalse(checked(list, "Sports"));
        assertFalse(subscriptions().contains("NHS.sports"));

        tapRow(list, "Library");
        // Library, tapped just before, is public and follows at once. Concert Band is private, so
        // the tap asks for the code of its key, band.
        tapRow(list, "Concert Band");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("The channel band is private. Please enter its code."));
        enterCode("0000");
        // A wrong code leaves the channel unfollowed and shows the error in a new prompt.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Incorrect code for band. Please try again."));
        assertFalse(subscriptions().contains("NHS.band"));
        enterCode("1234");
        // The right code follows band, and Library, followed without a code, is still in the set.
        assertTrue(subscriptions().containsAll(Set.of("NHS.band", "NHS.library")));
        tapRow(list, "Music");
        assertTrue(checked(list, "Concert Band"));

        channels.findViewById(R.id.popupChannelsClear).performClick();
        settle();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(Set.of("NHS.---EVERYONE---"), subscriptions());
        assertFalse(checked(list, "Concert Band"));
    }

    @Test
    public void followChannelByCode() {
        MySchoolDay app = startAt("NHS");
        Dialog channels = followChannels(app);
        // Add asks for a code without a channel being picked first; 1234 follows band here as
        // well.
        channels.findViewById(R.id.popupChannelsAdd).performClick();
        settle();
        enterCode("9999");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Incorrect code"));
        assertFalse(subscriptions().contains("NHS.band"));
        enterCode("1234");
        assertTrue(subscriptions().contains("NHS.band"));
        tapRow(list(channels), "Music");
        assertTrue(checked(list(channels), "Concert Band"));
    }

    @Test
    public void newsForAllOrOneChannel() {
        MySchoolDay app = startAt("NHS");
        // News is opened after Sports is followed, so the all-channels page can include Sports
        // items.
        follow(app, "Athletics", "Sports");
        sidebar(app, "News");
        WebView news = dialog().findViewById(R.id.htmlContent);
        assertTrue(page(news).contains("Winter Concert"));
        assertTrue(page(news).contains("senior boys basketball team"));
        assertTrue(page(news).contains("new graphic novels"));
        // Items from channels not followed, such as the trip forms, stay off the page.
        assertFalse(page(news).contains("trip forms"));

        // Picking Sports narrows the same WebView to that channel's news.
        choose(dialog().findViewById(R.id.popupSpinner), "Sports");
        assertTrue(page(news).contains("senior boys basketball team"));
        assertFalse(page(news).contains("Winter Concert"));

        // opened again, it shows the news it last loaded while the new load waits
        dialog().findViewById(R.id.popupDoneButton).performClick();
        tab(app, 0);
        // The no-op executor keeps the new news load from running. The page seen is therefore the
        // one the popup kept from its last, Sports-only load.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        tapRow(app.findViewById(R.id.sidebar_list), "News");
        // Runs the main-thread work that opens the popup, without running the held-back load.
        shadowOf(Looper.getMainLooper()).idle();
        news = dialog().findViewById(R.id.htmlContent);
        assertTrue(page(news).contains("senior boys basketball team"));
        assertFalse(page(news).contains("Winter Concert"));
    }

    @Test
    public void notificationsFiltered() {
        MySchoolDay app = startAt("NHS");
        sidebar(app, "Notifications");
        WebView notes = dialog().findViewById(R.id.htmlContent);
        assertTrue(page(notes).contains("School dismisses at <strong>12:30</strong> on Friday"));
        assertTrue(page(notes).contains("Picture retake day"));
        // The north gym note is for Sports, which is not followed here, so the default filter
        // hides it.
        assertFalse(page(notes).contains("north gym"));
        choose(dialog().findViewById(R.id.popupSpinner), "All Public Notifications");
        // The public filter adds notes from every public channel.
        assertTrue(page(notes).contains("Thursday's game moves to the north gym."));
        choose(dialog().findViewById(R.id.popupSpinner), "School-wide Notifications Only");
        assertFalse(page(notes).contains("north gym"));
        assertTrue(page(notes).contains("Picture retake day"));
        dialog().findViewById(R.id.popupDoneButton).performClick();

        follow(app, "Athletics", "Sports");
        int tab = app.moduleNames.indexOf("HG.notifications");
        tab(app, tab);
        View module = app.moduleFragments.get(tab).getView();
        // In the notifications tab, with Sports followed, the Sports note shows by default, and
        // choosing Sports drops the school-wide note.
        assertTrue(page(module.findViewById(R.id.webView)).contains("north gym"));
        choose(module.findViewById(R.id.moduleSpinner), "Sports");
        assertTrue(page(module.findViewById(R.id.webView)).contains("north gym"));
        assertFalse(page(module.findViewById(R.id.webView)).contains("Picture retake day"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void notificationsInTheDevicesLanguage() {
        MySchoolDay app = startAt("NHS");
        sidebar(app, "Notifications");
        assertTrue(page(dialog().findViewById(R.id.htmlContent)).contains("L'école finit à <strong>12 h 30</strong> vendredi"));
    }

    @Test
    public void feedMergedAndToggled() {
        MySchoolDay app = startAt("NHS");
        // Tab 2 holds the feed, which merges the social posts, news and notifications.
        tab(app, 2);
        View feed = app.moduleFragments.get(2).getView();
        WebView web = feed.findViewById(R.id.webView);
        String all = page(web);
        assertTrue(all.indexOf("Great turnout at tonight's Winter Concert") >= 0);
        // The merged feed orders the concert news before the dismissal notice, and the dismissal
        // notice before the course selection item.
        assertTrue(all.indexOf("Winter Concert tonight") < all.indexOf("School dismisses"));
        assertTrue(all.indexOf("School dismisses") < all.indexOf("Course selection for next semester"));

        // Each button toggles one source off or on; social off removes the post about the concert.
        feed.findViewById(R.id.socialButton).performClick();
        settle();
        assertFalse(page(web).contains("Great turnout"));
        feed.findViewById(R.id.newsButton).performClick();
        settle();
        assertFalse(page(web).contains("Winter Concert tonight"));
        assertTrue(page(web).contains("School dismisses"));
        feed.findViewById(R.id.notificationsButton).performClick();
        // Notifications off and news back on leaves only news items.
        feed.findViewById(R.id.newsButton).performClick();
        settle();
        assertFalse(page(web).contains("School dismisses"));
        assertTrue(page(web).contains("Winter Concert tonight"));

        assertTrue(page(web).contains("<a href='newspost://102//'>TAP TO READ MORE</a>"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "newspost://102//");
        settle();
        // The post detail shows a time with seconds, and its body in a WebView.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("10:30:00"));
        assertTrue(page(find(dialog().getWindow().getDecorView(), WebView.class)).contains("Questions? Email counsel@northgate.example."));
    }

    @Test
    public void socialStreamLinksOpen() {
        MySchoolDay app = startAt("NHS");
        tab(app, 0);
        WebView stream = app.findViewById(R.id.tweetStream);
        String link = "https://twitter.com/NorthgateHS/status/1790001";
        assertTrue(page(stream).contains("Great turnout at tonight's Winter Concert!"));
        assertTrue(page(stream).contains("<a href='" + link + "'"));
        // Handing the post link to the WebViewClient makes the app start an ACTION_VIEW intent for
        // that exact URL.
        shadowOf(stream).getWebViewClient().shouldOverrideUrlLoading(stream, link);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void pushMessageShows() {
        startAt("NHS");
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // A "[Sports]" prefix in the title and body names the channel. The popup shows the channel
        // after &nbsp;, and the title and body without the prefix.
        service.onMessageReceived(new RemoteMessage("[Sports] Game moved", "[Sports] Thursday's game moves to the north gym."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String shown = page(find(dialog().getWindow().getDecorView(), WebView.class));
        assertTrue(shown.contains("> Game moved</div>"));
        assertTrue(shown.contains("&nbsp;Sports</div>"));
        assertTrue(shown.contains("<div style=''>Thursday's game moves to the north gym."));
        closePush();
    }

    @Test
    public void pushMessageShowsAtStart() {
        // These prefs record a school already chosen and the privacy notice and user agreement
        // accepted, so the selector goes straight on to MySchoolDay.
        prefs().edit().putString("CURRENTSCHOOL", "NHS").putString("SELECTEDSCHOOL", "NHS")
                .putString("activeSchools", "[NHS]").putBoolean("privacyNotice", true)
                .putBoolean("nhs_userAgreementConfirm", true).commit();
        AgendaApplication.appname = "NHS";
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("nmessage", "Buses are late.").putExtra("ntitle", "Transport");
        // The tapped notification's extras must reach MySchoolDay through the intent that
        // SchoolSelector starts.
        SchoolSelector selector = Robolectric.buildActivity(SchoolSelector.class, tapped).setup().get();
        Robolectric.buildActivity(MySchoolDay.class, shadowOf(selector).getNextStartedActivity()).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String shown = page(find(dialog().getWindow().getDecorView(), WebView.class));
        assertTrue(shown.contains(">Transport</div>"));
        assertTrue(shown.contains("Buses are late."));
        closePush();
    }

    @Test
    public void followPrivateChannelNamedAsItsKey() {
        MySchoolDay app = startAt("RSA");
        Dialog channels = followChannels(app);
        tapRow(list(channels), "Clubs");
        tapRow(list(channels), "chess");
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("The channel chess is private."));
        enterCode("2468");
        assertTrue(subscriptions().contains("RSA.chess"));
    }

    @Test
    public void newsClosedWithBackLeavesNoDialogBehind() {
        MySchoolDay app = startAt("NHS");
        sidebar(app, "News");
        // Closing the popup with back must also remove its "news" fragment.
        dialog().onBackPressed();
        settle();
        assertNull(app.getSupportFragmentManager().findFragmentByTag("news"));
    }

    @Test
    public void pushMessageClosedWithBackLetsTheNextOneShow() {
        startAt("NHS");
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        service.onMessageReceived(new RemoteMessage("Transport", "Buses are late."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back on the first message's popup must not block the popup for the second message.
        dialog().onBackPressed();
        service.onMessageReceived(new RemoteMessage("Transport", "Buses are on time."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page(find(dialog().getWindow().getDecorView(), WebView.class)).contains("Buses are on time."));
        closePush();
    }

    @Test
    public void pushMessageTappedWhileTheAppRunsShows() {
        startAt("NHS");
        ActivityController<MySchoolDay> running = Robolectric.buildActivity(MySchoolDay.class).setup();
        settle();
        // Android pauses the activity, hands it the tapped notification's intent, and resumes it
        running.pause().newIntent(new Intent(Intent.ACTION_MAIN).putExtra("nmessage", "Buses are late.").putExtra("ntitle", "Transport")).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(page(find(dialog().getWindow().getDecorView(), WebView.class)).contains("Buses are late."));
        closePush();
    }

    private static Set<String> subscriptions() {
        // Subscriptions are kept on the server per user id, so the app's own state is not
        // consulted.
        return StubServer.subscriptions(AgendaApplication.userId);
    }

    private static void closePush() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The menu's Follow Channels. */
    private static Dialog followChannels(MySchoolDay app) {
        menu(app, "Follow Channels");
        return dialog();
    }

    private static void enterCode(String code) {
        // Fills the first EditText in the current dialog, then confirms with the positive button.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(code);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static boolean checked(ListView list, String channel) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The row's text must start with the channel name and a line break, so a name that is
            // only the start of a longer one does not match.
            if (texts(row).startsWith(channel + "\n")) {
                ImageView box = row.findViewById(R.id.subscribed);
                // The box counts as checked only when its drawable was made from
                // checkboxselectednew.
                return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.checkboxselectednew;
            }
        }
        throw new AssertionError("no row " + channel);
    }

    private static void tab(MySchoolDay app, int index) {
        // Clicks the icon inside the tab's custom view, as a user would, rather than selecting the
        // tab.
        app.tabBar.getTabAt(index).getCustomView().findViewById(R.id.icon).performClick();
        settle();
    }

    private static String page(WebView web) {
        // Sees only content passed to loadDataWithBaseURL, and only the most recent call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

}
