/*
 * Configures and starts an optional location library that is looked up by class name and called
 * through reflection, so this code loads and runs even when that class is absent.
 * configureTracking does this only for an Application context. On API 23 and later it also
 * requires that fine or coarse location permission is granted. The app id and consent flag are
 * taken from the adapter parameters. Any failure is logged, and the same instance is returned in
 * every case. Consent values passed to setConsent have no effect here.
 */
package com.zalnelia.bluestack.trackings;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalnelia.bluestack.internal.config.TrackingAdapterConfig;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationTracking extends Tracking {
    private Context context;

    public LocationTracking(Context context) {
        this.context = context;
    }

    private void configureAndStart(String appId, int consentFlag)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // configure is invoked with a null receiver because it is a static method, and start is
        // then called on the object that configure returns.
        final Class<?> loc = Class.forName("com.madvertiselocation.MadvertiseLocation");
        final Method ml_configure = loc.getMethod("configure", Context.class, String.class, int.class);
        final Method ml_start = loc.getMethod("start");
        ml_start.invoke(ml_configure.invoke(null, context, appId, consentFlag));
        DebugLog.d("LocationDataHandler", "Configured and call start MAdvertiseLocation. appId: " + appId + " consentFlag: " + consentFlag);
    }

    public static LocationTracking create(Context context){
        return new LocationTracking(context);
    }

    @Override
    void setConsent(boolean consent) {

    }

    synchronized Tracking configureTracking(TrackingAdapterConfig trackingAdapter) {
        if (context instanceof Application) {
            try {
                if (SDKUtils.isClass("com.madvertiselocation.MadvertiseLocation")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //ignore no permission granted
                    } else {
                        //configure
                        final String appId = (String) trackingAdapter.getParams().get("app_id");
                        // The consent flag arrives as a string. A missing or non-numeric value
                        // makes parseInt throw NumberFormatException, and the library is then
                        // configured with 0, so "1" yields 1 while "yes" yields 0.
                        final String consentFlag = (String) trackingAdapter.getParams().get("consentFlag");

                        try {
                            configureAndStart(appId, Integer.parseInt(consentFlag));
                        } catch (NumberFormatException e) {
                            configureAndStart(appId, 0);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.d("LocationDataHandler", e.getMessage());
            }
        }
        return this;
    }
}
