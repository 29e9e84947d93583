/*
 * Shows a full-screen hint activity, started from any Activity through start. The root view of its
 * layout listens for clicks and finishes the activity, so one tap anywhere on the root dismisses
 * the hint.
 */
package com.dradelix.eightballpool.billiards.pool.permission.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.ImmersiveActivity;

import com.dradelix.eightballpool.billiards.pool.R;

/**
 * Shows the hand hint over the system's overlay settings screen; a tap closes it.
 */
public class OverlayAnimationActivity extends ImmersiveActivity
{
    /**
     * The caller's Activity is the context, so the intent needs no new-task flag.
     */
    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, OverlayAnimationActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_animation);
        findViewById(R.id.overlay_animation_root).setOnClickListener(v -> finish());
    }
}
