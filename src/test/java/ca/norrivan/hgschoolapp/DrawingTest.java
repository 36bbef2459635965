package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The drawing kit (HGSchoolStyleKit) draws the icons that the app shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends AppTestBase {

    @Test
    public void homeTabListShowsItsIcons() {
        MySchoolDay app = startAt("NHS");
        app.tabBar.getTabAt(0).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        View row = ((ListView) app.moduleSidebar.getView().findViewById(R.id.sidebar_list)).getChildAt(0);
        MenuIcon icon = row.findViewById(R.id.lvicon);
        assertEquals("News", ((TextView) row.findViewById(R.id.tv)).getText().toString());

        View window = app.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // a MenuIcon makes its picture while it is drawn and shows it from the next frame on
        window.draw(new Canvas(screen));
        window.draw(new Canvas(screen));
        // once it shows it, it asks for no further frame
        assertFalse(icon.isDirty());

        int[] at = new int[2];
        icon.getLocationInWindow(at);
        int inIconColour = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                // Pixel positions are offset by the icon's place in the window.
                if (screen.getPixel(at[0] + x, at[1] + y) == icon.iconColor) {
                    inIconColour++;
                }
            }
        }
        // Over a tenth of the icon must be in the icon colour: a 48 by 48 icon needs at least 231
        // of its 2304 pixels.
        assertTrue(inIconColour > icon.getWidth() * icon.getHeight() / 10);
    }
}
