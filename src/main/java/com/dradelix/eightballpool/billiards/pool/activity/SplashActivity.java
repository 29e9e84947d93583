package com.dradelix.eightballpool.billiards.pool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.trial.RemoteConfigHelper;
import app.ui.ImmersiveActivity;
import app.analytics.Analytics;

import com.dradelix.eightballpool.billiards.pool.R;

public class SplashActivity extends ImmersiveActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        applyImmersiveFlags(this);

        RemoteConfigHelper.getInstance().fetchConfig();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000L); //延迟显示

        Analytics.logEvent("main_app_start", null);
    }


}
