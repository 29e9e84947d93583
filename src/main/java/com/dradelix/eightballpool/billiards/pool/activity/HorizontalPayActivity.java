/*
 * Behaves like the horizontal intro but with product type 2 instead of 1, so the inherited
 * onCreate stores 2 as the intro mode.
 */
package com.dradelix.eightballpool.billiards.pool.activity;

import android.content.Context;
import android.content.Intent;

/** The buy screen of the settings panel's become-VIP button; like the horizontal intro, it resumes the game. */
public class HorizontalPayActivity extends HorizontalVipIntroActivity
{
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, HorizontalPayActivity.class);
        // NEW_TASK lets the screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getProductType()
    {
        return 2;
    }
}
