/*
 * Shows a scrollable white overlay listing the SDK version and, for each optional ad dependency,
 * whether it is on the classpath and what version it reports, plus a note when AnalyticsService is
 * not declared in the manifest. Presence is checked with SDKUtils.isClass. Versions are read by
 * reflection from public static fields or static getVersion methods, and a failed lookup logs and
 * yields an empty string. The text is built once during layout, so it reflects the state at
 * construction. Closing and back-key handling come from OverlayView.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;
import com.iab.omid.library.madvertise.Omid;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MediationSettingsView extends OverlayView {

    public MediationSettingsView(Context context) {
        super(context);
        buildLayout();
    }

    private void buildLayout() {

        ScrollView scrollView = new ScrollView(super.context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        RelativeLayout collapsedRoot = new RelativeLayout(super.context);
        collapsedRoot.setBackgroundColor(Color.WHITE);

        // The close button prepared by OverlayView only appears because it is added here, and its
        // top-right rules then apply within collapsedRoot.
        collapsedRoot.addView(super.closeButton);
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        //TITLE
        TextView title = new TextView(super.context);
        title.setTextColor(Color.BLACK);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("Ad SDK Mediation Settings");
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp =
            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, (int) SDKUtils.convertDpToPixel(30, super.context), 0,
            (int) SDKUtils.convertDpToPixel(30, super.context));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(lp);
        collapsedRoot.addView(title);

        TextView adNetworkStatus = new TextView(super.context);
        adNetworkStatus.setTextColor(Color.BLACK);
        adNetworkStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        adNetworkStatus.setGravity(Gravity.CENTER);
        // Computed once here; libraries or manifest entries that change later are not reflected
        // until a new view is created.
        adNetworkStatus.setText(getAdNetworkStatus());
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adNetworkStatus.setLayoutParams(lp);
        collapsedRoot.addView(adNetworkStatus);

        collapsedRoot.setLayoutParams(params);

        scrollView.addView(collapsedRoot);
        this.addView(scrollView);

    }

    /**
     * Reads a public static String field by name; returns "" when the class is absent, the field
     * is missing or not a String, or any other exception occurs.
     */
    private String getStaticStringField(String className, String field) {

        if (SDKUtils.isClass(className)) {
            try {
                Class<?> classToInvestigate = Class.forName(className);
                Field f = classToInvestigate.getField(field);
                return (String) f.get(null);
            } catch (Exception e) {
                DebugLog.e("SettingsView", e.getMessage());
            }
        }
        return "";
    }

    private String getAmazonSDKVersionName() {
        String className = "com.amazon.device.ads.AdRegistration";
        if (SDKUtils.isClass(className)) {
            try {
                Class<?> amazonSDK = Class.forName(className);
                Method method = amazonSDK.getMethod("getVersion");
                // invoke(null) calls the static method, and String.valueOf turns a null result
                // into the text "null" instead of throwing.
                return String.valueOf(method.invoke(null));
            } catch (Exception e) {
                DebugLog.e("SettingsView", e.getMessage());
            }
        }
        return "";
    }

    private String getLocationSDKVersionName() {
        String className = "com.madvertiselocation.MadvertiseLocation";
        if (SDKUtils.isClass(className)) {
            try {
                Class<?> locationSDK = Class.forName(className);
                Method method = locationSDK.getMethod("getVersion");
                return String.valueOf(method.invoke(null));
            } catch (Exception e) {
                DebugLog.e("SettingsView", e.getMessage());
            }
        }
        return "";
    }

    /**
     * MobileAds.getVersion() is tried first, and BuildConfig.VERSION_NAME is read only if that
     * call throws; neither is tried when MobileAds is not on the classpath.
     */
    private String getGoogleMobileAdsVersionName() {
        String className = "com.google.android.gms.ads.MobileAds";
        String classNameBuildConfig = "com.google.android.gms.ads.BuildConfig";
        if (SDKUtils.isClass(className)) {
            try {
                Class<?> adMobSDK = Class.forName(className);
                Method method = adMobSDK.getMethod("getVersion");
                return String.valueOf(method.invoke(null));
            } catch (Exception e) {
                try {
                    Class<?> adMobSDK = Class.forName(classNameBuildConfig);
                    Field field = adMobSDK.getField("VERSION_NAME");
                    return (String) field.get(null);
                } catch(Exception e2) {
                    // Logs the message of the first failure, not the fallback's.
                    DebugLog.e("SettingsView", "Could not get Google Mobile Ads version: " + e.getMessage());
                }
            }
        }
        return "";
    }

    public String getAdNetworkStatus() {
        String status = "";

        // The header is followed by three newlines, then one line per dependency in a fixed order:
        // Equativ, Google, Amazon, OM SDK, location.
        status += "SDK Version: 6.0.7\n\n\n";

        // Presence is judged by the adapter class but the version comes from another class, so an
        // adapter present without that field prints "Ok - version: " followed by nothing.
        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.EquativAdapter")) {
            String displaySdkVersion = getStaticStringField("com.equativ.displaysdk.BuildConfig", "DISPLAY_VERSION_NAME");
            status += "com.zalnelia:bluestack-mediation-equativ: Ok - version: " + displaySdkVersion + "\n";
        } else {
            status += "com.zalnelia:bluestack-mediation-equativ: missing library" + "\n";
        }

        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.AdManagerAdapter")) {
            status += "com.zalnelia:bluestack-google-adapter: Ok -version: " + getGoogleMobileAdsVersionName() + "\n";
        } else {
            status += "com.zalnelia:bluestack-google-adapter: missing library" + "\n";
        }

        // Presence is checked on DTBAdUtil, while the version is read from AdRegistration.
        if (SDKUtils.isClass("com.amazon.device.ads.DTBAdUtil")) {
            status += "Amazon: Ok -version : " + getAmazonSDKVersionName() + "\n";
        } else {
            status += "Amazon: missing library" + "\n";
        }

        if (SDKUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            // Omid is referenced directly rather than by reflection; the isClass check above
            // decides whether this line runs.
            status += "OM SDK: Ok -version: "+ Omid.getVersion() + "\n";
        } else {
            status += "OM SDK: missing library" + "\n";
        }

        if (SDKUtils.isClass("com.madvertiselocation.MadvertiseLocation")) {
            try {
                status += "com.zalnelia:bluestack-location-sdk: Ok -version: " + getLocationSDKVersionName() + "\n";
            } catch (Exception ex) {
                status += "com.zalnelia:bluestack-location-sdk: Ok -version: < 2.3";
            }
        } else {
            // This line ends with "\n \n", so a blank-looking line comes before the
            // AnalyticsService note.
            status += "com.zalnelia:bluestack-location-sdk: missing library" + "\n \n";
        }

        if (!isAnalyticsServiceDeclared()) {
            status += "AnalyticsService: missing manifest declaration" + "\n";
        }


        return status;
    }

    /**
     * Resolves an explicit intent for AnalyticsService with MATCH_ALL. Below API 23 the query is
     * skipped and services stays null, so the method returns false and the status always reports
     * the declaration as missing.
     */
    public boolean isAnalyticsServiceDeclared() {
        PackageManager pm = super.context.getPackageManager();
        Intent intent = new Intent(super.context, AnalyticsService.class);
        List<ResolveInfo> services = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            services = pm.queryIntentServices(intent, PackageManager.MATCH_ALL);
        }
        return services != null && services.size() > 0;
    }
}
