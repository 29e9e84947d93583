package app.permission;

import android.content.Intent;

/**
 * Process-wide holder for one Intent; volatile so a write on one thread is seen by the others.
 */
public enum IntentHolder {

    INSTANCE;
    public volatile Intent intent = null;

    public Intent getIntent(){
        return intent;
    }

}
