/*
 * Draws a circular timer dial as a checkable button: a filled disc, a pie wedge for progress out
 * of max, a small centre dot, an optional "Time Up!" label, an optional start-line outline and an
 * optional rotating strip, with the shadow drawable painted over them. init reads style attributes
 * and builds every paint, and onDraw repaints from these shared fields. Several setters call
 * invalidate; the flag setters do not, so their effect appears at the next redraw. A Handler loop
 * moves the strip while animating. Progress and max survive view recreation through SavedState.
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

public class ProgressButton extends CompoundButton {
    /**
     * Sizes and the gap are in dp and are converted to pixels in init with the display metrics.
     */
    private static final float DEFAULT_TIMER_NUMBER_SIZE = 50f;
    private static final float DEFAULT_TIMER_TEXT_SIZE = 14f;
    /**
     * Colors are ARGB ints; the top byte is alpha, so the colon color is the number color at about
     * half opacity.
     */
    private static final int DEFAULT_TIMER_NUMBER_COLOR = 0xFFFA7777;
    private static final int DEFAULT_TIMER_TEXT_COLOR = 0x99000000;
    private static final float DEFAULT_GAP_BETWEEN_TIMER_NUMBER_AND_TEXT = 30f;
    private static final int DEFAULT_TIMER_COLON_COLOR = 0x80FA7777;

    private Drawable mPinnedDrawable;
    private Drawable mUnpinnedDrawable;
    private Drawable mShadowDrawable;
    private Paint mCirclePaint;
    private Paint mProgressPaint;
    private Paint mStartLinePaint;
    private Paint mTimerCenterCircle;
    private Paint mTimerNumberPaint;
    private Paint mTimerColonPaint;
    private Paint mTimerTextPaint;
    private int mDrawableSize;
    private int mInnerSize;
    /**
     * Divisor for every angle in onDraw; setMax and setProgressAndMax reject values of zero or
     * below.
     */
    private int mMax = 100;
    private int mProgress = 0;
    /**
     * Progress at which the start-line outline ends; it is not range-checked against mMax.
     */
    private int startprogress = 0;
    private boolean mAnimating = false;
    private int mAnimationSpeed = 1;
    private int mAnimationDelay = 50;
    /**
     * Used directly as a sweep angle in degrees, so 6 draws a 6-degree slice.
     */
    private int mAnimationStripWidth = 6;
    /**
     * Position of the moving strip in progress units; the handler advances it and wraps it back to
     * mProgress.
     */
    private int mAnimationProgress = 0;
    private int mTimerNumberColor;
    private int mTimerTextColor;
    private float mTimerNumberSize;
    private float mTimerTextSize;
    private float mGapBetweenTimerNumberAndText;
    boolean isstartd = false;
    boolean istimeup = false;
    /**
     * Gates the start-line outline in onDraw; set through drawstartline.
     */
    boolean isdraw = false;
    boolean clockdirection = false;
    /**
     * Center x of this view, half of the measured width.
     */
    private float mCx;

    /**
     * Center y of this view, half of the measured height.
     */
    private float mCy;
    private Rect mTempRect = new Rect();
    private RectF mTempRectF = new RectF();
    /**
     * Initial stroke width of the progress paint; setstrock replaces it.
     */
    private int stroke = 2;
    SharedPreferences sharedPreferences;
    private int mCurrentTime;

    public ProgressButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        // Defaults to the progressButtonStyle theme attribute, so themes can restyle every
        // instance.
        this(context, attrs, R.attr.progressButtonStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Values come from XML attrs first, then the defStyle attribute, then the
        // ProgressButton_Pin_Compat style; the array must be recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton,
                defStyle, R.style.ProgressButton_Pin_Compat);

        Resources res = getResources();
        // The preferences file is named after the SETTING_STATUS enum constant; onDraw reads the
        // ClockDirection key from it.
        sharedPreferences = context.getSharedPreferences(ShredPref.General.SETTING_STATUS.toString(), Context.MODE_PRIVATE);


        // Values read here skip the clamping that setProgress applies.
        mProgress = a.getInteger(R.styleable.ProgressButton_bp_progress, mProgress);
        mMax = a.getInteger(R.styleable.ProgressButton_bp_max, mMax);
        mTimerNumberSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TIMER_NUMBER_SIZE, getContext().getResources().getDisplayMetrics());
        mTimerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TIMER_TEXT_SIZE, getContext().getResources().getDisplayMetrics());
        // Get progress bar colors
        final int defaultCircleColor = res.getColor(R.color.progress_default_circle_color);
        res.getColor(R.color.titlecolor);
        final int circleColor = a.getColor(R.styleable.ProgressButton_bp_circle_color, defaultCircleColor);
        final int defaultProgressColor = res.getColor(R.color.progress_default_progress_color);
        final int progressColor = a.getColor(R.styleable.ProgressButton_bp_progress_color, defaultProgressColor);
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


        mShadowDrawable = res.getDrawable(a.getResourceId(R.styleable.ProgressButton_bp_icon, R.drawable.bg));
        mShadowDrawable.setCallback(this);
        // The inner assignment first loads the dimen default, which is used when bp_inner_size is
        // absent.
        mInnerSize = a.getDimensionPixelSize(R.styleable.ProgressButton_bp_inner_size,
                mInnerSize = res.getDimensionPixelSize(R.dimen.progress_inner_size));

        setChecked(a.getBoolean(R.styleable.ProgressButton_bp_pinned, false));
        setClickable(a.getBoolean(R.styleable.ProgressButton_android_clickable, false));
        setFocusable(a.getBoolean(R.styleable.ProgressButton_android_focusable, false));
        setBackgroundDrawable(a.getDrawable(R.styleable.ProgressButton_android_background));

        final boolean animate = a.getBoolean(R.styleable.ProgressButton_bp_animate, mAnimating);
        mAnimationSpeed = a.getInteger(R.styleable.ProgressButton_bp_animation_speed, mAnimationSpeed);
        mAnimationDelay = a.getInteger(R.styleable.ProgressButton_bp_animation_delay, mAnimationDelay);
        mAnimationStripWidth = a.getInteger(R.styleable.ProgressButton_bp_animation_strip_width, mAnimationStripWidth);

        a.recycle();

        // The drawable's intrinsic width becomes the size onMeasure asks for in both directions.
        mDrawableSize = mShadowDrawable.getIntrinsicWidth();

        mCirclePaint = new Paint();
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(stroke);
        // FILL_AND_STROKE makes the stroke width widen the filled wedge's edge, which is why
        // setstrock changes the wedge's look.
        mProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        mStartLinePaint = new Paint();
        mStartLinePaint.setAntiAlias(true);
        mStartLinePaint.setStrokeWidth(2F);
        // STROKE makes the start line show as the outline of a wedge rather than a filled one.
        mStartLinePaint.setStyle(Paint.Style.STROKE);

        // Started last, after every paint exists, because the handler's invalidate leads to
        // onDraw, which uses them.
        if (animate) {
            startAnimating();
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Keeping max above zero and not below the current progress keeps the wedge at or under a
        // full circle.
        if (max <= 0 || max < mProgress) {
            throw new IllegalArgumentException(String.format("Max (%d) must be > 0 and >= %d", max, mProgress));
        }

        mMax = max;
        invalidate();
    }

    public void setstrock(int width) {
        mProgressPaint.setStrokeWidth(width);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Out-of-range input, including negatives, is clamped to mMax: with max 100, 150 and -5
        // both give 100, a full circle.
        mProgress = progress <= mMax && progress >= 0 ? progress : mMax;
        invalidate();
    }

    public void setProgressAndMax(int progress, int max) {
        // The progress range is checked before max, so (5, 0) reports the progress message rather
        // than the max one.
        if (progress > max || progress < 0) {
            throw new IllegalArgumentException(String.format("Progress (%d) must be between %d and %d", progress, 0, max));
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

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public int getCircleColor() {
        return mCirclePaint.getColor();
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public Drawable getShadowDrawable() {
        return mShadowDrawable;
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        mDrawableSize = mShadowDrawable.getIntrinsicWidth();

        invalidate();
    }

    public int getInnerSize() {
        return mInnerSize;
    }

    public void setInnerSize(int size) {
        mInnerSize = size;

        invalidate();
    }

    public int getAnimationSpeed() {
        return mAnimationSpeed;
    }

    public int getAnimationDelay() {
        return mAnimationDelay;
    }

    public void setAnimationSpeed(int animationSpeed) {
        mAnimationSpeed = animationSpeed;
    }

    public void setAnimationDelay(int animationDelay) {
        mAnimationDelay = animationDelay;
    }

    /**
     * Does nothing if already animating, so a second call cannot start a second message loop.
     */
    public void startAnimating() {
        if (!mAnimating) {
            mAnimating = true;
            // The strip starts at the current progress edge and sweeps from there toward max.
            mAnimationProgress = mProgress;
            mAnimationHandler.sendEmptyMessage(0);
        }
    }

    public void stopAnimating() {
        mAnimating = false;
        mAnimationProgress = mProgress;
        // Removing pending messages ends the loop at once; clearing mAnimating alone would let one
        // queued message run and stop there.
        mAnimationHandler.removeMessages(0);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's EXACTLY or AT_MOST spec override the drawable width.
        setMeasuredDimension(resolveSize(mDrawableSize, widthMeasureSpec), resolveSize(mDrawableSize, heightMeasureSpec));
        int mheight = MeasureSpec.getSize(heightMeasureSpec);
        int mwidth = MeasureSpec.getSize(widthMeasureSpec);
        // The centre comes from the spec sizes rather than the resolved sizes; with an AT_MOST
        // spec these can differ.
        mCx = mwidth / 2;
        mCy = mheight / 2;

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Passing the view state lets a state-list shadow drawable follow pressed or checked
        // states.
        if (mShadowDrawable.isStateful()) {
            mShadowDrawable.setState(getDrawableState());
        }
    }

    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAnimating) {
                invalidate();

                // With speed 1, delay 50, progress 40 and max 100, the strip steps 40, 41 … 100 in
                // about 3 s, then 101 wraps it back to 40.
                mAnimationProgress += mAnimationSpeed;

                if (mAnimationProgress > mMax) {
                    mAnimationProgress = mProgress;
                }

                // Each message posts the next, so the loop runs until stopAnimating removes them
                // or mAnimating turns false.
                mAnimationHandler.sendEmptyMessageDelayed(0, mAnimationDelay);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The 1-pixel inset keeps the anti-aliased edge inside the mInnerSize square at the view's
        // top-left.
        mTempRectF.set(1, 1, mInnerSize - 1, mInnerSize - 1);

        canvas.save();
        canvas.drawArc(mTempRectF, 0, 360, true, mCirclePaint);
        canvas.restore();

        canvas.save();

        // Starts at -90, twelve o'clock, and sweeps clockwise; integer division makes progress 25
        // of 100 a 90-degree wedge, 1 of 7 rounds 51.4 down to 51.
        canvas.drawArc(mTempRectF, -90, (360 * mProgress) / (mMax), true, mProgressPaint);


        canvas.restore();
        canvas.save();
        // Dot radius is 2 % of the view width: 4 px for a 200 px view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() * 2) / 100, mTimerCenterCircle);
        canvas.restore();
        if (istimeup) {
            canvas.save();
            // Places the label below centre by half the number height, the gap and half the text
            // height.
            canvas.drawText("Time Up!", mCx, mCy + getFontHeight(mTimerNumberPaint) / 2f + mGapBetweenTimerNumberAndText + getFontHeight(mTimerTextPaint) / 2f, mTimerTextPaint);
            canvas.restore();
        }
        if (isdraw) {
            // Clockwise mode outlines the elapsed part from the top: start 25 of 100 sweeps +90
            // degrees in the progress color.
            if (sharedPreferences.getBoolean(ShredPref.General.ClockDirection.toString(), false)) {
                mStartLinePaint.setColor(getProgressColor());
                canvas.drawArc(mTempRectF, -90, (360 * startprogress) / (mMax), true, mStartLinePaint);
            } else {
                mStartLinePaint.setColor(getCircleColor());
                // The negative sweep runs counter-clockwise from the top: start 25 of 100 gives
                // -(360*75)/100 = -270, outlined in the circle color.
                canvas.drawArc(mTempRectF, -90, -(360 * (mMax - startprogress)) / (mMax), true, mStartLinePaint);
            }
        }

        if (mAnimating) {
            // The strip begins at its progress angle: 50 of 100 gives 180 - 90 = 90, six o'clock.
            canvas.drawArc(mTempRectF, (360 * mAnimationProgress) / (mMax) - 90, mAnimationStripWidth, true, mProgressPaint);
        }

        // Drawn last, over the disc, so the shadow overlays every arc.
        mShadowDrawable.setBounds(0, 0, mInnerSize, mInnerSize);
        mShadowDrawable.draw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // With saving disabled only the parent's state is kept and progress and max are not
        // restored.
        if (!isSaveEnabled()) {
            return superState;
        }

        SavedState ss = new SavedState(superState);
        ss.mMax = mMax;
        ss.mProgress = mProgress;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restored values skip the setter checks and no redraw is requested here.
        mMax = ss.mMax;
        mProgress = ss.mProgress;
    }

    private float getFontHeight(Paint paint) {
        Rect rect = new Rect();
        // Uses the bounds of the digit "1" as a glyph height, which is tighter than the paint's
        // full font metrics.
        paint.getTextBounds("1", 0, 1, rect);
        return rect.height();
    }

    public static class SavedState extends BaseSavedState {
        private int mMax;
        private int mProgress;

        public SavedState(Parcelable source) {
            super(source);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads progress then max, the same order writeToParcel writes them; changing one
            // order without the other swaps the values.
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
         * Parcelable requires this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setmCurrentTime(int curenttime) {
        mCurrentTime = curenttime;

    }

    public void timerstart(boolean status) {
        isstartd = status;
    }

    public void timerup(boolean status) {
        istimeup = status;
    }

    public void drawstartline(boolean status) {
        isdraw = status;
    }

    /**
     * The start line's progress; the clockwise and counter-clockwise outlines in onDraw use it.
     */
    public void setStartProgress(int progress) {
        // Only stored; onDraw uses it when isdraw is set.
        startprogress = progress;
    }
}
