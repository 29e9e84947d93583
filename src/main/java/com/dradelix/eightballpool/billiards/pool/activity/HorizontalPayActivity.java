package com.dradelix.eightballpool.billiards.pool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AnchorPrefs;
import app.ui.VipIntroBaseActivity;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

/** The buy screen of the settings panel's become-VIP button; closing it resumes the game. */
public class HorizontalPayActivity extends VipIntroBaseActivity
{
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, HorizontalPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getProductType()
    {
        return 2;
    }

    @Override
    public void refreshVipState()
    {
        AssistantApplication.instance.getState().resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnchorPrefs.setIntroMode(2);
    }
}
