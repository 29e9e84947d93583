package app.permission;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.permission.activity.RequestCaptureActivity;
import com.dradelix.eightballpool.billiards.pool.permission.activity.RequestOverlayActivity;

import app.core.AnchorPrefs;

public class PermissionManager {

    public static PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public PermissionCallback listener;

    /**
     * Capture permission is requested before overlay. The callback is kept for
     * ensureOverlayPermission, and onGranted fires right away only when both permissions are
     * already held.
     */
    public void requestPermission(PermissionCallback callback) {
        this.listener = callback;

        if (AnchorPrefs.hasCapturePermission()) {
            //已经有了,下一步
            if (AnchorPrefs.canDrawOverlays(AssistantApplication.instance)) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else {
                //还没权限
                RequestOverlayActivity.start(AssistantApplication.instance);
            }

        } else {
            //还没有截屏权限,先请求截屏权限.
            RequestCaptureActivity.start(AssistantApplication.instance);
        }
    }

    /**
     * 已经有了截屏权限, 这个时候确保获取悬浮窗权限
     */
    public void ensureOverlayPermission(){
        // Reports to the callback from the latest requestPermission call, since each request
        // replaces it.
        if (AnchorPrefs.canDrawOverlays(AssistantApplication.instance)) {
            if (listener != null) {
                listener.onGranted();
            }
        } else {
            //还没权限
            RequestOverlayActivity.start(AssistantApplication.instance);
        }
    }

    /**
     * onDenied is never called from this class.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }
}
