/*
 * Base dialog fragment whose refresh, save and setTitle hooks subclasses can override, as MainMenu
 * does with refresh; save and setTitle do nothing here. On dismissal it informs its delegate when
 * that delegate implements the close listener.
 */
package ca.norrivan.hgschoolapp;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class MSDDialogFragment extends DialogFragment
{
    public interface MSDDialogCloseListener
    {
        void handleDialogClose(DialogInterface dialog);
    }

    /**
     * The delegate is notified in onDismiss only when it also implements MSDDialogCloseListener; a
     * null delegate is skipped.
     */
    public FragmentModule delegate;

    public void refresh()
    {
        if (getView() != null)
        {
            View dialog = this.getView();

            int isDark = 0;
            if (PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor))
            {
                isDark = 0;
            }
            else {
                isDark = 1;
            }

            float scale = MySchoolDay.appContext.getResources().getDisplayMetrics().density;
            int orientation = MySchoolDay.appContext.getResources().getConfiguration().orientation;

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    public void save()
    {

    }

    public void setTitle(String string)
    {

    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (this.delegate != null && this.delegate instanceof MSDDialogCloseListener)
        {
            ((MSDDialogCloseListener)this.delegate).handleDialogClose(dialog);
        }
    }

}
