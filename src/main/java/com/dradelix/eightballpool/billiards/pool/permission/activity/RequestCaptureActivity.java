package com.dradelix.eightballpool.billiards.pool.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.permission.IntentHolder;
import app.permission.PermissionManager;
import app.ui.ImmersiveActivity;
import app.analytics.Analytics;

public class RequestCaptureActivity extends ImmersiveActivity
{

    public MediaProjectionManager mediaProjectionManager;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, RequestCaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("screen_permission_show", null);

        mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        try
        {
            startActivityForResult(captureIntent, 101);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // 禁动画切换
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101
                && resultCode == Activity.RESULT_OK)
        {
            Analytics.logEvent("screen_permission_get", null);
            IntentHolder.INSTANCE.intent = data;
            PermissionManager.getInstance().ensureOverlayPermission();
        }
        else
        {
            PermissionManager permissionManager = PermissionManager.getInstance();
            PermissionManager.PermissionCallback callback = permissionManager.listener;
            if (callback != null)
            {
                callback.onDenied();
                permissionManager.listener = null;
            }
        }

        finish();
        overridePendingTransition(0, 0);
    }
}
