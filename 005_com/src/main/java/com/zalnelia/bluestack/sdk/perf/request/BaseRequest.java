/*
 * Base for requests that fetch a response body over HTTP and turn it into a result of type T.
 * sendRequest either reuses a stored body through the no-argument parse, or opens a connection,
 * reads and stores the body, and passes it to the two-argument parse when the status equals the OK
 * code. Every failure on the network path ends up as an AdRequestException, which is rethrown
 * without being declared.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.sdk.perf.util.HttpConnector;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class BaseRequest<T> {
    private static final String TAG = BaseRequest.class.getSimpleName();
    /**
     * Once set, later sendRequest calls skip the network and go through parse() instead.
     */
    protected String mResponseBody = null;

    public BaseRequest() {
    }

    public abstract T parse(String responseBody, RequestBuilder builder) throws AdRequestException;

    public T sendRequest(RequestBuilder builder) {
        return this.sendRequest(builder.getUrl(), builder);
    }

    public T sendRequest(String url, RequestBuilder builder) {
        try {
            if (this.mResponseBody != null) {
                return this.parse();
            } else {
                try {
                    HttpURLConnection connection = HttpConnector.openConnection(url);
                    InputStream inputStream = connection.getInputStream();
                    // The body is read and kept before the status is checked, so it stays stored
                    // even when a Server error is thrown.
                    this.mResponseBody = PerfUtils.readStream(inputStream);
                    int responseNumber = connection.getResponseCode();
                    if (responseNumber != -1 && responseNumber == Constants.STATUS_CODE_OK) {
                        return this.parse(mResponseBody, builder);
                    } else {
                        throw new AdRequestException("Server error");
                    }
                } catch (AdRequestException requestException) {
                    throw requestException;
                } catch (IOException ioException) {
                    throw new AdRequestException("Network error", ioException);
                } catch (Exception exception) {
                    throw new AdRequestException("Network error", exception);
                }
            }
        } catch (Throwable throwable) {
            // Lets the checked AdRequestException leave a method that declares no throws clause.
            throw sneakyThrow(throwable);
        }
    }

    public abstract T parse() throws AdRequestException;

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
