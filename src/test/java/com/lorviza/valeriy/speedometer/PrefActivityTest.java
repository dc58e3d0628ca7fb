/*
 * Tests the settings screen. After the fragment is attached, it checks the summaries of both
 * lists. It then opens the speed list's dialog, checks that the dialog is themed with the app's
 * colour as its accent, and picks an entry. The summary must follow the choice, and the choice
 * must be saved under "listSpeed".
 */
package com.lorviza.valeriy.speedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    @Test
    public void listSummaryFollowsTheChoiceMadeInItsThemedDialog() {
        PrefActivity activity = Robolectric.setupActivity(PrefActivity.class);
        // The fragment is added by a transaction, which only runs when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        PrefActivity.MyPreferenceFragment fragment = (PrefActivity.MyPreferenceFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);
        ThemedListPreference speed = fragment.pr;
        // With no saved value the lists show "Normal" and "Line graph".
        assertEquals("Normal", speed.getSummary().toString());
        assertEquals("Line graph", fragment.pr2.getSummary().toString());

        // onClick is not public on the preference, so it is called by reflection to open its
        // dialog.
        ReflectionHelpers.callInstanceMethod(speed, "onClick");
        AlertDialog dialog = (AlertDialog) speed.getDialog();
        TypedValue accent = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        // The dialog's theme must resolve colorAccent to colorPrimaryDark.
        assertEquals(activity.getColor(R.color.colorPrimaryDark), accent.data);

        shadowOf(Looper.getMainLooper()).idle(); // the dialog is drawn before it is tapped
        // Item 1 is "Game", which is stored as the value "1". Idling again lets the summary update
        // before it is read.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game", speed.getSummary().toString());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("listSpeed", null));
    }
}
