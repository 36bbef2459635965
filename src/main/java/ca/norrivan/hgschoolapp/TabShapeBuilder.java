package ca.norrivan.hgschoolapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background for a tab icon: the selected drawable while the tab is selected, the normal one
 * otherwise.
 */
public class TabShapeBuilder {

    public static StateListDrawable generateIconSelectorFromDrawables(BitmapDrawable selected, BitmapDrawable normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        // The empty state set matches every state, so it must come after the selected one;
        // StateListDrawable uses the first match.
        states.addState(new int[]{}, normal);
        return states;
    }
}
