/*
 * Dialog button handler that opens a link and then finishes the MainActivity. Play Store detail
 * links go through openStore with the package name; any other link goes through openUrl.
 */
package app.ui;

import app.core.AnchorPrefs;

import android.content.DialogInterface;

import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;

/**
 * Click listener attached to store-link dialog buttons.
 * Opens a Play Store link in the store and any other link as a URL,
 * then finishes the MainActivity.
 */
public class StoreLinkClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String       url;
    public final String       packageName;

    public StoreLinkClickListener(MainActivity activity, String url, String packageName) {
        this.activity    = activity;
        this.url         = url;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A plain substring test: any URL containing this path counts as a store link, whatever
        // its host or scheme.
        if (url.contains("play.google.com/store/apps/details")) {
            AnchorPrefs.openStore(activity, packageName, url);
        } else {
            AnchorPrefs.openUrl(activity, url);
        }
        // The activity is finished on both branches, whichever button was pressed.
        activity.finish();
    }
}
