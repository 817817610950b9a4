// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.api.mediation;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

/**
 * Fetches demand: POSTs a small OpenRTB bid request (config id as stored request, sizes) to the
 * auction URL given to PrebidMobile.initializeSdk on a background thread, then, on the main looper,
 * hands a bid to the delegate and calls the listener with SUCCESS, or calls it with a failure.
 */
public abstract class MediationBaseAdUnit {

    private static final String TAG = "PrebidStandIn";

    protected final String configId;
    protected final PrebidMediationDelegate mediationDelegate;
    private String impOrtbConfig;

    MediationBaseAdUnit(String configId, PrebidMediationDelegate mediationDelegate) {
        this.configId = configId;
        this.mediationDelegate = mediationDelegate;
    }

    /** JSON merged into the request's imp object. */
    public void setImpOrtbConfig(String ortbConfig) {
        impOrtbConfig = ortbConfig;
    }

    /** Fills the imp object with what the unit asks for (banner sizes, instl). */
    abstract void fillImp(JSONObject imp) throws Exception;

    public void fetchDemand(OnFetchCompleteListener listener) {
        new Thread(() -> {
            FetchDemandResult result;
            BidResponse response = null;
            try {
                String url = PrebidMobile.getPrebidServerHost();
                if (url == null || url.isEmpty()) {
                    throw new IllegalStateException("No Prebid server URL");
                }
                String body = buildRequest().toString();
                if (PrebidMobile.getLogLevel() == PrebidMobile.LogLevel.DEBUG) {
                    Log.d(TAG, "Bid request: " + body);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code == 204) {
                    result = FetchDemandResult.NO_BIDS;
                } else if (code < 200 || code > 299) {
                    result = FetchDemandResult.SERVER_ERROR;
                } else {
                    response = new BidResponse(readAll(connection.getInputStream()));
                    result = response.getWinningBid() != null ? FetchDemandResult.SUCCESS : FetchDemandResult.NO_BIDS;
                }
                connection.disconnect();
            } catch (java.io.IOException e) {
                Log.d(TAG, "Bid request failed: " + e);
                result = FetchDemandResult.NETWORK_ERROR;
            } catch (Exception e) {
                Log.d(TAG, "Bid request failed: " + e);
                result = FetchDemandResult.SERVER_ERROR;
            }
            final FetchDemandResult finalResult = result;
            final BidResponse finalResponse = response;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (finalResult == FetchDemandResult.SUCCESS && mediationDelegate != null) {
                    mediationDelegate.handleKeywordsUpdate(finalResponse.getTargeting());
                    mediationDelegate.setResponseToLocalExtras(finalResponse);
                }
                if (listener != null) {
                    listener.onComplete(finalResult);
                }
            });
        }).start();
    }

    /**
     * Builds a request with only the imp, a random id, app.publisher.id, source.ext omidpn/omidpv
     * when a partner name is set, and test 1 in debug mode, with the two ORTB config strings
     * merged in last. The Prebid Mobile SDK also fills in device, app and regulation objects,
     * which this stub leaves out.
     */
    private JSONObject buildRequest() throws Exception {
        JSONObject imp = new JSONObject();
        imp.put("id", "1");
        fillImp(imp);
        imp.put("ext", new JSONObject().put("prebid",
                new JSONObject().put("storedrequest", new JSONObject().put("id", configId))));
        if (impOrtbConfig != null) {
            merge(imp, new JSONObject(impOrtbConfig));
        }

        JSONObject request = new JSONObject();
        request.put("id", UUID.randomUUID().toString());
        request.put("imp", new JSONArray().put(imp));
        request.put("app", new JSONObject().put("publisher",
                new JSONObject().put("id", PrebidMobile.getPrebidServerAccountId())));
        if (TargetingParams.getOmidPartnerName() != null) {
            request.put("source", new JSONObject().put("ext", new JSONObject()
                    .put("omidpn", TargetingParams.getOmidPartnerName())
                    .put("omidpv", TargetingParams.getOmidPartnerVersion())));
        }
        if (PrebidMobile.getPbsDebug()) {
            request.put("test", 1);
        }
        String global = TargetingParams.getGlobalOrtbConfig();
        if (global != null) {
            merge(request, new JSONObject(global));
        }
        return request;
    }

    /** Copies from into to, descending into objects present on both sides. */
    private static void merge(JSONObject to, JSONObject from) throws Exception {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.get(key);
            Object existing = to.opt(key);
            if (value instanceof JSONObject && existing instanceof JSONObject) {
                merge((JSONObject) existing, (JSONObject) value);
            } else {
                to.put(key, value);
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
