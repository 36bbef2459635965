package ca.norrivan.hgschoolapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import ca.norrivan.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the backend stand-in, then the app as Android starts it (the Application, then
 * the launcher activity). On a fresh start it shows the school picker; the first school of the
 * list is chosen and confirmed, which opens the main screen. Each screen, once its start-up
 * requests are answered, is written to target/start-*.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity picker = Robolectric.buildActivity(SchoolSelector.class).setup().get();
        settle();
        show(picker, "1-picker");

        picker.findViewById(R.id.start_selection).performClick();
        settle();
        // Each visible spinner takes entry 1 and is settled before the next spinner is checked. A
        // spinner that the previous choice shows or fills is therefore seen.
        for (int id : new int[] {R.id.province_spinner, R.id.district_spinner, R.id.school_spinner}) {
            Spinner spinner = picker.findViewById(id);
            if (spinner.getVisibility() == View.VISIBLE) {
                spinner.setSelection(1);
                settle();
            }
        }
        picker.findViewById(R.id.confirm_school).performClick();
        // Robolectric does not start the next activity itself, so the intent the picker sent is
        // taken from its shadow and built here with its extras.
        Intent next = shadowOf(picker).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MySchoolDay.class, next).setup().get();
        settle();
        show(main, "2-main");
    }

    /** Writes the window to a PNG in target/ and prints the texts that show. */
    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // The root must already be laid out, which setup() and settle() have done; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // drawn twice, as the device draws frames: a MenuIcon makes its picture while it is drawn
        // and shows it from the next frame on
        root.draw(new Canvas(bitmap));
        root.draw(new Canvas(bitmap));
        // The directory comes from the "app.build.dir" property, else "target" relative to the
        // working directory.
        File file = new File(System.getProperty("app.build.dir", "target"), "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button texts are printed in brackets. Blank texts and hidden subtrees are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println((view instanceof Button ? "[" : "") + ((TextView) view).getText().toString().trim()
                    + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main thread until the app's background tasks and requests have ended. */
    static void settle() throws InterruptedException {
        // Ends once the main looper has stayed idle for 400 ms, checked every 20 ms, or after 30 s
        // in all. Each round of work restarts the quiet time, so results that background tasks
        // post back extend the wait.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
