package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void starts() {
        prefs().edit().putString("CURRENTSCHOOL", "NHS").putString("SELECTEDSCHOOL", "NHS").putString("activeSchools", "[NHS]").commit();
        AgendaApplication.appname = "NHS";
        MySchoolDay app = launch();
        assertEquals("Northgate High School", app.currentSchoolProfile.schoolname);
    }
}
