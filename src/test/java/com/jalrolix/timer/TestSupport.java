package com.jalrolix.timer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.jalrolix.timer.Helper.ShredPref;
import com.shawnlin.numberpicker.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** What the tests share: driving the main looper, pickers, the purchase flag and started screens. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background threads time to work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Capped at 20 s. After that, the final assertion fails with "condition not reached"
        // instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            idle();
            // The sleep lets background threads run between idles.
            Thread.sleep(25);
        }
        // One last idle, so anything posted in the final round is delivered before the check.
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Room refuses the main thread, as on a device: the DAO is called from another one. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // get() blocks until the call finishes. An exception from the call comes back wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Turns the wheel as a finger would, so the picker reports each value it passes. */
    static void pick(NumberPicker picker, int value) {
        // Capped at 5000 steps of 10 px. If the value is never reached, this returns silently and
        // the caller must check.
        for (int i = 0; i < 5000 && picker.getValue() != value; i++) {
            picker.scrollBy(0, -10);
        }
    }

    static Uri raw(int sound) {
        return Uri.parse("android.resource://" + context().getPackageName() + "/" + sound);
    }

    /**
     * Robolectric's MediaPlayer plays only sources it is told of: the app's sounds, 3 s long. Returns
     * the players that the app creates from then on.
     */
    static List<MediaPlayer> sounds() {
        for (int sound : new int[]{R.raw.bell, R.raw.countdown, R.raw.beep}) {
            // MediaInfo(3000, 0): 3000 ms long, with no preparation delay. The source must equal
            // the one the app sets, or it gets no info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), raw(sound)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Replaces any earlier create listener. The list fills as the app creates players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    static void setPremium(boolean premium) {
        // commit() writes synchronously, so the flag is stored before any screen reads it.
        context().getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE)
                .edit().putBoolean(ShredPref.General.IS_PREMIUM_USER.toString(), premium).commit();
    }

    /** Starts the activity that the given one started, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The message shows the intent, or null when nothing was started.
        assertTrue("started " + next, next != null && expected.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }
}
