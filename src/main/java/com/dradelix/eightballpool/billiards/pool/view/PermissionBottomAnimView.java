/*
 * A hint view that slides itself up from below each time its size changes and loops a pulse on its
 * inner layout and hand view. onSizeChanged runs a two-step slide on the whole view.
 * startAnimation builds a four-part pulse, and an end listener restarts that same set after a
 * delay. onWindowVisibilityChanged cancels the loop when the window is hidden and restarts it when
 * the window is shown again, using animationPending to remember that it was stopped.
 */
package com.dradelix.eightballpool.billiards.pool.view;

import app.core.AnchorPrefs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import ui.dialog.BottomAnimListener;

import com.dradelix.eightballpool.billiards.pool.R;

public class PermissionBottomAnimView extends FrameLayout {
    public View handView;
    public View animLayout;
    public TextView textView;
    public ObjectAnimator translateXAnimator;
    public ObjectAnimator translateYAnimator;
    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;
    public AnimatorSet animatorSet;
    public boolean animationPending = false;
    public String text;

    public PermissionBottomAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PermissionBottomAnimView);
        text = a.getString(R.styleable.PermissionBottomAnimView_animText);
        a.recycle();
        // The layout is inflated with a null root, so its own layout_ parameters are dropped and
        // addView gives it FrameLayout's defaults, which fill this view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_permission_bottom_anim, null);
        animLayout = v.findViewById(R.id.permission_anim_layout);
        handView = v.findViewById(R.id.permission_anim_hand);
        textView = v.findViewById(R.id.permission_anim_text);
        textView.setText(text);
        addView(v);
    }

    /**
     * Each call builds new animators and starts another loop.
     */
    public static void playAnimation(PermissionBottomAnimView view) {
        view.startAnimation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view starts one view height below its place and overshoots upward by 8%: for h = 200
        // it goes from 200 to -16 and then settles at 0, each step using the default duration.
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(this,
                "translationY", h, -0.08f * h);
        Path outPath = new Path();
        outPath.moveTo(0, 0);
        // Control points (0.02, 0) and (0, 0.99) make the curve rise almost at once, so most of
        // the travel happens early.
        outPath.cubicTo(0.02f, 0, 0f, 0.99f, 1f, 1f);
        translateOut.setInterpolator(new PathInterpolator(outPath));

        ObjectAnimator translateIn = ObjectAnimator.ofFloat(this,
                "translationY", -0.08f * h, 0);
        Path inPath = new Path();
        inPath.moveTo(0, 0);
        inPath.cubicTo(0.42f, 0, 0.58f, 1f, 1f, 1f);
        translateIn.setInterpolator(new PathInterpolator(inPath));

        AnimatorSet outInSet = new AnimatorSet();
        outInSet.playSequentially(translateOut, translateIn);
        // This runs on every size change, including the first layout, so a resize replays the
        // slide.
        outInSet.start();
        outInSet.addListener(new BottomAnimListener(this));
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Only a loop that an earlier hide stopped restarts here; the first show does not
            // start it.
            if (animationPending) {
                startAnimation();
                animationPending = false;
            }
        } else if (visibility == INVISIBLE || visibility == GONE) {
            animationPending = true;
            if (translateXAnimator != null) {
                translateXAnimator.cancel();
            }
            if (translateYAnimator != null) {
                translateYAnimator.cancel();
            }
            if (scaleXAnimator != null) {
                scaleXAnimator.cancel();
            }
            if (scaleYAnimator != null) {
                scaleYAnimator.cancel();
            }
            if (animatorSet != null) {
                // Listeners are removed before cancel because cancel reports an end, and the
                // restart listener would otherwise start the set again.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
        }
    }

    public final void startAnimation() {
        // Every animator below shares this offset, the 850 ms duration and one ease-in-out curve,
        // so they stay in step.
        float offset = AnchorPrefs.dp(getContext(), 3);
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(0.42f, 0, 0.58f, 1f, 1f, 1f);

        translateXAnimator = ObjectAnimator.ofFloat(animLayout,
                "translationX", 0, -offset, 0, -offset, 0);
        translateXAnimator.setDuration(850);
        translateXAnimator.setInterpolator(new PathInterpolator(path));

        translateYAnimator = ObjectAnimator.ofFloat(animLayout,
                "translationY", 0, -offset, 0, -offset, 0);
        translateYAnimator.setDuration(850);
        translateYAnimator.setInterpolator(new PathInterpolator(path));

        scaleXAnimator = ObjectAnimator.ofFloat(handView,
                "scaleX", 1, 0.93f, 1, 0.93f, 1);
        scaleXAnimator.setDuration(850);
        scaleXAnimator.setInterpolator(new PathInterpolator(path));

        scaleYAnimator = ObjectAnimator.ofFloat(handView,
                "scaleY", 1, 0.93f, 1, 0.93f, 1);
        scaleYAnimator.setDuration(850);
        scaleYAnimator.setInterpolator(new PathInterpolator(path));

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translateXAnimator, translateYAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting the same set loops the pulse until the window hides; the delay stays
                // set, so every later loop also waits 1200 ms.
                animatorSet.setStartDelay(1200);
                animatorSet.start();
            }
        });
    }
}
