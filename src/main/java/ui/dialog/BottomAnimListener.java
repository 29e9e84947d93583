/*
 * An animator listener that, when the animation it is attached to ends, calls the static
 * playAnimation on the PermissionBottomAnimView given at construction.
 */
package ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dradelix.eightballpool.billiards.pool.view.PermissionBottomAnimView;

/** Starts the hand's press pulse once the hint has slid into place. */
public class BottomAnimListener extends AnimatorListenerAdapter {

    public final PermissionBottomAnimView view;

    public BottomAnimListener(PermissionBottomAnimView view) {
        this.view = view;
    }

    /**
     * Animator also calls this after onAnimationCancel, so a cancelled slide still starts the next
     * step.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        PermissionBottomAnimView.playAnimation(view);
    }
}
