/*
 * Sets up a screen with a circular timer view and a progress button, both square, centered and
 * sized from the screen width. The dial starts at 60 and the button starts full at 60 of 60. The
 * activity registers itself as the timer's listener, but every click and timer callback here has
 * an empty body, so no event changes the screen.
 */
package com.jalrolix.timer.Activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrolix.timer.Helper.CircleTimerView;
import com.jalrolix.timer.Helper.ProgressButton;
import com.jalrolix.timer.R;

public class Dummy extends AppCompatActivity implements CircleTimerView.CircleTimerListener, View.OnClickListener
{
    private CircleTimerView mTimer;
    ProgressButton progress_timercircle;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);

        mTimer = findViewById(R.id.ctv);
        mTimer.setCircleTimerListener(this);
        mTimer.setCurrentTime(60);
        progress_timercircle= findViewById(R.id.pin_progress_1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Sizes are a share of the screen width
        int dialSize = width * 60 / 100;
        // On a 1080-pixel-wide screen, 60 percent gives a 648-pixel square dial.
        FrameLayout.LayoutParams lpControl = new FrameLayout.LayoutParams(dialSize, dialSize);
        lpControl.gravity = Gravity.CENTER;
        mTimer.setLayoutParams(lpControl);

        // The same variable is reused for the button: 45 percent of 1080 gives 486 pixels.
        dialSize = width * 45 / 100;
        FrameLayout.LayoutParams lpControl_btn = new FrameLayout.LayoutParams(dialSize, dialSize);
        lpControl_btn.gravity = Gravity.CENTER;
        progress_timercircle.setLayoutParams(lpControl_btn);
        // The inner size gets the same pixel value as the button's outer size.
        progress_timercircle.setInnerSize(dialSize);
        progress_timercircle.setMax(60);
        // Progress equals the maximum, so the ring starts full.
        progress_timercircle.setProgress(60);

    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * Timer events arrive here and in the callbacks below, but nothing reacts to them.
     */
    @Override
    public void onTimerSetValueChanged(int value)
    {
    }

    @Override
    public void onTimerTimingValueChanged(int value)
    {
    }

    @Override
    public void onTimerSetValueChange(int value) {

    }

    @Override
    public void onTimerStart(int startValue) {

    }

    @Override
    public void onTimerPause(int pauseValue) {

    }

    @Override
    public void onTimerStop() {

    }
}
