/*
 * Draws a circular power-state indicator behind an inflated icon, title and text. setState picks
 * the icon, shows or hides the labels and starts or stops a SlideAnimation. Each animation frame
 * writes the shared animPercent and requests a redraw. onDraw then paints a border ring, an inner
 * disc and an arc for the current state. Loading repeats a 0 to 100 sweep over the border ring.
 * Shedding grows a thicker arc once, to the elapsed share of the startTime to endTime window, so
 * both times must be set before setState(Shedding).
 */
package com.lanviro.loadshedding;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Units;
import com.miritix.app.App;

import java.util.Date;

public class ZonePowerIndicator extends LinearLayout {

    @InjectView
    ImageView icon;
    @InjectView
    TextView title;
    @InjectView
    TextView text;
    private Date endTime;
    /**
     * Null until setState is first called; onDraw then draws only the border ring and the disc.
     */
    private State state;
    private boolean animating;
    private float borderStrokeOffset;
    /**
     * Progress from 0 to 100, written by SlideAnimation and read by onDraw; it keeps its last
     * value once a one-shot animation ends.
     */
    private float animPercent = 0;
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint indicatorPaint;
    /**
     * Integer progress from the previous loading frame, compared with the current one to spot the
     * 99-to-0 wrap of the repeating animation.
     */
    private int loadingLastPerc;
    private boolean loadingSwap;
    private Date startTime;

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public State getState() {
        return state;
    }

    public enum State {
        Loading, Shedding, NotShedding
    }

    public ZonePowerIndicator(Context context) {
        super(context);
        init();
    }

