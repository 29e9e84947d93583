/*
 * Base for overlay views that hold their own window parameters and add, remove or update
 * themselves through WindowHelper, each call handed to
 * AssistantApplication.instance.runOnMainThread. reattach removes the view if it has a parent,
 * then adds it again with layoutParams, which is how a moved window takes its new position.
 */
package app.overlay;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import device.util.WindowHelper;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

/**
 * Abstract base for floating overlay views.  Provides utility methods for
 * attaching, detaching, and updating their {@link WindowManager.LayoutParams}.
 */
public abstract class FloatingWindowView extends FrameLayout {

    public WindowManager.LayoutParams layoutParams = null;

    public FloatingWindowView(Context context) {
        super(context);
        // Called from this constructor, so subclass implementations run before the subclass's own
        // field initializers and constructor body.
        initLayoutParams();
    }

    public void detach() {
        AssistantApplication.instance.runOnMainThread(() -> WindowHelper.getInstance(AssistantApplication.instance).removeView(this));
    }

    public void reattach() {
        if (getParent() != null) {
            AssistantApplication.instance.runOnMainThread(() -> WindowHelper.getInstance(AssistantApplication.instance).removeView(this));
        }
        if (layoutParams != null) {
            AssistantApplication.instance.runOnMainThread(() -> WindowHelper.getInstance(AssistantApplication.instance).addView(this, layoutParams));
        }
    }

    public void updateParams() {
        AssistantApplication.instance.runOnMainThread(() -> WindowHelper.getInstance(AssistantApplication.instance).updateView(this, layoutParams));
    }

    public abstract void initLayoutParams();
}
