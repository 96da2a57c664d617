/*
 * Checks the Settings screen, opened from the single timer's menu. Each row opens a list or colour
 * dialog, and the choice lands in the shared preferences file named by SETTING_STATUS. One test
 * walks every row, including the rate, more-apps, feedback and share handlers, which start
 * activities. The other previews alarm sounds and checks that only OK stores one.
 */
package com.jalrolix.timer;

import static com.jalrolix.timer.TestSupport.context;
import static com.jalrolix.timer.TestSupport.follow;
import static com.jalrolix.timer.TestSupport.idle;
import static com.jalrolix.timer.TestSupport.raw;
import static com.jalrolix.timer.TestSupport.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.timer.Activity.SettingActivity;
import com.jalrolix.timer.Activity.TimerActivity;
import com.jalrolix.timer.Helper.ProgressButton;
import com.jalrolix.timer.Helper.ShredPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences settings() {
        // Uses the same preferences file name as the app, so the test reads what the screen wrote.
        return context().getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE);
    }

    static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the Settings screen from the single timer's menu, as a user would. */
    static SettingActivity open() {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        shadowOf(timer).clickMenuItem(R.id.setting);
        return follow(timer, SettingActivity.class);
    }

    static View row(SettingActivity screen, int view) {
        // Some ids name a view inside a clickable row. When the view has no click listener, its
        // direct parent is clicked instead; only one level is tried.
        View found = screen.findViewById(view);
        return found.hasOnClickListeners() ? found : (View) found.getParent();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the row that holds the view, then the item of the list dialog it opens. */
    static void chooseItem(SettingActivity screen, int view, int item) {
        // The dialog's list item is clicked with its own adapter view, and the idle lets the
        // choice be saved and shown.
        row(screen, view).performClick();
        ListView items = dialog().getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
    }

    @Test
    public void everyRowDoesItsJob() {
        SettingActivity screen = open();
        // The version shown here also appears in the feedback mail below.
        assertEquals("1.8", text(screen, R.id.versionname));

        // Item 0 of the clock direction dialog shows ClockWise and stores true.
        chooseItem(screen, R.id.ll_clockdirection, 0);
        assertEquals("ClockWise", text(screen, R.id.notificationstatus));
        assertTrue(settings().getBoolean(ShredPref.General.ClockDirection.toString(), false));

        row(screen, R.id.clockthemeprev).performClick();
        // findViewWithTag compares with equals, so the swatch must carry the Integer 3. The colour
        // is stored as the decimal string of its int.
        dialog().getWindow().getDecorView().findViewWithTag(3).performClick();
        int fourth = screen.getResources().getIntArray(R.array.timercolor)[3];
        assertEquals(fourth, ((ColorDrawable) screen.findViewById(R.id.clockthemeprev).getBackground()).getColor());
        assertEquals("" + fourth, settings().getString(ShredPref.General.CLOCK_THEME.toString(), ""));

        chooseItem(screen, R.id.time_unit_type, 0);
        assertEquals("Seconds", text(screen, R.id.time_unit_type));

        // The timer's dial now fills clockwise in the chosen colour.
        ProgressButton dial = Robolectric.buildActivity(TimerActivity.class).setup().get().findViewById(R.id.pin_progress_1);
        assertEquals(fourth, dial.getProgressColor());
        assertEquals(0, dial.getProgress());

        // The click handlers are called with a null view. Each one starts an activity, and
        // getNextStartedActivity returns them in order, so this sequence must stay as it is.
        screen.rateus(null);
        assertEquals(Uri.parse("market://details?id=com.jalrolix.timer"), shadowOf(screen).getNextStartedActivity().getData());
        screen.moreapp(null);
        assertEquals(Uri.parse(screen.getString(R.string.moreapps)), shadowOf(screen).getNextStartedActivity().getData());
        screen.sendfeedback(null);
        // Feedback is wrapped in a chooser, so the mail intent sits in its EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version:1.8"));
        screen.tellafriend(null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmSoundIsPreviewedAndStoredOnlyOnOk() {
        // Previews are checked through the players list: the first click plays entry 0, and the
        // next preview plays entry 1.
        List<MediaPlayer> players = sounds();
        SettingActivity screen = open();

        row(screen, R.id.soundname).performClick();
        idle();
        AlertDialog dialog = dialog();
        // The ring list is found as the parent of the lay view, and its first row is Bell.
        RecyclerView list = (RecyclerView) dialog.getWindow().getDecorView().findViewById(R.id.lay).getParent();
        TextView name = list.getChildAt(0).findViewById(R.id.tv_ringname);
        assertEquals("Bell", name.getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(players.get(0).isPlaying());
        // A preview that has played to its end is released when the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        list.getChildAt(0).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        // Cancel must leave the stored sound at the empty default.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", settings().getString(ShredPref.General.ALARM_SOUND_URI.toString(), ""));

        // OK stores the Bell resource's URI and shows its name on the row.
        row(screen, R.id.soundname).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(raw(R.raw.bell).toString(), settings().getString(ShredPref.General.ALARM_SOUND_URI.toString(), ""));
        assertEquals("Bell", text(screen, R.id.soundname));
    }
}
