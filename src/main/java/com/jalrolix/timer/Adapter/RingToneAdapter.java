/*
 * Shows ringtones as rows, each with a name and a radio button, and plays a tone when its row is
 * tapped. A tap on the row or on its radio button stores the model id in lastCheckedId and writes
 * the list index to SettingActivity.selectedposition. The adapter then redraws every row so that
 * only the matching one is checked, and plays the tone through a single MediaPlayer field that all
 * rows share.
 */
package com.jalrolix.timer.Adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.timer.Activity.SettingActivity;
import com.jalrolix.timer.Modle.RingToneModel;
import com.jalrolix.timer.R;

import java.util.ArrayList;

public class RingToneAdapter extends RecyclerView.Adapter<RingToneAdapter.RingToneHolder> {
    Context context;
    ArrayList<RingToneModel> ringToneModelArrayList;
    MediaPlayer mediaPlayer;
    public int lastCheckedId;

    /**
     * lastCheckedId holds a ringtone id taken from the model, not a list index; -1 means nothing
     * has been tapped yet in this adapter.
     */
    public RingToneAdapter(Context context, ArrayList<RingToneModel> ringToneModelArrayList) {
        this.context = context;
        this.ringToneModelArrayList = ringToneModelArrayList;
        this.lastCheckedId = -1;
    }

    @NonNull
    @Override
    public RingToneAdapter.RingToneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtoneadapter, parent, false);
        return new RingToneHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RingToneAdapter.RingToneHolder holder, final int postion) {
        holder.tv_ringname.setText(ringToneModelArrayList.get(postion).getRingtonename());
        Log.d("postion", "" + ringToneModelArrayList.get(postion).getId());
        // The tapped id wins; only while lastCheckedId is still -1 does the model's isSelected
        // flag decide. For example, before any tap, a row flagged isSelected is checked, but after
        // id 3 is tapped only the id-3 row is checked.
        if (ringToneModelArrayList.get(postion).getId() == lastCheckedId) {
            holder.rb_ring.setChecked(true);
        } else if (lastCheckedId == -1 && ringToneModelArrayList.get(postion).isSelected()) {
            holder.rb_ring.setChecked(true);
        } else {
            holder.rb_ring.setChecked(false);
        }
        Log.e("Checked", "" + holder.rb_ring.isChecked());
        // postion is captured at bind time, so the listener reads the model at that index when
        // tapped.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastCheckedId = ringToneModelArrayList.get(postion).getId();
                // SettingActivity receives the list index here, while lastCheckedId keeps the
                // id. The two match only when ids equal indices.
                SettingActivity.selectedposition = postion;
                // Rebinding every row is what clears the radio button that was checked before.
                notifyDataSetChanged();
                notifyItemRangeChanged(0, ringToneModelArrayList.size());

                // The field starts null; after that, each tap stops and releases the previous
                // player before creating a new one, so only one tone plays at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                mediaPlayer = MediaPlayer.create(context, Uri.parse(ringToneModelArrayList.get(postion).getRingtoneurl()));
                mediaPlayer.start();
            }
        });
        // Repeats the row's steps so that a tap landing directly on the radio button has the same
        // effect as a tap on the row.
        holder.rb_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastCheckedId = ringToneModelArrayList.get(postion).getId();
                SettingActivity.selectedposition = postion;
                notifyDataSetChanged();
                notifyItemRangeChanged(0, ringToneModelArrayList.size());
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                mediaPlayer = MediaPlayer.create(context, Uri.parse(ringToneModelArrayList.get(postion).getRingtoneurl()));
                mediaPlayer.start();
            }
        });

    }

    @Override
    public int getItemCount() {
        return ringToneModelArrayList.size();
    }

    public class RingToneHolder extends RecyclerView.ViewHolder {
        TextView tv_ringname;
        RadioButton rb_ring;
        LinearLayout linearLayout;

        public RingToneHolder(@NonNull View itemView) {
            super(itemView);
            // Keeps this holder out of RecyclerView's reuse pool, so its views and listeners stay
            // with the row they were bound for.
            setIsRecyclable(false);
            linearLayout = itemView.findViewById(R.id.lay);
            tv_ringname = itemView.findViewById(R.id.tv_ringname);
            rb_ring = itemView.findViewById(R.id.rb_ring);
        }

    }


}
