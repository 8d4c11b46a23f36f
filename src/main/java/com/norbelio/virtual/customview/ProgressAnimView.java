/*
 * Animates a progress marker: on each animation frame the animated fraction becomes a horizontal
 * offset, and onDraw paints the ic_progress bitmap as a barHeight square at that offset, centred
 * vertically. The sizes used for the offset come from onMeasure, and the bitmap comes from init.
 */
package com.norbelio.virtual.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.norbelio.virtual.R;

public class ProgressAnimView extends BaseView {
    private float viewWidth = 0 ;
    private float viewHeight = 0 ;
    private float padding = 5.0F ;
    private float barHeight = 30.0F;
    private float offset = 0 ;

    Bitmap bitmap ;

    private float maxInset = 34.0F;
    private float inset = maxInset ;
    private float sweepAngle = 360 - 2 * inset;
    int segments = 5;

    @Override
    protected void prepareAnimation() {

    }

    /**
     * Besides returning the limit, this resets the marker to the left edge and requests a redraw
     * each time it is called.
     */
    @Override
    protected int getRepeatLimit() {
        offset = 0 ;
        postInvalidate();
        return 1 ;
    }

    @Override
    protected int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    @Override
    protected int getRepeatCount() {
        // The animation repeats until stopped.
        return ValueAnimator.INFINITE;
    }

    @Override
    protected void onAnimationUpdated(ValueAnimator animation) {
        // Requires the animator to produce Float values.
        float frac = (float) animation.getAnimatedValue() ;
        // Travel is the width minus both paddings and the marker size: with width 200, 200 - 10 -
        // 30 = 160, so fraction 0.5 puts the marker at x 85 to 115.
        offset = (viewWidth - 2*padding - barHeight) * frac;
        // Uses the fractional part of segments * fraction: fraction 0.3 gives 1.5, part 0.5, so
        // inset is 17 and sweepAngle is 326; the cycle restarts five times per run.
        inset = (1 - (((segments * frac) - (int)(frac * segments)))) * maxInset;
        sweepAngle = 360 - 2 * inset;
        invalidate();
    }

    @Override
    protected void onAnimationChanged(Animator animation) {

    }

    public ProgressAnimView(Context context) {
        this(context, null);
    }

    public ProgressAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = padding + barHeight + offset;
        RectF rf = new RectF(padding+offset, viewHeight / 2 - barHeight / 2, right, viewHeight/2 + barHeight / 2);
        canvas.drawBitmap(bitmap, null, rf, null);
    }

    @Override
    protected void init() {
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_progress);
        bitmap = bd.getBitmap();
    }
}
