/*
 * Drives the settings screen into dark theme and checks that the choice is stored, that a
 * recreated settings screen shows it, and that a timer screen resolves its colours from the dark
 * resources. It then switches back to light and checks that a later screen's configuration no
 * longer has night mode set.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.SettingsTest.chooseItem;
import static com.jalrolix.timer.SettingsTest.open;
import static com.jalrolix.timer.SettingsTest.text;
import static com.jalrolix.timer.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.jalrolix.timer.Activity.SettingActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.ShredPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On its own: the night mode it sets is process-wide, as on a device. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Test
    public void darkThemeIsStoredAndEveryScreenOpensInIt() {
        SettingActivity screen = open();
        // As the asserts show, item 1 of the theme chooser is the dark theme.
        chooseItem(screen, R.id.apptheme, 1);
        assertTrue(context().getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), Context.MODE_PRIVATE)
                .getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false));
        // A freshly built settings screen reads the stored flag and labels the theme "Dark Mode".
        SettingActivity recreated = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Dark Mode", text(recreated, R.id.themename));

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        TypedValue primary = new TypedValue();
        // In dark mode the timer screen's colorPrimary is expected to resolve to the colorline
        // colour.
        timer.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(timer.getColor(R.color.colorline), primary.data);

        // Back to light: the night mode goes off again, for every screen opened after.
        chooseItem(recreated, R.id.apptheme, 0);
        // A settings screen is set up once more after the light choice and before the timer screen
        // is built; its instance is not kept.
        Robolectric.buildActivity(SettingActivity.class).setup();
        TimerActivity light = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, and UI_MODE_NIGHT_NO
        // means light mode.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, light.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
