/*
 * Turns the ad server's JSON reply into a RequestAdResponse. Each known key is read with a default
 * when it is absent, and the format, click target and ad type strings are mapped onto enum values.
 * A null body or a body with an "error" key is rejected as "No fill", and any JSONException raised
 * while reading is wrapped as "Internal error". Nested video settings (with an optional reward),
 * bidding data and viewability settings are turned into their own objects. The builder that made
 * the request is handed to the setters for click, content and impression URLs.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import com.zalnelia.bluestack.sdk.perf.bidding.BiddingResponse;
import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget;
import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for ad request used to parse json response and fill it in our bean RequestAdResponse
 */
public class RequestAdParser extends BaseRequest<RequestAdResponse> {

    /**
     * Parses server response.
     * @param serverResponse string from server
     * @param builder RequestBuilder that made the request
     * @return a response object
     * @throws AdRequestException on empty, error or malformed response
     */
    @Override
    public RequestAdResponse parse(String serverResponse, RequestBuilder builder) throws AdRequestException {
        // Checked before the log lines because they call builder.getUrl(), so a null body reports
        // "No fill" even when builder is also null.
        if (serverResponse == null) {
            throw new AdRequestException("No fill");
        }

        DebugLog.d("Request", builder.getUrl());
        DebugLog.d("RequestAd", "response body is : " + serverResponse);

        try {
            JSONObject rootJson = new JSONObject(serverResponse);
            // The presence of the key alone means no fill, whatever its value. This
            // AdRequestException is not a JSONException, so it passes through the catch below
            // unchanged.
            if (rootJson.has("error")) {
                throw new AdRequestException("No fill");
            }

            RequestAdResponse r = new RequestAdResponse(builder);
            // The explicit null fallback keeps these fields null when the key is missing; the
            // later optString calls without a fallback yield an empty string instead.
            r.setTitle(rootJson.optString("title", null));
            r.setDescription(rootJson.optString("description", null));
            r.setCategory(rootJson.optString("category", null));
            r.setPrice(rootJson.optString("price", null));
            r.setCTAText(rootJson.optString("cta", null));
            r.setIconURL(rootJson.optString("iconurl", null));
            r.setScreenshotURLs(rootJson.optJSONArray("screenshotUrls"));
            r.setVideoURLs(rootJson.optJSONArray("videoUrls"));
            // A missing or non-numeric count or rating becomes 0.
            r.setUserRatingCount(rootJson.optInt("userRatingCount", 0));
            r.setAverageUserRating(rootJson.optDouble("averageUserRating", 0));

            // Autoplay for videos
            r.setAutoplay(rootJson.optInt("autoplay"));

            // Always created and attached, so callers get a default VideoSettings object even when
            // the reply has no "videosettings" key.
            VideoSettings videoSettings = new VideoSettings();

            if (rootJson.has("videosettings")) {
                // getJSONObject throws if the key holds a non-object value, and the catch turns
                // that into "Internal error". The fields inside are read with opt getters and
                // default to "" or 0.
                JSONObject videoSettingsRoot = rootJson.getJSONObject("videosettings");
                videoSettings.setAudio(videoSettingsRoot.optString("audio"));
                videoSettings.setAutoplay(videoSettingsRoot.optInt("autoplay"));
                videoSettings.setRadius(videoSettingsRoot.optString("radius"));
                videoSettings.setOpacity(videoSettingsRoot.optString("opacity"));
                videoSettings.setBlur(videoSettingsRoot.optInt("blur"));

                // A Reward is built only when "reward" is an object. Its amount stays a string
                // here, and RewardedVideoAd converts it with Double.parseDouble when the video
                // completes.
                JSONObject rewardJson = videoSettingsRoot.optJSONObject("reward");
                if (rewardJson != null) {
                    Reward reward = new Reward();
                    reward.setAmount(rewardJson.optString("amount"));
                    reward.setCurrency(rewardJson.optString("currency"));

                    videoSettings.setAdvertiseReward(reward);
                }
            }
            r.setVideoSettings(videoSettings);

            // Set format
            AdFormat format = AdFormat.IMAGE;
            // Only this first comparison supplies the default "image", so a missing key is
            // compared as "image" here but as "" in the later branches. A value matching VAST sets
            // only the VAST flag and no format, and a value matching none of the four leaves both
            // unset.
            if (format.getFormat().equals(rootJson.optString("format", "image"))) {
                r.setFormat(format);
            }
            else if (AdFormat.VAST.getFormat().equals(rootJson.optString("format"))) {
                r.setVast(true);
            } else if (AdFormat.HTML.getFormat().equals(rootJson.optString("format"))) {
                format = AdFormat.HTML;
                r.setFormat(format);
            } else if (AdFormat.VIDEO.getFormat().equals(rootJson.optString("format"))) {
                format = AdFormat.VIDEO;
                r.setFormat(format);
            }

            //Redirect In-App or external browser to 3rd party apps
            ClickTarget clicktype = ClickTarget.EXTERNAL;
            // Any value other than EXTERNAL's, including a missing key read as "", falls back to
            // INAPP.
            if (clicktype.getValue().equals(rootJson.optString("clicktype"))) {
                r.setClicktype(clicktype);
            } else {
                clicktype = ClickTarget.INAPP;
                r.setClicktype(clicktype);
            }

            // Set adType
            AdType type = AdType.BANNER;
            // Tried in order: BANNER, then INTERSTITIAL; anything else, including a missing key,
            // becomes NATIVE, so the type is never left unset.
            if (type.getValue().equals(rootJson.optString("type"))) {
                r.setType(type);
            } else {
                type = AdType.INTERSTITIAL;
                if (type.getValue().equals(rootJson.optString("type"))) {
                    r.setType(type);
                } else {
                    r.setType(AdType.NATIVE);
                }
            }

            r.setTemplate(rootJson.optString("template"));
            r.setAdId(rootJson.optInt("adid"));
            r.setPublisherId(rootJson.optString("publisherid"));
            // These four setters also receive the builder, unlike the other fields.
            r.setUrlClick(rootJson.optString("clickurl"), builder);
            r.setContentUrl(rootJson.optString("contentUrl"), builder);
            r.setContent(rootJson.optString("content"), builder);
            r.setUrlImpressions(rootJson.optJSONArray("impurl"), builder);
            r.setScriptImpressions(rootJson.optJSONArray("impscript"));
            r.setClickTrackers(rootJson.optJSONArray("clicktrackers"));
            r.setBackground(rootJson.optString("background"));
            r.setMraid(rootJson.optBoolean("mraid"));
            r.setAutoclose(rootJson.optInt("autoclose"));
            // When the key is missing, fromValue receives an empty string.
            r.setClosePosition(CornerPosition.fromValue(rootJson.optString("closePosition")));
            r.setCloseAppearanceDelay(rootJson.optInt("closeAppearanceDelay"));
            r.setDuration(rootJson.optInt("duration"));
            r.setRefresh(rootJson.optInt("refresh"));
            r.setAdChoiceImageUrl(rootJson.optString("adchoiceimg", null));
            r.setAdChoiceUrl(rootJson.optString("adchoiceurl", null));
            r.setAdChoicePosition(CornerPosition.fromValue(rootJson.optString("adchoiceposition")));
            r.setPreferredHeight(rootJson.optInt("adspaceHeight"));
            r.setPreferredWidth(rootJson.optInt("adspaceWidth"));

            // getString sits behind a has() guard, so an absent key leaves the field as the
            // response already holds it instead of writing "".
            if (rootJson.has("baseUrl")) {
                r.setBaseUrl(rootJson.getString("baseUrl"));
            }

            if (rootJson.has("closeimg")) {
                r.setCloseImageUrl(rootJson.getString("closeimg"));
            }
            if (rootJson.has("omscript")) {
                r.setOMScriptUrl(rootJson.getString("omscript"));
            }
            if (rootJson.has("omverificationscript")) {
                r.setOmVerificationScriptUrl(rootJson.getString("omverificationscript"));
            }
            if (rootJson.has("omvendorkey")) {
                r.setOMVendorKey(rootJson.getString("omvendorkey"));
            }
            if (rootJson.has("omverificationparameters")) {
                r.setOMVerificationParams(rootJson.getString("omverificationparameters"));
            }

            r.setVastUrls(rootJson.optJSONArray("vastUrls"));

            // The adapter is read whenever "bid_w" is an object. The token and payload are set
            // only when its "data" member is also an object.
            JSONObject header = rootJson.optJSONObject("bid_w");
            if (header != null) {
                BiddingResponse bid = new BiddingResponse();
                bid.setAdapter(header.optString("adapter"));

                JSONObject data = header.optJSONObject("data");
                if (data != null) {
                    bid.setBidToken(data.optString("bidToken"));
                    bid.setBidPayload(data.optString("bid_payload"));
                }

                r.setBiddingResponse(bid);
            }

            // All four viewability values are kept as strings, and the settings object is attached
            // only when the key holds an object.
            JSONObject viewabilitySettings = rootJson.optJSONObject("viewabilitySettings");
            if (viewabilitySettings != null) {
                AdViewabilitySettings adViewabilitySettings = new AdViewabilitySettings();
                adViewabilitySettings.setSize(viewabilitySettings.optString("size"));
                adViewabilitySettings.setPercent(viewabilitySettings.optString("percent"));
                adViewabilitySettings.setPeriod(viewabilitySettings.optString("period"));
                adViewabilitySettings.setAlpha(viewabilitySettings.optString("alpha"));
                r.setViewabilitySettings(adViewabilitySettings);
            }

            r.setViewabilityUrl(rootJson.optString("viewabilityurl", null));

            // The has() guard keeps the response's own default when the key is absent, where
            // optInt would write 0.
            if (rootJson.has("maxViewabilityTime")) {
                r.setMaxViewabilityTime(rootJson.optInt("maxViewabilityTime"));
            }

            if (rootJson.has("exp")) {
                r.setExpire(rootJson.optLong("exp"));
            }

            return r;
        } catch (JSONException e) {
            // The original JSONException is kept as the cause, so the parse failure stays
            // traceable behind the generic message.
            String msg = "Internal error";
            throw new AdRequestException(msg, e);
        }
    }

    @Override
    public RequestAdResponse parse() throws AdRequestException {
        // Delegates with a null body, so this overload always throws "No fill" before reading
        // anything.
        return parse(null, null);
    }
}
