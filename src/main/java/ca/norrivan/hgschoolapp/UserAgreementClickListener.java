/*
 * Handles the accept button of the user agreement dialog. It records acceptance in shared
 * preferences, starts calendar sync, downloads the handbook when storage permission is granted,
 * and then asks for camera permission.
 */
package ca.norrivan.hgschoolapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class UserAgreementClickListener
        implements DialogInterface.OnClickListener
{

    final MySchoolDay schoolDay;
    final SharedPreferences defaults;

    UserAgreementClickListener(final MySchoolDay schoolDay, final SharedPreferences defaults)
    {
        this.schoolDay = schoolDay;
        this.defaults = defaults;
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int whichButton)
    {
        dialog.dismiss();
        defaults.edit().putBoolean("useragreement", true).apply();
        schoolDay.calendarSync();

        Boolean newFeatures29p = defaults.getBoolean("NewFeatures29p", false);

        // Handbook Download
        if (schoolDay.isStoragePermissionGranted(true)) {
            // A failed download is printed and ignored, so the camera permission request below
            // still runs.
            try
            {
                schoolDay.downloadHandbook();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        schoolDay.isCameraPermissionGranted(true);
    }
}
