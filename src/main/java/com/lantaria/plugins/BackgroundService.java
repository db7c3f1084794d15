/*
 * Service that runs in the foreground while background mode is on. APPBackgroundMode starts and
 * stops it through its ACTION string. Each start callback sets the static isEnabled flag, and the
 * plugin clears that flag just before stopping the service. onDestroy reads the flag to tell a
 * requested stop apart from any other destruction.
 */
package com.lantaria.plugins;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 *  前台服务：onStartCommand 返回 START_STICKY，且在启用状态下被销毁时会重新启动自身。
 */
public class BackgroundService extends Service {
	
    private String TAG = BackgroundService.class.getSimpleName();
    private IBinder binder = new LocalBinder();
    
    public static final String ACTION = "com.lantaria.plugins.BackgroundService";    
    /**
     * Shared with APPBackgroundMode; it is static so the plugin can change it without holding a
     * service instance.
     */
    public static Boolean isEnabled = true;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.v(TAG, TAG + " onBind()");
        return binder;
    }

    @Override
    public void onCreate()
    {
        // The notification has only the small info icon and the application label as its title,
        // and startForeground posts it under id 1.
        Notification noti = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .getNotification();
        startForeground(1, noti);
        
        Log.v(TAG, TAG + " onCreate");
        isEnabled = true;
        
        super.onCreate();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        Log.v(TAG, TAG + " onStart");
        isEnabled = true;
        
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        isEnabled = true;
        
        Log.v(TAG, TAG + " onStartCommand");
        return START_STICKY; 
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, TAG + " onDestroy");
        stopForeground(true);
        
        // The flag is only false after the plugin's disable path, so every other destruction leads
        // to a fresh start here.
        if (isEnabled) {
            Intent service = new Intent();
            service.setClass(this, BackgroundService.class);
            startService(service);
        }
    }
	
    /**
     * onBind returns this binder, and getService gives code in this package the running service
     * instance.
     */
    public class LocalBinder extends Binder
    {
        BackgroundService getService() 
        {
            return BackgroundService.this;
        }
    }
}
