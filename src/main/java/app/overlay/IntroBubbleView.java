/*
 * Shows a dismissible text bubble as its own overlay window near the right screen edge, placed
 * above the stored ball position. showText sets the text, measures it at a fixed width to learn
 * its height, derives y from the ball_location preference or a default two thirds down the screen,
 * and reattaches the window so the new position applies. Taps on the close button or on the bubble
 * both detach the window first, then report onClose or onBubbleClick to the listener if one is
 * set.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.core.AnchorPrefs;
import device.util.ApiLevel;

import com.dradelix.eightballpool.billiards.pool.R;

public class IntroBubbleView extends FloatingWindowView {

    public TextView introText;
    public IntroListener introListener;

    public IntroBubbleView(Context context) {
        super(context);

        View view = inflate(context, R.layout.view_floating_ball_intro, this);
        // The close button's own click listener consumes its taps, so they do not also fire the
        // bubble's listener set below.
        view.findViewById(R.id.close).setOnClickListener(v -> {
            detach();
            IntroListener listener = introListener;
            if (listener != null) {
                listener.onClose();
            }
        });
        view.setOnClickListener(v -> {
            detach();
            IntroListener listener = introListener;
            if (listener != null) {
                listener.onBubbleClick();
            }
        });
        introText = findViewById(R.id.intro_tv);
    }

    public void setBallIntroListener(IntroListener listener) {
        introListener = listener;
    }

    @Override
    public void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // The bubble's left edge sits 232 dp in from the right screen edge.
        layoutParams.x = AnchorPrefs.getScreenWidth(getContext()) - AnchorPrefs.dp(getContext(), 232);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.type = ApiLevel.getOverlayWindowType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }

    public void showText(String message) {
        introText.setText(message);
        // Measuring at exactly 168 dp wide with unlimited height yields the wrapped text height
        // needed for y before any layout pass.
        introText.measure(MeasureSpec.makeMeasureSpec(AnchorPrefs.dp(getContext(), 168), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        String locationPref = AnchorPrefs.getString("ball_location");
        if (!TextUtils.isEmpty(locationPref) && locationPref.contains("_")) {
            String[] coords = locationPref.split("_");
            // The part after the underscore is read as a fraction of screen height, and the
            // bubble's text bottom sits 32 dp above that point. Example: fraction 0.5, a 2000 px
            // screen, 100 px of text and 84 px for 32 dp give y = 1000 - 100 - 84 = 816.
            layoutParams.y = (int) (Float.parseFloat(coords[1]) * AnchorPrefs.getScreenHeight(getContext()) - introText.getMeasuredHeight() - AnchorPrefs.dp(getContext(), 32));
        } else {
            layoutParams.y = AnchorPrefs.getScreenHeight(getContext()) * 2 / 3 - introText.getMeasuredHeight() - AnchorPrefs.dp(getContext(), 32);
        }
        // Tall text near the top would give a negative y, so it is pinned to the screen top.
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }
        reattach();
    }

    public interface IntroListener {
        void onClose();

        void onBubbleClick();
    }
}
