/*
 * Chooses a mediation adapter class from the AdServer's adapter key and builds it through
 * ReflectionHelper, passing a constructor signature and a matching argument list. Most keys use
 * the signature (HashMap, Context, Handler, int), where the map is a copy of the server's params.
 * The prebid key, and the mngperf key when header bidder configs exist, replace the first argument
 * with the AdServer itself. Any other key raises AdapterNotFoundError.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterFactory {

    private static final String TAG = "c";

    /**
     * Performs the class lookup and constructor call for the chosen adapter path.
     */
    private final ReflectionHelper reflector;

    public AdapterFactory(ReflectionHelper reflector) {
        this.reflector = reflector;
    }

    public AdsAdapter createAdapter(
        AdServer adServer,
        Context context,
        Handler handler,
        int timeOut) throws AdapterNotFoundError, ClassNotFoundException,
            IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // Types and values must stay aligned index by index. ArrayList wrappers are needed because
        // the lists returned by List.of reject set.
        List<Class<?>> paramTypes = new ArrayList<>(List.of(HashMap.class, Context.class, Handler.class, int.class));
        // The params are copied into a new HashMap, matching the HashMap type declared at index 0.
        List<Object> params = new ArrayList<>(List.of(new HashMap<>(adServer.getParams()), context, handler, timeOut));

        String classPath;
        // A null adapter key makes this switch throw NullPointerException before anything is
        // logged.
        switch (adServer.getAdapter()) {
            case "adMob":
                classPath = "com.zalnelia.bluestack.mediation.AdMobAdapter";
                DebugLog.d(TAG, "Admob selected: " + adServer);
                break;

            case "dfp":
                classPath = "com.zalnelia.bluestack.mediation.AdManagerAdapter";
                DebugLog.d(TAG, "DFP selected: " + adServer.toString());
                break;

            case "prebid":
                classPath = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
                // Index 0 changes in both lists together, so the constructor signature and the
                // arguments still match.
                paramTypes.set(0, AdServer.class);
                params.set(0, adServer);
                DebugLog.d(TAG, "In-App Header Bidding Adapter selected " + adServer);
                break;

            case "mngperf":
                // Example: mngperf with an empty header bidder list yields PerfAdapter, built from
                // (HashMap, Context, Handler, int). With one or more entries it yields
                // BiddingAdapter, built from (AdServer, Context, Handler, int).
                if (!adServer.getHeaderBidderConfigs().isEmpty()) {
                    classPath = "com.zalnelia.bluestack.mediation.BiddingAdapter";
                    paramTypes.set(0, AdServer.class);
                    params.set(0, adServer);
                    DebugLog.d(TAG, "Bluestack Bidding Adapter selected: " + adServer.toString());
                } else {
                    classPath = "com.zalnelia.bluestack.mediation.PerfAdapter";
                    DebugLog.d(TAG, "Perf selected: " + adServer.toString());
                }
                break;

            case "smartAdServer":
                classPath = "com.zalnelia.bluestack.mediation.EquativAdapter";
                DebugLog.d(TAG, "SmartAdServer selected: " + adServer.toString());
                break;

            default:
                DebugLog.d(TAG, "Adapter not found " + adServer.toString());
                // The unrecognized key is placed in the error, so callers can see which adapter
                // name failed.
                throw new AdapterNotFoundError(adServer.getAdapter());
        }

        // The result is cast to AdsAdapter, so the chosen class must be a type of AdsAdapter.
        return (AdsAdapter) reflector.newAdapterInstance(classPath, paramTypes, params);
    }
}
