/*
 * Binds timers into cards showing a name, a duration, an optional reminder and a circular progress
 * view, and forwards taps to a TimerClickListener with a type code: 1 for the card, 2 for update,
 * 3 for delete. Each bind reads two stored flags, the clock direction and the dark theme, and they
 * choose how the progress view is filled and coloured. Timers with tasks hand their task list to
 * the progress view. Timers without tasks turn their minutes into a share of one hour.
 * SetOnTimerClickListener must be called before any tap, because the listeners call
 * timerClickListener without checking it.
 */
package com.jalrolix.timer.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.timer.Helper.NewProgressButton;
import com.jalrolix.timer.Helper.ShredPref;
import com.jalrolix.timer.Modle.MyTimerModle;
import com.jalrolix.timer.R;
import com.jalrolix.timer.utils.UtilFunctionsKt;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {
    TimerClickListener timerClickListener;
    private final List<MyTimerModle> list;
    Context context;
    SharedPreferences sharedPreferences;
    int progressColor;
    SharedPreferences themePreferences;

    public TimerAdapter(List<MyTimerModle> list, Context context) {
        this.list = list;
        this.context = context;
        // Both preference files are read on each bind rather than cached as values, so a changed
        // setting shows up the next time the rows are rebound.
        this.sharedPreferences = context.getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE);
        // progressColor is the light-theme colour; depending on direction it is used for either
        // the circle or the progress arc.
        progressColor = context.getResources().getColor(R.color.progress_default_progress_color);
        themePreferences = context.getSharedPreferences(ShredPref.APPTHEME.APPTHEME.toString(), Context.MODE_PRIVATE);

    }

    public void SetOnTimerClickListener(TimerAdapter.TimerClickListener timerClickListener) {
        this.timerClickListener = timerClickListener;

    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeradapter, parent, false);
        return new TimerViewHolder(view);
    }

    public class TimerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private TextView tv_duration;
        private TextView tv_timerreminder;
        LinearLayout ll_timerview;
        NewProgressButton pb_timerview;
        AppCompatImageButton ib_update, ib_delete;

        public TimerViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_timertitle);
            tv_duration = itemView.findViewById(R.id.tv_timerduration);
            tv_timerreminder = itemView.findViewById(R.id.tv_timerreminder);
            pb_timerview = itemView.findViewById(R.id.pin_progress);
            ll_timerview = itemView.findViewById(R.id.ll_timerview);
            ib_update = itemView.findViewById(R.id.ib_update);
            ib_delete = itemView.findViewById(R.id.ib_delete);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, final int position) {
        ArrayList arrayList;
        holder.tv_title.setText(list.get(position).getTimername() + "");
        MyTimerModle myTimerModle = list.get(position);
        // A duration of exactly 1 is printed as is with "min". A timer with tasks shows its summed
        // task time in millis. Any other timer formats its minutes through
        // getTimeInHoursAndMinutes, so 90 becomes "1 hour 30 mins".
        if (list.get(position).getDuration() == 1) {
            holder.tv_duration.setText("Duration : " + list.get(position).getDuration() + " min");
        } else if (myTimerModle.getTasks().size() > 0) {
            holder.tv_duration.setText("Duration : " + UtilFunctionsKt.millisToHoursMinsStr(myTimerModle.getTotalDurationInMills()));
        } else {
            holder.tv_duration.setText("Duration : " + getTimeInHoursAndMinutes((int) list.get(position).getDuration()));
        }
        // Minutes above 1 are converted to millis for formatting, so 5 becomes 5 * 1000 * 60 =
        // 300000. A value of 0 or 1 is printed raw.
        if (list.get(position).getReminder() > 1) {
            holder.tv_timerreminder.setText("Reminder : " + UtilFunctionsKt.millisToHoursMinsStr(list.get(position).getReminder() * 1000 * 60));
        } else {
            holder.tv_timerreminder.setText("Reminder : " + list.get(position).getReminder() + " min");
        }
        // A reminder of 0 hides the line entirely.
        if (list.get(position).getReminder() == 0) {
            holder.tv_timerreminder.setVisibility(View.GONE);
        } else {
            holder.tv_timerreminder.setVisibility(View.VISIBLE);
        }
        // Converts 60 dp to pixels with rounding; at density 2.0, 60 * 2.0 + 0.5 = 120.5, which
        // truncates to 120.
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (60 * scale + 0.5f);
        Log.d("pix", pixels + "");
        holder.pb_timerview.setInnerSize(pixels);
        // When true, the arc is filled clockwise with the timer's colour. When false, the circle
        // takes the timer's colour and the arc shows what remains of the hour.
        if (sharedPreferences.getBoolean(ShredPref.General.ClockDirection.toString(), false)) {
            if (list.get(position).getTasks() != null && list.get(position).getTasks().size() > 0) {
                // If setData throws on the list as given, it is retried once with a new ArrayList
                // holding the same tasks.
                try {
                    holder.pb_timerview.setData(list.get(position).getTasks());
                } catch (Exception e) {
                    arrayList = new ArrayList<>(list.get(position).getTasks());
                    holder.pb_timerview.setData(arrayList);
                }
                if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
                    holder.pb_timerview.setCircleColor(context.getResources().getColor(R.color.colorline));
                } else {
                    holder.pb_timerview.setCircleColor(progressColor);
                }
            } else {
                // minutes mapped onto a 0-100 scale of one hour
                holder.pb_timerview.setProgress((int) (list.get(position).getDuration() * (100f / (100 * 0.6))));
                if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
                    holder.pb_timerview.setCircleColor(context.getResources().getColor(R.color.colorline));
                } else {
                    holder.pb_timerview.setCircleColor(progressColor);
                }
                // colorcode is stored as a decimal string of an ARGB int; Integer.parseInt throws
                // NumberFormatException if it is not numeric.
                holder.pb_timerview.setProgressColor(Integer.parseInt(list.get(position).getColorcode()));
            }
        } else {
            if (list.get(position).getTasks() != null && list.get(position).getTasks().size() > 0) {
                // The stroke is turned off for task timers in this direction and turned on again
                // below for plain timers, because holders are reused across both kinds.
                holder.pb_timerview.disableStroke();
                try {
                    holder.pb_timerview.setData(list.get(position).getTasks());
                } catch (Exception e) {
                    arrayList = new ArrayList<>(list.get(position).getTasks());
                    holder.pb_timerview.setData(arrayList);
                }
                if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
                    holder.pb_timerview.setCircleColor(context.getResources().getColor(R.color.colorline));
                } else {
                    holder.pb_timerview.setCircleColor(progressColor);
                }
            } else {
                // remaining part of the hour, drawn counter-clockwise
                double remainingProgress = 100 - (list.get(position).getDuration() * (100f / (100 * 0.6)));
                // For 45 minutes the result is 100 - 75 = 25. Anything over 60 minutes goes
                // negative and is clamped to 0 here.
                if (remainingProgress < 0) {
                    remainingProgress = 0;
                }
                holder.pb_timerview.enableStroke();
                holder.pb_timerview.setProgress((int) remainingProgress);
                // The colours are the reverse of the clockwise branch: the circle takes the
                // timer's colour and the arc takes the theme colour.
                holder.pb_timerview.setCircleColor(Integer.parseInt(list.get(position).getColorcode()));
                if (themePreferences.getBoolean(ShredPref.APPTHEME.ISDARKTHEME.toString(), false)) {
                    holder.pb_timerview.setProgressColor(context.getResources().getColor(R.color.colorline));
                } else {
                    holder.pb_timerview.setProgressColor(progressColor);

                }

            }
        }

        // position is fixed at bind time, so the listener reports the index and model the row had
        // when it was last bound.
        holder.ll_timerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerClickListener.onclick(v, position, 1, list.get(position));
            }
        });
        holder.ib_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerClickListener.onclick(v, position, 2, list.get(position));
            }
        });
        holder.ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerClickListener.onclick(v, position, 3, list.get(position));
            }
        });
    }


    /**
     * type tells the caller which part was tapped: 1 for the card body, 2 for the update button, 3
     * for the delete button.
     */
    public interface TimerClickListener {
        void onclick(View v, int position, int type, MyTimerModle timerModle);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Hours are added only when above 0, with "hour" for 1. Minutes are always added, with "min"
     * for 0 or 1 and "mins" otherwise, and trim drops the leading space when there are no hours.
     * So 45 gives "45 mins", 60 gives "1 hour 0 min" and 121 gives "2 hours 1 min".
     */
    private String getTimeInHoursAndMinutes(int duration) {
        Pair<Integer, Integer> minutesToHourAndMinutes = minutesToHourAndMinutes(duration);
        String s = "";
        if (minutesToHourAndMinutes.first > 0) {
            if (minutesToHourAndMinutes.first == 1) {
                s += minutesToHourAndMinutes.first.toString() + " hour";
            } else {
                s += minutesToHourAndMinutes.first.toString() + " hours";
            }
        }
        if (minutesToHourAndMinutes.second != 0 && minutesToHourAndMinutes.second != 1) {
            s += " " + minutesToHourAndMinutes.second.toString() + " mins";
        } else {
            s += " " + minutesToHourAndMinutes.second.toString() + " min";
        }
        return s.trim();
    }

    /**
     * Integer division and remainder split the minutes, so 125 becomes (2, 5).
     */
    private Pair<Integer, Integer> minutesToHourAndMinutes(int minutes) {

        int hour = minutes / 60;
        int remainingMinutes = minutes % 60;

        return new Pair<>(hour, remainingMinutes);
    }

}
