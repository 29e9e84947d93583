/*
 * Reports product type 1 and resumes the paused game state whenever the base class asks for a VIP
 * refresh.
 */
package com.dradelix.eightballpool.billiards.pool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AnchorPrefs;
import app.ui.VipIntroBaseActivity;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

/** The VIP intro opened over the game; closing it resumes the paused game. */
public class HorizontalVipIntroActivity extends VipIntroBaseActivity
{
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, HorizontalVipIntroActivity.class);
        // startActivity from a context that is not an activity, such as a service, requires
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getProductType()
    {
        return 1;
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
        // getProductType is resolved at run time, so a subclass's own type is what gets stored:
        // HorizontalPayActivity stores 2.
        AnchorPrefs.setIntroMode(getProductType());
    }
}