    public ZonePowerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZonePowerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZonePowerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.zonepowerindicator, this, false);

        addView(view);

        // The @InjectView fields are used right below, so this call must follow addView and come
        // before any use of icon, title or text.
        InjectionUtils.injectClass(this, this, ZonePowerIndicator.class);

        text.setVisibility(View.GONE);
        title.setVisibility(View.GONE);

        // ViewGroups skip onDraw by default; without this the rings and arcs would never be
        // painted.
        setWillNotDraw(false);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Units.dp(1));
        borderPaint.setColor(Color.parseColor("#64000000"));
        // setAlpha replaces the alpha of the parsed color, so the border's alpha is 255 / 5 = 51.
        borderPaint.setAlpha(255 / 5);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);
        indicatorPaint.setStrokeWidth(Units.dp(3));
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setColor(App.color(R.color.active_loadshedding));
        indicatorPaint.setAlpha(255);

        // The border inset adds half the indicator stroke. With 1 and 3 dp strokes the border
        // centre lies 2.5 dp in and the indicator's centre 3 dp in, so the thin ring falls inside
        // the band the indicator covers (1.5 to 4.5 dp).
        borderStrokeOffset = indicatorPaint.getStrokeWidth() / 2;


        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#32000000"));


    }


    /**
     * Returns this for chaining. Each branch that completes calls clearAnimation, so a repeating
     * loading loop stops writing animPercent.
     */
    public ZonePowerIndicator setState(State state) {
        this.state = state;

        if (state == State.Loading) {

            clearAnimation();
            // Reset so that a leftover 99 from an earlier loading run cannot flip the sweep
            // direction on the first frame.
            loadingLastPerc = 0;
            SlideAnimation anim = new SlideAnimation(0, 100);
            anim.setRepeatCount(Animation.INFINITE);
            startAnimation(anim);
            title.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

            icon.setImageResource(R.drawable.light_on);

        } else if (state == State.Shedding) {


            // Without both times the state is stored, but the icon, labels and animation stay as
            // they were.
            if (startTime != null && endTime != null) {

                long total = endTime.getTime() - startTime.getTime();
                long remaining = endTime.getTime() - System.currentTimeMillis();


                title.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                text.setText(Formats.hourMinuteTimeSpan(new Date(), endTime));
                icon.setImageResource(R.drawable.light_off);
                clearAnimation();

                // Elapsed share of the window. Example: a 120-minute window with 90 minutes
                // remaining gives 100 - 75 = 25, so the arc grows to a quarter circle (90
                // degrees).
                float perc = 100f - ((float) remaining / (float) total) * 100f;
                App.log().info(this, "Loading Perc:%s %s/%s", perc, remaining, total);
                startAnimation(new SlideAnimation(0, perc));
            }

        } else {

            title.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.light_on);
            clearAnimation();
        }

        return this;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawCircle(canvas, borderPaint, 100f, borderStrokeOffset);
        // The disc radius comes from the height alone: 8 dp less than half the height, centred in
        // the view.
        float radius = (getMeasuredHeight() / 2) - Units.dp(8);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, fillPaint);
        if (state == State.Loading) {
            drawLoading(canvas);
        } else if (state == State.Shedding) {
            drawCircle(canvas, indicatorPaint, animPercent, 0f);
        }
    }

    /**
     * Draws the loading arc on the same inset as the border ring, since both use the border paint
     * width plus borderStrokeOffset.
     */
    private void drawLoading(Canvas canvas) {

        // flip the sweep direction each time the repeating animation wraps around
        if (loadingLastPerc == 99 && (int) animPercent == 0) {
            loadingSwap = !loadingSwap;
        }
        loadingLastPerc = (int) animPercent;

        float perc = animPercent;


        float stroke = (borderPaint.getStrokeWidth() + borderStrokeOffset);


        bounds.set(
                (getPaddingLeft() + stroke),
                (getPaddingTop() + stroke),
                (getMeasuredWidth() - getPaddingRight() - stroke),
                (getMeasuredHeight() - getPaddingBottom() - stroke)
        );


        // Canvas angles run clockwise from 3 o'clock, so -90 starts the arc at the top.
        float start = -90;

        if (loadingSwap) {
            // In swapped mode the arc starts at its far end and sweeps backwards. At 25% the
            // normal call is start -90, sweep 90; the swapped call is start 0, sweep -90.
            start += ((perc / 100f) * 360f);
        }
        canvas.drawArc(bounds, start, ((perc / 100f) * 360f) * (loadingSwap ? -1 : 1), false, borderPaint);
    }


    /**
     * Scratch rectangle shared by drawLoading and drawCircle. Each resets it before drawing, so
     * nothing may rely on its contents between calls.
     */
    RectF bounds = new RectF();

    private void drawCircle(Canvas canvas, Paint paint, float percent, float offset) {

        // Bounds are inset from the padded edges by the stroke width plus offset. Percent 100
        // draws the full circle, starting at the top.
        float stroke = (paint.getStrokeWidth() + offset);

        bounds.set(
                (getPaddingLeft() + stroke),
                (getPaddingTop() + stroke),
                (getMeasuredWidth() - getPaddingRight() - stroke),
                (getMeasuredHeight() - getPaddingBottom() - stroke)
        );

        canvas.drawArc(bounds, -90, (percent / 100f) * 360f, false, paint);
    }

    /**
     * Inner class so it can write the enclosing view's animPercent and call its postInvalidate.
     */
    public class SlideAnimation extends Animation {

        private final static float SPEED = 0.5f;

        private float mStart;
        private float mEnd;

        public SlideAnimation(float fromX, float toX) {
            mStart = fromX;
            mEnd = toX;
            setInterpolator(new DecelerateInterpolator());
            float distance = Math.abs(mEnd - mStart);
            float time = distance / SPEED;
            // The duration is a fixed 1500 ms, whatever the distance between start and end.
            setDuration(1500);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Maps the interpolated time linearly onto the range; from 0 to 25, an interpolated
            // time of 0.5 yields 12.5. The DecelerateInterpolator makes progress fast early and
            // slow near the end.
            float value = mStart + (mEnd - mStart) * interpolatedTime;
            animPercent = value;

            postInvalidate();
        }

    }


}
