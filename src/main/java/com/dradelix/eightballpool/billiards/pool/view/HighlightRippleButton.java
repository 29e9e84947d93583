/*
 * Gives a button a ripple background whose content and rounded mask come from XML attributes. The
 * constructor loads the ripple drawable resource, puts the rippleContent drawable in its content
 * layer and puts a rounded rectangle of cornerRadius in its mask layer.
 */
package com.dradelix.eightballpool.billiards.pool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dradelix.eightballpool.billiards.pool.R;

public class HighlightRippleButton extends Button {

    public HighlightRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightRippleButton);
        rippleContent = a.getDrawable(R.styleable.HighlightRippleButton_rippleContent);
        cornerRadius = a.getDimension(R.styleable.HighlightRippleButton_rippleCornerRadius, 0f);
        a.recycle();
        // With no rippleContent attribute, the background from the style or layout is left as it
        // is.
        if (rippleContent != null) {
            RippleDrawable rippleDrawable = (RippleDrawable) getContext().getDrawable(R.drawable.ripple);
            rippleDrawable.setDrawableByLayerId(R.id.app_drawable, rippleContent);
            GradientDrawable maskDrawable = new GradientDrawable();
            // The mask's shape bounds where the ripple shows, so the default radius of 0 gives
            // square corners.
            maskDrawable.setCornerRadius(cornerRadius);
            maskDrawable.setColor(getContext().getColor(R.color.colorPrimary));
            rippleDrawable.setDrawableByLayerId(android.R.id.mask, maskDrawable);
            setBackground(rippleDrawable);
        }
    }

    public Drawable rippleContent;
    public float cornerRadius;
}
