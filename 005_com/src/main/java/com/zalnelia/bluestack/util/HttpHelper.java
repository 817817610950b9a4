package com.zalnelia.bluestack.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import com.zalnelia.bluestack.http.HeaderSanitizer;

/**
 * The Class HttpHelper.
 */
public abstract class HttpHelper {

	/** The Constant TAG. */
	private static final String TAG = "r";

	/**
	 * Performs a GET request with the given headers.
	 *
	 * @param url
	 *            the url
	 * @param header the header
	 * @return the data
	 * @throws IOException 
	 */
	public static HttpResponse httpGet(final String url, final HashMap header) throws IOException {
		// Headers go through HeaderSanitizer and are copied into a new map before use.
		final HashMap ms = new HashMap(HeaderSanitizer.sanitize(header));
		final URL urlObj = new URL(url);
		HttpURLConnection urlConnection = null;
		if (url.startsWith("https")) {
			urlConnection = (HttpsURLConnection) urlObj.openConnection();
			urlConnection.setConnectTimeout(5000);
		} else {
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setConnectTimeout(5000);
		}
		final Set<Map.Entry> s = ms.entrySet();
		for (final Map.Entry e : s) {
			urlConnection.setRequestProperty((String) e.getKey(), (String) e.getValue());
		}
		// For error statuses HttpURLConnection.getInputStream throws IOException, so callers get
		// the exception instead of a response with that code.
		final String resultData = readStream(urlConnection.getInputStream());
		final int responseCode = urlConnection.getResponseCode();
		final String expires = urlConnection.getHeaderField("Expires");
		return new HttpResponse(responseCode, resultData, expires);
	}

	/**
	 * Performs a JSON POST request over HTTPS.
	 *
	 * @param urlPath
	 *            the url path
	 * @param headers
	 *            the headers
	 * @param payload
	 *            the payload
	 * @param expiresHeaderName
	 *            the name of the header read as expires value
	 * @return the data
	 * @throws IOException 
	 */
	public static HttpResponse httpPost(final String urlPath, final HashMap headers, final String payload, final String expiresHeaderName)
			throws IOException {
		final HashMap ms = new HashMap(HeaderSanitizer.sanitize(headers));
		final URL url = new URL(urlPath);
		final URLConnection connection = url.openConnection();
		// Only https URLs work here; an http URL makes this cast throw ClassCastException.
		final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;

		httpsUrlConnection.setRequestMethod("POST");
		httpsUrlConnection.setDoOutput(true);
		// Connect timeout of 15 s, compared with 5 s for GET.
		httpsUrlConnection.setConnectTimeout(15000);

		final Set<Map.Entry> s = ms.entrySet();
		for (final Map.Entry e : s) {
			httpsUrlConnection.setRequestProperty((String) e.getKey(), (String) e.getValue());
		}
		for (final Map.Entry e : s) {
			httpsUrlConnection.setRequestProperty((String) e.getKey(), (String) e.getValue());
		}
		// Set after the caller's headers, so it overrides any Content-Type passed in.
		httpsUrlConnection.setRequestProperty("Content-Type", "application/json");
		// Uses the platform default charset, which is UTF-8 on Android.
		final byte[] b = payload.getBytes();
		httpsUrlConnection.getOutputStream().write(b);
		final String resultData = readStream(httpsUrlConnection.getInputStream());
		final int responseCode = httpsUrlConnection.getResponseCode();
		// The caller picks which header to read. The value is null when the response lacks it.
		final String expires = httpsUrlConnection.getHeaderField(expiresHeaderName);
		return new HttpResponse(responseCode, resultData, expires);
	}

	/**
	 * Reads the given stream and returns a string.
	 *
	 * @param in
	 *            {@link java.io.InputStream}
	 * @return String containing the given stream.
	 */
	private static String readStream(InputStream in) throws IOException {
		// Every line, including the last, gets "\n" appended, and CRLF endings become "\n". A read
		// error is printed and thrown on to the caller.
		BufferedReader reader = null;
		DebugLog.d(TAG, "Start reading data from stream");
		final StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		DebugLog.d(TAG, "Finish reading data from stream");
		return builder.toString();
	}
}
