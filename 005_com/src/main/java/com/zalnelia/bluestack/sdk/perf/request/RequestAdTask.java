package com.zalnelia.bluestack.sdk.perf.request;

import android.text.TextUtils;

import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.vast.RequestVast;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.util.HttpHelper;

import java.util.HashMap;

/**
 * This class is used to send an ad request to the server and retrieve ad's data.
 * It extends Thread, running the blocking request in a background thread.
 */
public class RequestAdTask extends Thread {

    private final String tagName = RequestAdTask.class.getSimpleName();

    private RequestBuilder builder;
    private TaskListener listener;
    private RequestVast vast;

    /**
     * TaskListener is use by the calling class to intercept Task's events
     */
    public interface TaskListener {
        /**
         *  Used to intercept the data from the server
         * @param response response of the server
         */
        void onTaskSucceed(RequestAdResponse response);

        /**
         *  Used to intercept error during processing
         * @param e the exception that is sent
         */
        void onTaskFailed(Exception e);
    }

    public RequestAdTask(RequestBuilder builder, TaskListener listener) {
        super();
        this.builder = builder;
        this.listener = listener;
    }

    /**
     * Only the first entry of getVastUrls is requested. A null configuration is reported as
     * "Server error".
     */
    private void loadVastMediaData(RequestAdResponse response) throws AdRequestException {
        vast = new RequestVast();
        VastConfiguration conf =
                (VastConfiguration)vast.sendRequest((response.getVastUrls())[0], builder);
        if (conf != null)
            response.setVastMediaData(conf);
        else
            throw new AdRequestException("Server error");
    }

    private VastConfiguration loadVastConfiguration(RequestAdResponse response) throws AdRequestException {
        vast = new RequestVast();
        VastConfiguration vastConfiguration;

        // A non-empty content URL takes precedence, and the inline content is parsed only when
        // there is no URL.
        if (response.getContentUrl() != null && !response.getContentUrl().isEmpty()){
            vastConfiguration = (VastConfiguration)vast.sendRequest(response.getContentUrl(), builder);
        } else {
            vastConfiguration = vast.parse(response.getContent(), builder);
        }

        if (vastConfiguration != null) {
            int customDelay = response.getCloseAppearanceDelay();
            // The VAST skip delay replaces the close delay only when it exists and no custom delay
            // is set or it is smaller. It is divided by 1000, so 5000 becomes 5.
            if ((customDelay == 0
                    || vastConfiguration.getSkipDelay() != null && vastConfiguration.getSkipDelay() < customDelay)
                    && vastConfiguration.getSkipDelay() != null) {
                response.setCloseAppearanceDelay(vastConfiguration.getSkipDelay() / 1000);
            }

            response.setVastMediaData(vastConfiguration);
            return vastConfiguration;
        } else {
            throw new AdRequestException("Server error");
        }
    }

    /**
     * Any failure is swallowed and yields null, so the HTML ad carries no fetched content but
     * still loads.
     */
    private String fetchHtmlContent(String pageUrl){
        String htmlContent = null;
        try {
            htmlContent = HttpHelper.httpGet(pageUrl, new HashMap<String,String>()).getBody();
        } catch (Exception e){
            //Nothing to do
        }
        return htmlContent;
    }

    /**
     * @param builder all user data to build request
     * @param l task listener to receive response
     * @return an instance of the task
     */
    public static RequestAdTask create(final RequestBuilder builder, final TaskListener l) {
        return new RequestAdTask(builder, l);
    }

    @Override
    public void run() {
        super.run();
        // Only AdRequestException reaches the listener. Any other exception leaves run() and the
        // listener is never called.
        try {
            RequestAdParser parser = new RequestAdParser();
            final RequestAdResponse response = parser.sendRequest(builder);

            if (response.getOmScriptUrl() != null && !TextUtils.isEmpty(response.getOmScriptUrl())) {
                    response.setOmScript(response.getOmScriptUrl());
            }

            if (response.getFormat() == AdFormat.HTML) {
                if (!TextUtils.isEmpty(response.getContentUrl())) {
                    response.setHtmlContent(fetchHtmlContent(response.getContentUrl()));
                }
            }
            
            // VAST configuration is loaded before native VAST media. Both call setVastMediaData,
            // so when both apply the native media data is what remains.
            if (response.isVast()) {
                loadVastConfiguration(response);
            }

            if (response.hasNativeVast()) {
                loadVastMediaData(response);
            }

            // This shares the lock with cancel(). Once cancel() returns, no further callback
            // starts, and cancel() waits for a callback already running.
            synchronized (this) {
                if (listener != null) {
                    listener.onTaskSucceed(response);
                }
            }
        }
        catch (AdRequestException e) {
            synchronized (this) {
                if (listener != null) {
                    listener.onTaskFailed(e);
                }
            }
        }
    }

    /**
     * After calling this method the task no longer notifies its listener
     * */
    public void cancel() {
        // This only silences the listener. The network request already in progress keeps running.
        synchronized (this) {
            listener = null;
        }
    }
}
