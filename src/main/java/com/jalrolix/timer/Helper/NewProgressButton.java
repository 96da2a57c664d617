/*
 * Draws a round timer dial. A filled disc comes first, then either a pie of coloured slices from
 * setData or one wedge sized by mProgress/mMax, then optional overlays: the "Time Up!" text, a
 * start line, an indeterminate strip and an outline, with a shadow drawable on top. init reads the
 * look from styled XML attributes, and the setters change state, most of them calling invalidate
 * so onDraw runs again. The indeterminate strip moves because a Handler posts itself again every
 * mAnimationDelay ms. Progress and max survive a state save through SavedState, and the start
 * line's direction is read from SharedPreferences on each draw.
 */
package com.jalrolix.timer.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import com.jalrolix.timer.R;
import com.jalrolix.timer.customview.PieDataa;
import com.jalrolix.timer.utils.LogHelper;

import java.util.ArrayList;

public class NewProgressButton extends CompoundButton {

    private static final int DEFAULT_TIMER_TEXT_COLOR = 0x99000000;

    /**
     * In dp; init turns it into pixels with applyDimension, as with the other size defaults.
     */
    private static final float DEFAULT_GAP_BETWEEN_TIMER_NUMBER_AND_TEXT = 30.0f;


    private static final float DEFAULT_TIMER_NUMBER_SIZE = 50f;
    private int mTimerNumberColor;
    private Paint mTimerNumberPaint;
    private Paint mTimerCenterCircle;
    private Paint mTimerColonPaint;
    private float mTimerNumberSize;
    /**
     * ARGB colour; the colon colour below has the same RGB at alpha 0x80.
     */
    private static final int DEFAULT_TIMER_NUMBER_COLOR = 0xFFfa7777;
    private static final int DEFAULT_TIMER_COLON_COLOR = 0x80fa7777;
    private Paint mStartLinePaint;


    private Paint mTimerTextPaint;
    private int mTimerTextColor;
    private static final float DEFAULT_TIMER_TEXT_SIZE = 14f;
    private int mCurrentTime;
    private float mTimerTextSize;
    /**
     * Set in onMeasure and used only to place the "Time Up!" text, not the disc.
     */
    private float mCx, mCy;
    private float mGapBetweenTimerNumberAndText;


    private Drawable mPinnedDrawable;
    private Drawable mUnpinnedDrawable;

    private Paint mCirclePaint;
    private Paint mProgressPaint;
    private Drawable mShadowDrawable;
    private int mDrawableSize;
    private int mInnerSize;

    /**
     * Every angle in onDraw divides by this; setMax and setProgressAndMax reject values of 0 or
     * below.
     */
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * mAnimationProgress is the strip's position in progress units, moved by mAnimationSpeed each
     * tick; mAnimationStripWidth is the strip's width in degrees.
     */
    private boolean mAnimating = false;
    private int mAnimationSpeed = 1;
    private int mAnimationDelay = 50;
    private int mAnimationStripWidth = 6;
    private int mAnimationProgress = 0;


    /**
     * onDraw reads istimeup, isdraw and drawStroke; they are set through timerup, drawstartline
     * and enableStroke/disableStroke.
     */
    boolean isstartd = false;
    boolean istimeup = false;
    boolean isdraw = false;
    boolean clockdirection = false;
    boolean drawStroke = false;

    private Rect mTempRect = new Rect();
    private RectF mTempRectF = new RectF();
    SharedPreferences sharedPreferences;
private int stroke=2;
    /**
     * Slices are drawn clockwise from the top in list order, each with its own colour and angle in
     * degrees.
     */
    private ArrayList<PieDataa> mData;
private float mStartAngle=0;
/**
 * When true and slices exist, onDraw covers the sweeping fraction of the slices with the circle
 * colour.
 */
private boolean isSweeping=false;
private int progressSweeping=0;
/**
 * A null or empty list makes onDraw draw the single progress wedge.
 */
public void setData(ArrayList<PieDataa> data) {
    this.mData = data;
    invalidate();
}

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public boolean isSweeping() {
        return isSweeping;
    }

    public void setSweeping(boolean sweeping) {
        isSweeping = sweeping;
    }

    public NewProgressButton(Context context) {
        this(context, null);
    }

