package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The school's profile: its info from the backend, cached, and shown. */
public class ProfileTest extends AppTestBase {

    /** The first row of the app menu (long press on the home tab): the student and their school. */
    private static String appMenuStudentRow(MySchoolDay app) {
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        settle();
        ListView menu = dialog().findViewById(R.id.actionList);
        // The subtext of the first row reads "student/school name".
        String row = ((TextView) menu.getChildAt(0).findViewById(R.id.list_quick_subtext)).getText().toString();
        dialog().dismiss();
        return row;
    }

    @Test
    public void updateShowsTheSchoolsNameAndColour() {
        // the info as an earlier start cached it; the backend's is newer
        prefs().edit().putString("nhs_display_name", "Northgate").putString("nhs_appcolor", "#404040")
                .putString("nhs_infoupdated", "2024-01-01 00:00:00").commit();

        MySchoolDay app = startAt("NHS");

        // This is the backend's colour, not the cached #404040: the newer info must replace the
        // cache at start.
        int nhsColour = Color.parseColor("#1F6FB2");
        assertEquals(nhsColour, ((ColorDrawable) app.findViewById(R.id.module_calendar_header).getBackground()).getColor());
        assertEquals(nhsColour, app.getWindow().getStatusBarColor());
        // The school name shown is the backend's too, not the cached "Northgate".
        assertEquals("Student1/Northgate High School", appMenuStudentRow(app));
    }
}
