package com.dradelix.eightballpool.billiards.pool.activity;

import android.os.Bundle;

import app.core.AnchorPrefs;
import app.ui.VipIntroBaseActivity;

public class VerticalVipIntroActivity extends VipIntroBaseActivity
{
    @Override
    public int getProductType()
    {
        return 0;
    }

    @Override
    public void refreshVipState()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnchorPrefs.setIntroMode(0);
    }
}
