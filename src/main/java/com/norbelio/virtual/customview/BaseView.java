/*
 * Base for animated custom views. Subclasses set up state in init. startAnimation or
 * restartAnimation then builds a linear 0-to-1 ValueAnimator whose repeat count and mode come from
 * the subclass. Each frame goes to onAnimationUpdated, each repeat goes to onAnimationChanged, and
 * prepareAnimation runs just before start. The animator field holds only the most recently built
 * animator, and stopAnimation acts on that one.
 */
package com.norbelio.virtual.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class BaseView extends View {

    public Context context;

    public ValueAnimator animator;

    protected abstract void init();

    protected abstract void onAnimationUpdated(ValueAnimator animation);

    protected abstract void onAnimationChanged(Animator animator);

    protected abstract void prepareAnimation();

    protected abstract int getRepeatCount();

    protected abstract int getRepeatMode();

    protected abstract int getRepeatLimit();

    public BaseView(Context context) {
        this(context,null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs inside the constructor, so subclass fields with initializers are not yet assigned
        // when init executes.
        init();
    }

    public float getTextWidth(Paint paint, String text){
        Rect bounds=new Rect();
        // getTextBounds gives the tight glyph box, so the width can be smaller than the advance
        // width that Paint.measureText returns.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    public float getTextHeight(Paint paint, String text){
        Rect bounds=new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public float getFontHeight(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative above the baseline, so ascent -30 and descent 8 give a height of 38.
        return fm.descent-fm.ascent;
    }

    public void startAnimation(){
        // Unlike restartAnimation, this does not stop an existing animator before the field is
        // replaced.
        createAnimator(0,1,1500);
    }

    /**
     * @param duration ms
     */
    public void restartAnimation(int duration){
        stopAnimation();
        createAnimator(0,1,duration);
    }

    public void stopAnimation(){
        if(null != animator){
            // clearAnimation clears only a view Animation; the ValueAnimator is stopped by the
            // calls that follow.
            clearAnimation();
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
            if(0 == getRepeatLimit()){
                animator.setRepeatCount(0);
                animator.cancel();
                animator.end();
            }
        }
    }

    private ValueAnimator createAnimator(float start,float end,long duration){
        animator = ValueAnimator.ofFloat(start,end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        // A count of 3 gives four runs in total, and ValueAnimator.INFINITE repeats until stopped.
        animator.setRepeatCount(getRepeatCount());
        // Any other repeat mode keeps the ValueAnimator default.
        if(ValueAnimator.RESTART == getRepeatMode()){
            animator.setRepeatMode(ValueAnimator.RESTART);
        }else if(ValueAnimator.REVERSE == getRepeatMode()){
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimationUpdated(animation);
            }
        });
        // Only repeats reach the subclass, through onAnimationChanged; start and end add nothing
        // beyond the adapter defaults.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                onAnimationChanged(animation);
            }
        });

        // A freshly built animator is not running, so prepareAnimation runs before every start.
        if(!animator.isRunning()){
            prepareAnimation();
            animator.start();
        }
        return animator;
    }
}
