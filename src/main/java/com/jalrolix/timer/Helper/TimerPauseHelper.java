/*
 * Stores and reads a paused timer's state in the private preferences file named PAUSEDATA, with
 * TIMERPAUSEDATA constant names as keys. setpausedata writes the pause flag, direction, seconds,
 * progress and angle in one batch. The getters fall back to false, 0 or an empty string when
 * nothing is stored. clearpausedata wipes the whole file, including the multi-timer values that
 * share it.
 */
package com.jalrolix.timer.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class TimerPauseHelper {
    Context context;
    SharedPreferences sharedPreferences;

    public TimerPauseHelper(Context context) {
        this.context = context;
        // TimerPauseHelper uses the PAUSEDATA constant's name as its private preferences file.
        sharedPreferences = context.getSharedPreferences(ShredPref.TIMERPAUSEDATA.PAUSEDATA.toString(), Context.MODE_PRIVATE);
    }

    public void setpausedata(boolean istimerpause, int timerseconds,String clockdirection,int progress,float radient)

    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (istimerpause)
        {
        editor.putBoolean(ShredPref.TIMERPAUSEDATA.ISTIMERPAUSE.toString(),true);
        }
        else
        {
            editor.putBoolean(ShredPref.TIMERPAUSEDATA.ISTIMERPAUSE.toString(),false);

        }

        // Any direction other than the ISCLOCKWISE name is stored as ISANTICLOCKWISE; the argument
        // must be non-null for equals.
        if (clockdirection.equals(ShredPref.CLOCKDIRECTION.ISCLOCKWISE.toString()))
        {
            editor.putString(ShredPref.TIMERPAUSEDATA.CLOCKDIRECTION.toString(),ShredPref.CLOCKDIRECTION.ISCLOCKWISE.toString());
        }else
        {
            editor.putString(ShredPref.TIMERPAUSEDATA.CLOCKDIRECTION.toString(),ShredPref.CLOCKDIRECTION.ISANTICLOCKWISE.toString());
        }

        editor.putInt(ShredPref.TIMERPAUSEDATA.PAUSETIME.toString(),timerseconds);
        editor.putFloat(ShredPref.TIMERPAUSEDATA.CURRENTRADIANT.toString(),radient);
        editor.putInt(ShredPref.TIMERPAUSEDATA.CURRENTPROGRESS.toString(),progress);

        // apply makes the new values visible to this SharedPreferences at once and writes to disk
        // in the background.
        editor.apply();



    }


    public boolean istimerpause()

    {
      return sharedPreferences.getBoolean(ShredPref.TIMERPAUSEDATA.ISTIMERPAUSE.toString(),false);

    }

    public String gettimerdirection()
    {

        // Returns an empty string if no direction was saved.
        return  context.getSharedPreferences(ShredPref.TIMERPAUSEDATA.PAUSEDATA.toString(), Context.MODE_PRIVATE).getString(ShredPref.TIMERPAUSEDATA.CLOCKDIRECTION.toString(),"");
    }

    public int getpausetimer()
    {
        return  sharedPreferences.getInt(ShredPref.TIMERPAUSEDATA.PAUSETIME.toString(),0);
    }   public  int  getradient()
    {
        // stored with putFloat in setpausedata
        return  (int) context.getSharedPreferences(ShredPref.TIMERPAUSEDATA.PAUSEDATA.toString(), Context.MODE_PRIVATE).getFloat(ShredPref.TIMERPAUSEDATA.CURRENTRADIANT.toString(),0f);
    }   public  int  getpauseprogress()
    {
        return sharedPreferences.getInt(ShredPref.TIMERPAUSEDATA.CURRENTPROGRESS.toString(),0);
    }

    public void clearpausedata()
    {SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the file, so the multi-timer progress and started flag are
        // reset too.
        editor.clear();
        editor.commit();// commit changes
        editor.apply();

    }

    public void setMultiTimerProgress(long progress) {
        // Written synchronously with commit, unlike setTimerStarted, which uses apply.
        sharedPreferences.edit().putLong(ShredPref.TIMERPAUSEDATA.MULTI_TIMER_PROGRESS.toString(), progress).commit();
    }

    public long getMultiTimerProgress() {
        return sharedPreferences.getLong(ShredPref.TIMERPAUSEDATA.MULTI_TIMER_PROGRESS.toString(), 0);
    }

    public void setTimerStarted(boolean isStarted) {
        sharedPreferences.edit().putBoolean(ShredPref.TIMERPAUSEDATA.MULTI_TIMER_STARTED.toString(), isStarted).apply();
    }

    public boolean getTimerStarted() {
        return sharedPreferences.getBoolean(ShredPref.TIMERPAUSEDATA.MULTI_TIMER_STARTED.toString(), false);
    }

}
