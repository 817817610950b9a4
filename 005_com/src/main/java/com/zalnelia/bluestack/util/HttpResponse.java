package com.zalnelia.bluestack.util;

/**
 * The Class HttpResponse.
 */
public class HttpResponse {
	
	/** The response code. */
	private int responseCode;
	
	/** The response body. */
	private String body;
	
	/** The expires. */
	private String expires;

	/**
	 * Instantiates a new response object.
	 *
	 * @param responseCode the response code
	 * @param responseBody the response body
	 * @param expires the expires
	 */
	public HttpResponse(int responseCode, String responseBody, String expires) {
		super();
		this.responseCode = responseCode;
		this.body = responseBody;
		// expires holds whichever header value the caller read. For event posts that is
		// Event-Rsync-Interval rather than an HTTP date. It may be null if the header was absent.
		this.expires = expires;
	}

	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Gets the response body.
	 *
	 * @return the response body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Gets the expires.
	 *
	 * @return the expires
	 */
	public String getExpires() {
		return expires;
	}

	@Override
	public String toString() {
		// The full response body is included, so this string can be long.
		String s = "ResponseObject [responseCode=" + responseCode + ", responseBody=" + body + ", expires=" + expires
				+ "]";
		return s;
	}
}