    public NewProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.progressButtonStyle);
    }

    public NewProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every read from the TypedArray must come before a.recycle(). startAnimating is called last,
     * so all paints exist before the first animated draw.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyle,
                R.style.ProgressButton_Pin_Compat);
        Resources resources = getResources();
        // Kept so that onDraw can read the clock-direction flag on every frame.
        sharedPreferences = context.getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE);

        // Values from XML bypass the range checks in setMax and setProgress.
        mProgress = a.getInteger(R.styleable.ProgressButton_android_progress, mProgress);
        mMax = a.getInteger(R.styleable.ProgressButton_android_max, mMax);

        //depend up on phone screen resoluton, clock size is set
        mTimerNumberSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TIMER_NUMBER_SIZE,
                getContext().getResources().getDisplayMetrics());

        mTimerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TIMER_TEXT_SIZE,
                getContext().getResources().getDisplayMetrics());


        // Resource colours act as defaults that the XML attributes override when present.
        int circleColor = resources.getColor(R.color.progress_default_circle_color);
        int textColor = resources.getColor(R.color.titlecolor);
        circleColor = a.getColor(R.styleable.ProgressButton_circleColor, circleColor);

        int progressColor = resources.getColor(R.color.progress_default_progress_color);
        progressColor = a.getColor(R.styleable.ProgressButton_progressColor, progressColor);

        mTimerNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerColonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerCenterCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        mTimerNumberColor = DEFAULT_TIMER_NUMBER_COLOR;
        mTimerTextColor = DEFAULT_TIMER_TEXT_COLOR;

        mTimerColonPaint.setColor(DEFAULT_TIMER_COLON_COLOR);
        mTimerCenterCircle.setColor(Color.BLACK);
        mTimerColonPaint.setTextAlign(Paint.Align.CENTER);
        mTimerColonPaint.setTextSize(mTimerNumberSize);


        mTimerNumberPaint.setColor(mTimerNumberColor);

        mTimerNumberPaint.setTextSize(mTimerNumberSize);
        mTimerNumberPaint.setTextAlign(Paint.Align.CENTER);

        mTimerTextPaint.setColor(mTimerTextColor);
        mTimerTextPaint.setTextSize(mTimerTextSize);
        mTimerTextPaint.setTextAlign(Paint.Align.CENTER);

        mGapBetweenTimerNumberAndText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_GAP_BETWEEN_TIMER_NUMBER_AND_TEXT, getContext().getResources().getDisplayMetrics());

        // The callback lets the drawable's own invalidations redraw this view; its intrinsic width
        // becomes the preferred size in onMeasure.
        mShadowDrawable = resources.getDrawable(a.getResourceId(R.styleable.ProgressButton_shadowDrawable, R.drawable.bg));
        mShadowDrawable.setCallback(this);
        // Sets the side of the square the disc fills, anchored at the view's top-left.
        mInnerSize = resources.getDimensionPixelSize(R.dimen.progress_inner_size);
        mInnerSize = a.getDimensionPixelSize(R.styleable.ProgressButton_innerSize, mInnerSize);

        setChecked(a.getBoolean(R.styleable.ProgressButton_android_checked, false));
        setClickable(a.getBoolean(R.styleable.ProgressButton_android_clickable, false));
        setFocusable(a.getBoolean(R.styleable.ProgressButton_android_focusable, false));

        setBackgroundDrawable(a.getDrawable(R.styleable.ProgressButton_android_background));
        final boolean indeterminate = a.getBoolean(R.styleable.ProgressButton_indeterminate, mAnimating);
        mAnimationSpeed = a.getInteger(R.styleable.ProgressButton_indeterminate_velocity, mAnimationSpeed);
        mAnimationDelay = a.getInteger(R.styleable.ProgressButton_indeterminate_delay, mAnimationDelay);
        mAnimationStripWidth = a.getInteger(R.styleable.ProgressButton_indeterminate_stripWidth, mAnimationStripWidth);
        a.recycle();

        mDrawableSize = mShadowDrawable.getIntrinsicWidth();

        mCirclePaint = new Paint();
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(1f);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(1);
        mProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mStartLinePaint = new Paint();
        mStartLinePaint.setAntiAlias(true);
        mStartLinePaint.setStrokeWidth(2);
        mStartLinePaint.setStyle(Paint.Style.STROKE);
        if (indeterminate) {
            startAnimating();
        }
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Rejects a max below the current progress, e.g. with progress 50, setMax(40) throws.
     */
    public void setMax(int max) {
        if (max <= 0 || max < mProgress) {
            throw new IllegalArgumentException(String.format("Max (%d) must be > 0 and >= %d", max, mProgress));
        }

        mMax = max;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }
    public int getSweepingProgress() {
        return progressSweeping;
    }

    /**
     * Any value out of range, negatives included, is clamped to mMax, so setProgress(-5) with max
     * 100 gives 100 and draws a full wedge.
     */
    public void setProgress(int progress) {
        if (progress <= mMax && progress >= 0) {
            mProgress = progress;
        }
        else{
            mProgress = mMax;
        }
        invalidate();
    }
    /**
     * Same clamping as setProgress, but into the sweeping progress, and this does not invalidate,
     * so the caller must trigger a redraw.
     */
    public void setSweepingProgress(int progress) {
        if (progress <= mMax && progress >= 0) {
            progressSweeping = progress;
        }
        else{
            progressSweeping = mMax;
        }
    }

    /**
     * Checks both values together. Going from progress 80/max 100 to 30/50 with setMax(50) first
     * would throw, because 50 is below 80.
     */
    public void setProgressAndMax(int progress, int max) {
        if (progress > max || progress < 0) {

            throw new IllegalArgumentException(String.format("Progress (%d) must be between %d and %d",
                    progress, 0, max));
        }

        if (max <= 0) {
            throw new IllegalArgumentException(String.format("Max (%d) must be > 0", max));
        }

        mProgress = progress;
        mMax = max;
        invalidate();
    }

    public int getProgressColor() {
        return mProgressPaint.getColor();
    }

    public void setProgressColor(int progressColor) {
        this.mProgressPaint.setColor(progressColor);
        invalidate();
    }

    public int getCircleColor() {
        return mCirclePaint.getColor();
    }

    public void setCircleColor(int circleColor) {
        this.mCirclePaint.setColor(circleColor);
        invalidate();
    }

    public Drawable getShadowDrawable() {
        return mShadowDrawable;
    }

    public void setShadowDrawable(Drawable shadowDrawable) {
        mShadowDrawable = shadowDrawable;
        mDrawableSize = shadowDrawable.getIntrinsicWidth();
        invalidate();
    }

    public int getInnerSize() {
        return mInnerSize;
    }

    public void setInnerSize(int innerSize) {
        mInnerSize = innerSize;
        invalidate();
    }

    public int getAnimationSpeed() {
        return mAnimationSpeed;
    }

    public int getAnimationDelay() {
        return mAnimationDelay;
    }

    /**
     * Speed is in progress units per tick; delay is in milliseconds between ticks.
     */
    public void setAnimationSpeed(int animationSpeed) {
        this.mAnimationSpeed = animationSpeed;
    }

    public void setAnimationDelay(int animationDelay) {
        this.mAnimationDelay = animationDelay;
    }

    /**
     * Does nothing when already animating, so repeated calls do not start a second chain of
     * messages; the strip starts at the current progress.
     */
    public void startAnimating() {
        if (!mAnimating) {
            mAnimating = true;
            mAnimationProgress = mProgress;
            mAnimationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Removing the pending message ends the self-posting chain; invalidate clears the strip from
     * the screen.
     */
    public void stopAnimating() {
        mAnimating = false;
        mAnimationProgress = mProgress;
        mAnimationHandler.removeMessages(0);
        invalidate();
    }

    /**
     * Each tick redraws, moves the strip and wraps back to mProgress once past mMax, then posts
     * the next tick. With progress 20, max 100 and speed 1, the strip runs 20..100 and returns to
     * 20. The no-arg Handler runs on the Looper of the thread that builds the view.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAnimating) {
                invalidate();
                mAnimationProgress += mAnimationSpeed;
                if (mAnimationProgress > mMax) {
                    mAnimationProgress = mProgress;
                }
                mAnimationHandler.sendEmptyMessageDelayed(0, mAnimationDelay);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shadow's intrinsic width is the preferred size for both sides, so the view asks for
        // a square.
        int w = resolveSize(mDrawableSize, widthMeasureSpec);
        int h = resolveSize(mDrawableSize, heightMeasureSpec);
        setMeasuredDimension(w, h);
        // The centre comes from the spec sizes, not the measured ones, and uses integer division,
        // so a width of 301 gives mCx 150.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        mCx = widthSize / 2;
        mCy = heightSize / 2;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Lets a stateful shadow follow pressed or checked state.
        if (mShadowDrawable.isStateful()) {
            mShadowDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is the mInnerSize square inset 1 px on each side.
        mTempRectF.set(1, 1, mInnerSize - 1, mInnerSize - 1);
        canvas.save();

        //clock background
        mCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mTempRectF, 0, 360, true, mCirclePaint);
        canvas.restore();
        canvas.save();

        if (mData!=null){
        if (mData.size()>0){
        // -90 is 12 o'clock and sweeps run clockwise; slices of 90 and 180 degrees cover -90..0
        // and 0..180.
        float startangle=-90;
        for (int i=0;i<mData.size();i++){
        PieDataa data=mData.get(i);
        mProgressPaint.setColor(data.getColor());
        canvas.drawArc(mTempRectF, startangle, data.getAngle(), true, mProgressPaint);
        startangle+=data.getAngle();
        }

        if (isSweeping)
        {
        // Integer maths truncates: progress 1 of max 7 gives 360/7 = 51 degrees, not 51.4.
        canvas.drawArc(mTempRectF, -90, 360 * mProgress / mMax, true, mCirclePaint);
        canvas.restore();
        canvas.save();}
        }
        else {
        LogHelper.INSTANCE.i("drawing progress");
        canvas.drawArc(mTempRectF, -90, 360 * mProgress / mMax, true, mProgressPaint);
        canvas.restore();
        canvas.save();
        }
        }
        else {
        LogHelper.INSTANCE.i("drawing progress 2");
        canvas.drawArc(mTempRectF, -90, 360 * mProgress / mMax, true, mProgressPaint);
        canvas.restore();
        canvas.save();

        }
        //timer up
        if (istimeup) {
            canvas.save();
            String s = "Time Up!";
            canvas.drawText(s, mCx, mCy + getFontHeight(mTimerNumberPaint) / 2f + mGapBetweenTimerNumberAndText + getFontHeight(mTimerTextPaint) / 2f, mTimerTextPaint);
            canvas.restore();
        }


        if (isdraw) {

            // True draws a clockwise outline from the top to startprogress in the progress colour.
            // False sweeps backwards over the rest in the circle colour: with max 100 and
            // startprogress 25, these are +90 and -270 degrees.
            if (sharedPreferences.getBoolean(ShredPref.General.ClockDirection.toString(),false)){
                mStartLinePaint.setColor(getProgressColor());
                canvas.drawArc(mTempRectF, -90, startprogress * 360 / mMax, true, mStartLinePaint);
            }
            else {
                mStartLinePaint.setColor(getCircleColor());
                canvas.drawArc(mTempRectF, -90, -(mMax - startprogress) * 360 / mMax, true, mStartLinePaint);
            }
        }

        // The strip's start angle comes from mAnimationProgress; for example 50 of 100 gives 180 -
        // 90 = 90, the bottom of the disc.
        if (mAnimating) {
            canvas.drawArc(mTempRectF, (mAnimationProgress * 360 / mMax) - 90, mAnimationStripWidth, true, mProgressPaint);
        }
        // This switches the shared circle paint to STROKE; the next onDraw sets it back to FILL
        // before drawing the background.
        if (drawStroke){mCirclePaint.setStyle(Paint.Style.STROKE);canvas.drawArc(mTempRectF, -90, 360, true, mCirclePaint);

        }
        // The shadow is drawn last, over the disc, so it sits over every arc and the text.
        mShadowDrawable.setBounds(0, 0, mInnerSize, mInnerSize);
        mShadowDrawable.draw(canvas);
    }

    /**
     * In progress units, on the same scale as mMax.
     */
    private int startprogress;
    public void setmCurrentTime(int mCurrentTime) {
        this.mCurrentTime = mCurrentTime;
    }

    public void timerstart(boolean isstartd) {
        this.isstartd = isstartd;
    }

    public void timerup(boolean istimeup) {
        this.istimeup = istimeup;
    }

    public void drawstartline(boolean isdraw) {
        this.isdraw = isdraw;

    }

    public void setStartProgress(int startprogress) {
        this.startprogress = startprogress;
    }
    public void enableStroke() {
        drawStroke=true;
    }
    public void disableStroke() {
        drawStroke=false;
    }

    public void setstrock(int width) {
    }

    /**
     * Only max and progress are saved; slices, flags and animation state are not.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        if (isSaveEnabled()) {
            SavedState ss = new SavedState(p);
            ss.mMax = mMax;
            ss.mProgress = mProgress;
            return ss;
        }
        return p;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        // Any other state object goes straight to the superclass.
        if (!(savedState instanceof SavedState)) {
            super.onRestoreInstanceState(savedState);
            return;
        }

        SavedState ss = (SavedState) savedState;
        super.onRestoreInstanceState(ss.getSuperState());
        // Values are assigned directly, without the setters' clamping.
        mMax = ss.mMax;
        mProgress = ss.mProgress;
    }

    public static class SavedState extends BaseSavedState {
        private int mMax;
        private int mProgress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The read order must match writeToParcel: progress, then max.
         */
        private SavedState(Parcel in) {
            super(in);
            mProgress = in.readInt();
            mMax = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mProgress);
            out.writeInt(mMax);
        }

        /**
         * Parcelable needs this to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Uses the bounds of the digit "1" as the font height, allocating a new Rect on each call.
     */
    private float getFontHeight(Paint paint) {
        Rect rect = new Rect();
        String str = "1";
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }
}
