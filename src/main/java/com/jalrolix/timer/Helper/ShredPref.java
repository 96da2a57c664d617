/*
 * Groups enum constants whose names, through the default toString, serve as SharedPreferences file
 * names and keys. Renaming a constant changes the stored name and leaves earlier data unreachable.
 */
package com.jalrolix.timer.Helper;

public class ShredPref {


    public enum General {
        SETTING_STATUS, ClockDirection, ALARM_SOUND_NAME, ALARM_SOUND_URI, CLOCK_THEME, IS_DATA, PREVCOLOR, ISCLOCKWISE,IS_PREMIUM_USER
    }

    public enum Reminder {
        REMINDER, REMINDER_MIN, REMINDER_TRUE, SOUND_ENABLE, MY_TIMER_REMINDER
    }

    public enum MyTimer {
        MyTimer, MY_TIMER_SET, MY_TIMER_THEME, MY_TIMER_TIME, MY_TIMER_NAME, MY_TIMER_OBJ
    }

    public enum APPTHEME{
        APPTHEME,ISDARKTHEME
    }public enum CLOCKDIRECTION{
        CLOCKDIRECTION,ISCLOCKWISE,ISANTICLOCKWISE
    }
    public enum TIMERDIRECTION{
        CLOCKWISE,ANTICLOCKWISE
    }
    public enum TIMERPAUSEDATA{
        PAUSEDATA,ISTIMERPAUSE,PAUSETIME,CLOCKDIRECTION,CURRENTPROGRESS,CURRENTRADIANT,
        MULTI_TIMER_PROGRESS,
        MULTI_TIMER_STARTED;
    }
}
