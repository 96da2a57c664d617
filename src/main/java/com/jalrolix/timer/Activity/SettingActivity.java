/*
 * Settings screen of the timer app: it shows the choices stored in the settings, clock-direction
 * and theme SharedPreferences files and lets the user change the clock colour, alarm sound, clock
 * direction and app theme through dialogs. onCreate applies the stored theme, then init builds the
 * colour palette dialog and the ringtone dialog once, and the public methods that take a View are
 * click handlers that show those dialogs or hand off to store, share and mail apps. Each choice is
 * written back through settingEditor or themeEditor as soon as a dialog item is picked. A theme
 * change recreates the activity so onCreate runs again with the new flag. The ringtone list
 * combines the device's notification sounds with a bundled bell, and the OK button saves the entry
 * at the static selectedposition.
 */
package com.jalrolix.timer.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.timer.Adapter.RingToneAdapter;
import com.jalrolix.timer.Helper.ShredPref;
import com.jalrolix.timer.Helper.TimerPauseHelper;
import com.jalrolix.timer.Modle.RingToneModel;
import com.jalrolix.timer.R;
import com.jalrolix.timer.Services.TimerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Index into ringToneModelArrayList that the alarm sound OK button saves. Being static, it is
     * shared by every instance, keeps its value across recreate and starts at 0.
     */
    public static int selectedposition;
    LinearLayout donate, colorchooser, apptheme, ll_clockdirection;
    TextView versionname, clockthemeprev, soundname, notificationstatus, time_unit_type;
    RecyclerView recyclerView;
    TextView colorstv, themename;
    String name;
    ArrayList<RingToneModel> ringToneModelArrayList;
    int[] mColors;
    List<String> ringtonelist;
    RingToneAdapter ringToneAdapter;
    /**
     * Colour picked from mColors. init sets it to the first palette entry, and onCreate uses that
     * as the fallback when no clock colour has been saved.
     */
    private int mSelectedColor;
    SharedPreferences.Editor settingEditor, themeEditor;
    int prvcolor;
    LinearLayout.LayoutParams params;
    SharedPreferences settingPreferences, clockDirectionPreferences, themePreferences;
    AlertDialog builder, ringtonebuilder;
    TimerPauseHelper timerPauseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the theme before setContentView so the inflated views pick it up. The night mode
        // setting follows the stored theme, so switching back to light turns it off again.
        themePreferences = getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), Context.MODE_PRIVATE);
        // A missing flag counts as light mode.
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            setTheme(R.style.AppThemeDark);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_setting);
        themeEditor = themePreferences.edit();
        getSupportActionBar().setElevation(0);
        timerPauseHelper = new TimerPauseHelper(this);
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backarrowdark);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        settingPreferences = getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE);
        clockDirectionPreferences = getSharedPreferences(ShredPref.CLOCKDIRECTION.CLOCKDIRECTION.toString(), Context.MODE_PRIVATE);
        // init must run after settingPreferences and themePreferences are assigned, because it
        // reads both while building the dialogs. It must also run before the views below are
        // filled, because it looks them up.
        init();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getversion();
        // The direction row is hidden while a timer is running in TimerService or is paused, so
        // the direction cannot change under an active timer.
        if (isMyServiceRunning(TimerService.class) || timerPauseHelper.istimerpause()) {
            ll_clockdirection.setVisibility(View.GONE);
        }
        // A true flag means clockwise. A missing key reads as false and shows AntiClockWise.
        if (settingPreferences.getBoolean(ShredPref.General.ClockDirection.toString(), false)) {
            notificationstatus.setText("ClockWise");
        } else {
            notificationstatus.setText("AntiClockWise");
        }
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            themename.setText("Dark Mode");
        } else {
            themename.setText("Light Mode");
        }
        // A stored value that is not a number throws NumberFormatException and is caught, so the
        // preview keeps the palette default set in init.
        try {
            // The clock colour is stored as the decimal string of an ARGB int. When nothing has
            // been saved, the palette default chosen in init stays.
            int savedColor = Integer.parseInt(settingPreferences.getString(ShredPref.General.CLOCK_THEME.toString(), mSelectedColor + ""));
            clockthemeprev.setBackgroundColor(savedColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The substrings ringtone and .ogg are removed for display, so ringtone3.ogg shows as 3.
        // With nothing saved, the label is empty.
        soundname.setText(settingPreferences.getString(ShredPref.General.ALARM_SOUND_NAME.toString(), "").replace("ringtone", "").replace(".ogg", ""));

    }

    public void init() {
        versionname = findViewById(R.id.versionname);
        notificationstatus = findViewById(R.id.notificationstatus);
        clockthemeprev = findViewById(R.id.clockthemeprev);
        // One palette feeds both the swatches in the colour dialog and the default colour.
        mColors = getResources().getIntArray(R.array.timercolor);
        soundname = findViewById(R.id.soundname);
        donate = findViewById(R.id.donate);
        ll_clockdirection = findViewById(R.id.ll_clockdirection);
        themename = findViewById(R.id.themename);
        mSelectedColor = mColors[0];
        // This RecyclerView is created in code rather than inflated, and becomes the body of the
        // ringtone dialog below.
        recyclerView = new RecyclerView(this);
        time_unit_type = findViewById(R.id.time_unit_type);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Each swatch is a square one tenth of the screen width, rounded down by integer division.
        // For example, a width of 1080 px gives 108 x 108.
        int tenPercent = width * 10 / 100;
        params = new LinearLayout.LayoutParams(tenPercent, tenPercent);
        params.setMargins(10, 10, 10, 10);
        clockthemeprev.setBackgroundColor(mColors[0]);
        apptheme = findViewById(R.id.apptheme);
        colorchooser = new LinearLayout(this);
        colorchooser.setGravity(Gravity.CENTER);
        // In dark mode, each dialog is built on a context wrapped with MyDialogTheme so it matches
        // the app theme.
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).create();
        } else {
            builder = new AlertDialog.Builder(this).create();
        }
        builder.setCanceledOnTouchOutside(true);
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            ringtonebuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme)).create();
        } else {
            ringtonebuilder = new AlertDialog.Builder(this).create();
        }
        builder.setTitle("Timer Color");
        builder.setView(colorchooser);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ringtonebuilder.setTitle("Alarm Sound");
        ringtonebuilder.setView(recyclerView);
        colorchooser.setLayoutParams(params);
        colorchooser.setMinimumHeight(100);
        for (int i = 0; i < mColors.length; i++) {
            colorstv = new TextView(SettingActivity.this);
            colorstv.setLayoutParams(params);
            // The tag holds the palette index, so the shared click handler can tell which colour
            // was tapped.
            colorstv.setTag(i);
            colorstv.setBackgroundColor(mColors[i]);
            colorchooser.addView(colorstv);
            colorstv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a swatch updates the preview, closes the dialog and stores the
                    // colour as a decimal string, the format that onCreate parses back.
                    clockthemeprev.setBackgroundColor(mColors[((int) v.getTag())]);
                    mSelectedColor = mColors[(int) v.getTag()];
                    builder.dismiss();
                    settingEditor = settingPreferences.edit();
                    settingEditor.putString(ShredPref.General.CLOCK_THEME.toString(), mSelectedColor + "");
                    settingEditor.commit();
                    settingEditor.apply();
                }
            });
        }
        ringToneModelArrayList = new ArrayList<>();
        ringtonelist = new ArrayList<>();
        // Each call to getNotifications queries the ringtone manager again, so the loop below
        // works on a fresh map from a second query.
        if (getNotifications().size() > 0) {
            int count = 0;
            // The saved name has any "Default ringtone (" ... ")" wrapper removed, so it can be
            // matched against the plain titles from getNotifications.
            String defaultname = settingPreferences.getString(ShredPref.General.ALARM_SOUND_NAME.toString(), "").replace("Default ringtone (", "").replace(")", "");
            // count numbers the entries 0, 1, 2 and so on in the map's iteration order. HashMap
            // order is unsorted, so the dialog list is not alphabetical.
            for (Map.Entry<String, String> entry : getNotifications().entrySet()) {
                Log.d("VALUE", entry.getValue());
                // Only the title equal to the saved name is marked selected. An empty saved name
                // matches none.
                boolean isselected = entry.getKey().equals(defaultname);
                ringToneModelArrayList.add(new RingToneModel(count, entry.getKey(), entry.getValue(), isselected));
                count++;
            }
        }

        ringtonebuilder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingEditor = settingPreferences.edit();
                // Both the title and the URI of the entry at selectedposition are saved. The label
                // then shows the full title, without the trimming that onCreate applies.
                settingEditor.putString(ShredPref.General.ALARM_SOUND_NAME.toString(), ringToneModelArrayList.get(selectedposition).getRingtonename());
                settingEditor.putString(ShredPref.General.ALARM_SOUND_URI.toString(), ringToneModelArrayList.get(selectedposition).getRingtoneurl());
                settingEditor.commit();
                settingEditor.apply();
                soundname.setText(ringToneModelArrayList.get(selectedposition).getRingtonename());
            }
        });
        ringtonebuilder.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        donate.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow behaves the same as the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the ringtone dialog in case it is still showing while the activity finishes.
        ringtonebuilder.dismiss();
    }

    public void rateus(View view) {
        // Opens this package's store page through the market scheme. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    public void moreapp(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target URI comes from the moreapps string resource.
        intent.setData(Uri.parse(getString(R.string.moreapps)));
        startActivity(intent);
    }

    public void sendfeedback(View view) {
        StringBuilder builder = new StringBuilder();
        String device = Build.MODEL;
        builder.append(Build.VERSION.RELEASE);
        // Reads the public static fields of Build.VERSION_CODES by reflection to find the code
        // name that matches the running SDK level.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            try {
                // For a static field the object argument is ignored. A field that cannot be read
                // as an int keeps -1 and so never matches.
                fieldValue = field.getInt(new Object());

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Each matching field appends its name and value. For example, release 11 on SDK 30
            // gives 11 : R : 30.
            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" : ").append(fieldName).append(" : ");
                builder.append(fieldValue);
            }
        }
        String osVersion = builder.toString();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Visual Timer Android Feedback");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Device:" + device + "\nVersion:" + name + "\nAndroid Version:" + osVersion);
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void clockdirection(View view) {
        AlertDialog.Builder builder;
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Select Direction")
                .setItems(R.array.notification, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        settingEditor = settingPreferences.edit();
                        // Index 0 of R.array.notification means clockwise and stores true. Every
                        // other index stores false.
                        if (which == 0) {
                            notificationstatus.setText("ClockWise");
                            settingEditor.putBoolean(ShredPref.General.ClockDirection.toString(), true);
                            settingEditor.commit();
                            settingEditor.apply();
                        } else {
                            notificationstatus.setText("AntiClockWise");
                            settingEditor.putBoolean(ShredPref.General.ClockDirection.toString(), false);
                            settingEditor.commit();
                            settingEditor.apply();
                        }
                    }
                }).show();
    }

    public void apptheme(View view) {
        AlertDialog.Builder builder;
        if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Select App Theme")
                .setItems(R.array.App_Theme, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        settingEditor = settingPreferences.edit();
                        // Index 0 of R.array.App_Theme is light mode. The theme flag goes into the
                        // APPTHEME preferences through themeEditor, not into the settings file.
                        if (which == 0) {
                            themename.setText("Light Mode");
                            themeEditor.putBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false);
                            themeEditor.commit();
                            settingEditor.apply();
                        } else {
                            themename.setText("Dark Mode");
                            themeEditor.putBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), true);
                            themeEditor.commit();
                            themeEditor.apply();
                        }
                        // recreate restarts the activity, so onCreate reads the new flag, sets the
                        // theme and night mode, and rebuilds the dialogs with the matching style.
                        recreate();
                    }
                }).show();

    }

    public void clocktheme(View view) {
        // builder is the palette dialog built once in init and is reused on every tap.
        builder.show();
    }

    public void alarmsound(View view) {
        // A new adapter is attached each time the dialog opens, over the same list that init
        // built.
        ringToneAdapter = new RingToneAdapter(this, ringToneModelArrayList);
        recyclerView.setAdapter(ringToneAdapter);
        ringtonebuilder.show();
    }

    public void tellafriend(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! check Out this app market://details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public void getversion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            name = pInfo.versionName;
            versionname.setText(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Maps notification sound titles to their URIs, plus the bundled bell sound
    public Map<String, String> getNotifications() {
        // The map keys are the notification sound titles, from the title column. Sounds with the
        // same title replace each other, so only the last one read is kept.
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = manager.getCursor();
        Map<String, String> sounds = new HashMap<>();
        while (cursor.moveToNext()) {
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String notificationRingtoneID = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // Each value is the sound's URI column, then a slash and its ID, which together
            // address that single sound.
            sounds.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), notificationUri + "/" + notificationRingtoneID);
        }
        // Bell points to the bundled raw resource by package name and resource ID. Because it is
        // put last, it replaces any device sound that is also titled Bell.
        sounds.put("Bell", "android.resource://" + getPackageName() + "/" + R.raw.bell);
        return sounds;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name. On newer Android versions, getRunningServices
        // lists only the caller's own services, and that list still includes TimerService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    public void ontimeunitclick(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Time Unit")
                .setItems(R.array.Time_Unit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        settingEditor = settingPreferences.edit();
                        // Index 0 shows Seconds, index 1 shows Minutes, and any other index shows
                        // Hours (12hrs).
                        if (which == 0) {
                            time_unit_type.setText("Seconds");
                        } else if (which == 1) {
                            time_unit_type.setText("Minutes");
                        } else {
                            time_unit_type.setText("Hours (12hrs)");
                        }
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
