/*
 * Shows a VIP offer with a try button, a close button and a price line that stays hidden until
 * setPrice supplies a price. Both buttons act through the listener given to setListener and cast
 * it to VipIntroListener, so any other VipActionListener implementation fails with a
 * ClassCastException on click; with no listener, clicks do nothing.
 */
package com.dradelix.eightballpool.billiards.pool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.AnchorPrefs;

import app.trial.FreeTrialAbTest;
import app.ui.VipIntroBaseActivity;
import app.ui.VipIntroListener;

import com.dradelix.eightballpool.billiards.pool.R;

public class VIPIntroView extends FrameLayout {
    public VipActionListener listener;
    public TextView priceInfo;

    public VIPIntroView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_vip_intro, null);
        addView(view);
        view.findViewById(R.id.try_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    VipIntroListener introListener = (VipIntroListener) listener;
                    VipIntroBaseActivity activity = introListener.activity;
                    // Without loaded product details the purchase cannot start
                    if (activity.product == null) {
                        AnchorPrefs.showToast(activity.getString(R.string.pay_network_error));
                    } else {
                        // The event is logged only when a product is loaded, just before the
                        // purchase starts.
                        AnchorPrefs.logEvent(activity.getEventName());
                        activity.payPresenter.purchase(activity.product);
                    }
                }
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((VipIntroListener) listener).onAction();
                }
            }
        });
        priceInfo = view.findViewById(R.id.price_info);
        // INVISIBLE rather than GONE keeps the line's space in the layout while it waits for a
        // price.
        priceInfo.setVisibility(INVISIBLE);
    }

    public void setPrice(String price) {
        String testVariant = FreeTrialAbTest.getInstance().getVariant();
        // Only variant "B", in either case, picks the B text; a null or empty variant, or any
        // other value, uses the default text, and the price is passed to String.format with it.
        if (!TextUtils.isEmpty(testVariant) && "B".equals(testVariant.toUpperCase())) {
            priceInfo.setText(String.format(getContext().getResources().getString(R.string.privacy_text_b), price));
        } else {
            priceInfo.setText(String.format(getContext().getResources().getString(R.string.privacy_text), price));
        }
        priceInfo.setVisibility(VISIBLE);
    }

    public void setListener(VipActionListener listener) {
        this.listener = listener;
    }

    public interface VipActionListener {
        void onAction();
    }

    public VIPIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor runs initViews, so each instance inflates its layout exactly once.
        initViews();
    }

    public VIPIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
