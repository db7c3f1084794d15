/*
 * Cordova plugin that lets page script turn background mode on and off. The "enable" action starts
 * BackgroundService with an intent that carries the service's action string and is limited to this
 * app's package. The "disable" action clears the service's shared enabled flag and then stops the
 * service.
 */
package com.lantaria.plugins;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class APPBackgroundMode extends Plugin
{
    protected static final String TAG = "APPBackgroundMode";

    /**
     * Starts the BackgroundService
     */
    private void startService()
    {
        Context context = this.cordova.getActivity();
        context.startService(new Intent(BackgroundService.ACTION).setPackage(context.getPackageName()));
    }

    /**
     * Stops the BackgroundService
     */
    private void stopService()
    {
        // The flag is cleared before stopService so that the service's onDestroy sees false and
        // does not start itself again.
        BackgroundService.isEnabled = false;
        Context context = this.cordova.getActivity();
        context.stopService(new Intent(BackgroundService.ACTION).setPackage(context.getPackageName()));
    }

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
    {
        PluginResult result        = null;
        Status status              = PluginResult.Status.OK;
        String data                = "";
        
        if (action.equals("enable"))
        {
            this.startService();
            Log.v(TAG, "BackgroundMode enabled");
        }
        else if (action.equals("disable"))
        {
            this.stopService();
            Log.v(TAG, "BackgroundMode disabled");
        }
        
        // Every action, including an unknown one, gets OK with an empty string, and nothing from
        // the start or stop call is reported back.
        result = new PluginResult(status, data);
        return result;
    }
}
