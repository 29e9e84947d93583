package com.dradelix.eightballpool.billiards.pool.permission.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import app.core.AnchorPrefs;
import app.permission.PermissionManager;
import app.permission.PermissionUtils;
import app.ui.ImmersiveActivity;
import app.analytics.Analytics;
import device.util.DeviceInfo;

import com.dradelix.eightballpool.billiards.pool.R;

/**
 * 申请悬浮窗权限
 */
public class RequestOverlayActivity extends ImmersiveActivity
{

    public Handler handler = new Handler();

    public static void start(Context context)
    {
        Intent intent = new Intent(context, RequestOverlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("float_permission_show", null);

        boolean isMiui = PermissionUtils.isMiui();

        if (isMiui)
        {
            String miuiName = PermissionUtils.getSystemProperty("ro.miui.ui.version.name");
            int miuiVersion = -1;
            if (miuiName != null)
            {
                try
                {
                    miuiVersion = Integer.parseInt(miuiName.substring(1));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (miuiVersion != -1)
            {
                if (miuiVersion == 5)
                {
                    try
                    {
                        String packageName = getPackageName();
                        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package", packageName, null));
                        startActivityForResult(localIntent, 101);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        finish();
                    }
                }
                else if (miuiVersion == 6)
                {
                    try
                    {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, 101);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (miuiVersion == 7)
                {
                    try
                    {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, 101);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (miuiVersion == 8)
                {
                    PermissionUtils.requestPermissionEditor(this, 101);
                }
                else if (miuiVersion == 9)
                {
                    PermissionUtils.requestPermissionEditor(this, 101);
                }
                else
                {
                    AnchorPrefs.requestOverlayPermission(this, 101);
                }
            }
        }
        else if (DeviceInfo.manufacturer.equalsIgnoreCase("huawei"))
        {
            // 主动权限页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                AnchorPrefs.requestOverlayPermission(this, 101);
            }
            else
            {
                try
                {
                    // 高版本, 部分有这个管理界面
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
                    if (AnchorPrefs.getEmuiVersion() == 3.1)
                    {
                        startActivityForResult(intent, 101);
                    }
                    else
                    {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
                        startActivityForResult(intent, 101);
                    }

                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));//启动华为管理
                    startActivityForResult(intent, 101);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                    //并不是所有的华为手机都有以上两个入口界面
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
                    startActivityForResult(intent, 101);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        else if (DeviceInfo.isVivo())
        {
            Intent intent = new Intent();
            intent.putExtra("packagename", getPackageName());
            intent.putExtra("title", getString(R.string.app_name));
            try
            {
                intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity"));
                startActivityForResult(intent, 101);
            }
            catch (Exception e)
            {
                try
                {
                    intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.SoftPermissionDetailActivity"));
                    startActivityForResult(intent, 101);
                }
                catch (Exception e1)
                {
                    AnchorPrefs.requestOverlayPermission(this, 101);
                }
            }

        }
        else
        {
            AnchorPrefs.requestOverlayPermission(this, 101);
        }

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                OverlayAnimationActivity.start(RequestOverlayActivity.this);
                RequestOverlayActivity.this.overridePendingTransition(0, 0);
            }
        }, (PermissionUtils.isMiui() || DeviceInfo.isVivo()) ? 1000 : 700);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101)
        {
            if (AnchorPrefs.canDrawOverlays(this))
            {
                Analytics.logEvent("float_permission_get", null);
                PermissionManager.PermissionCallback callback = PermissionManager.getInstance().listener;
                if (callback != null)
                {
                    callback.onGranted();
                }
            }
            else
            {
                PermissionManager.PermissionCallback callback = PermissionManager.getInstance().listener;
                if (callback != null)
                {
                    callback.onDenied();
                }
            }
        }

        finish();
        overridePendingTransition(0, 0);
    }
}
