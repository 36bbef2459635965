/*
 * Fills a class's info panel. The constructor loads the shared CourseInfo data and its updates,
 * then reads the course id stored under the class name plus "-COURSE" (empty when none is saved).
 * It renders that course's HTML into the WebView and colours the title. updateClassInfo can be
 * called again to show another course in any WebView.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

public class FragmentClassInfo {
    String className;

    SharedPreferences defaults;
    int index;
    public FragmentClassInfo(View view, String name) {
        className = name;
        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
        appName = MySchoolDay.app.currentSchoolProfile.schoolKey;

        courseInfoMgr  = CourseInfo.sharedCourseInfo();
        // Info and updates are both loaded before the first htmlForCourse call below.
        courseInfoMgr.LoadInfo();
        courseInfoMgr.LoadUpdates();

        classDetailView = (WebView) view.findViewById(R.id.infoHtml);
        String courseId = defaults.getString(className + "-COURSE", "");
        updateClassInfo(classDetailView, courseId);

        TextView classTitle = (TextView) view.findViewById(R.id.classTitleInfo);
        classTitle.setTextColor(AppSettings.foregroundColor());
    }

    String appName;

    String key;
    String key2;

    WebView classDetailView;


    CourseInfo courseInfoMgr;

    ShareActionProvider mShareActionProvider;

    public void updateClassInfo(WebView classInfoView, String courseId) {
        String html = courseInfoMgr.htmlForCourse(courseId, this.className);
        classInfoView.loadDataWithBaseURL("local://", AppSettings.sharedSettings().wrapHTML(html), "text/html", "utf-8", "");
        // Transparent, so the layout background shows through the page.
        classInfoView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void saveNotes(View view) {
    }

}
