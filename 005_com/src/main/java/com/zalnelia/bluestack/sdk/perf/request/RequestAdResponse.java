/*
 * Holds the data parsed from one ad server response and carries it between Android components as a
 * Parcelable. That data covers markup and content URLs, click, impression and viewability
 * trackers, native-ad metadata, VAST and MRAID flags and Open Measurement settings. Setters
 * normalise their input: JSON arrays become string arrays, with null turning into an empty array,
 * and delays given in seconds are stored in milliseconds. Several URLs and the content go through
 * PerfUtils.applayMacro using the current ad id, click URL and publisher id, so those fields
 * should be set first. The call methods fire tracking URLs in the background, and the predicates
 * at the end choose the rendering path from the MRAID, VAST and format flags.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.appsfire.global.GlobalDefaults;
import com.zalnelia.bluestack.sdk.appsfire.model.LanguageStrings;
import com.zalnelia.bluestack.sdk.appsfire.util.AppsfireHelper;
import com.zalnelia.bluestack.sdk.perf.bidding.BiddingResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget;
import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class RequestAdResponse implements Parcelable {
    private static final String TAG = "RequestAdResponse";
    private String mContentUrl = "";
    /**
     * -1 is the "no colour" value kept when setBackground gets null, blank or unparsable input. As
     * an int it equals 0xFFFFFFFF, which is also what Color.parseColor returns for "#FFFFFF", so
     * opaque white cannot be told apart from "unset".
     */
    private int mBackground = -1;
    private String mTemplate = "";
    private AdFormat mFormat;
    private ClickTarget mClicktype;
    private String mUrlClick;
    private int mRefresh;
    private String mContent = "";
    private int mAdId;
    private int mAutoclose;
    private AdType mType;
    private String[] mUrlImpressions;
    private String[] mScriptImpressions;
    /**
     * Defaults to the top-right corner. The Parcel constructor can turn it to null when the
     * written ordinal was -1.
     */
    private CornerPosition mClosePosition = CornerPosition.TOPRIGHT;
    /**
     * Stored in milliseconds; setCloseAppearanceDelay converts from seconds.
     */
    private int mCloseAppearanceDelay;
    /**
     * Stored in milliseconds; setDuration converts from seconds.
     */
    private int mDuration;
    private boolean mMraid;
    private RequestBuilder mRequestBuilder;
    private String mTitle;
    private String mDescription;
    private String mCategory;
    private String mPrice;
    private String mCTAText;
    private String mIconURL;
    private String[] mScreenshotURLs;
    private int mRatingCount;
    private double mAverageUserRating;
    private String[] mVideoURLs;
    private int mAutoplay;
    private String mPublisherId = "";
    private boolean mVast = false;
    private VastConfiguration mVastConfig;
    private String mAdChoiceImageUrl;
    private String mAdChoiceUrl;
    private String[] mClickTrackers;
    private boolean mIsVpaid = false;
    private CornerPosition mAdChoicePosition = CornerPosition.TOPRIGHT;
    private VideoSettings mVideoSettings;
    private BiddingResponse mBiddingResponse;
    private int mPreferredHeight;
    private int mPreferredWidth;
    private String mBaseUrl;
    private String[] mVastUrls;
    private String mCloseImageUrl;
    private String mOMScriptUrl;
    private String mOMScript;
    private String mHtmlContent;
    private String mOMVendorKey;
    private String mOMVerificationParams;
    private String mOMVerificationScriptURL;
    private AdViewabilitySettings mViewabilitySettings;
    private String mViewabilityUrl;
    /**
     * Only changed through setMaxViewabilityTime; it is parceled but not shown by toString.
     */
    private int mMaxViewabilityTime = 0;
    /**
     * Parceled as a long in the last slot, after the bidding response; no unit is applied anywhere
     * in this class.
     */
    private long expire;


    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor,
     * which must read fields in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<RequestAdResponse> CREATOR = new Parcelable.Creator<RequestAdResponse>() {
        @Override
        public RequestAdResponse createFromParcel(Parcel parcel) {
            return new RequestAdResponse(parcel);
        }

        @Override
        public RequestAdResponse[] newArray(int size) {
            return new RequestAdResponse[size];
        }
    };

    /**
     * Keeps the builder that produced the request; the macro-expanding setters receive a builder
     * as an argument instead of reading this field.
     */
    public RequestAdResponse(RequestBuilder requestBuilder) {
        mRequestBuilder = requestBuilder;
    }

    /**
     * Reads every field in the same order and with the same types as writeToParcel. Adding,
     * removing or reordering a field on one side only shifts every later read and corrupts the
     * object. Enums come back from their ordinal, and -1 means null. Reordering an enum's
     * constants between writer and reader would therefore map values to the wrong constant.
     */
    public RequestAdResponse(Parcel parcel) {
        mContentUrl = parcel.readString();
        mBackground = parcel.readInt();
        int tmpFormat = parcel.readInt();
        // Ordinal -1 stands for a null format; any other value indexes AdFormat.values(), so it
        // must be in range for the current enum.
        mFormat = tmpFormat == -1 ? null : AdFormat.values()[tmpFormat];
        int tmpClicktype = parcel.readInt();
        mClicktype = tmpClicktype == -1 ? null : ClickTarget.values()[tmpClicktype];
        mUrlClick = parcel.readString();
        mRefresh = parcel.readInt();
        mContent = parcel.readString();
        mAdId = parcel.readInt();
        mAutoclose = parcel.readInt();
        int tmpType = parcel.readInt();
        mType = tmpType == -1 ? null : AdType.values()[tmpType];
        mUrlImpressions = parcel.createStringArray();
        int tmpClosePosition = parcel.readInt();
        mClosePosition = tmpClosePosition == -1 ? null : CornerPosition.values()[tmpClosePosition];
        mCloseAppearanceDelay = parcel.readInt();
        mDuration = parcel.readInt();
        // Booleans travel as a single byte, where any non-zero value reads as true.
        mMraid = parcel.readByte() != 0;
        mRequestBuilder = parcel.readParcelable(RequestBuilder.class.getClassLoader());
        mTitle = parcel.readString();
        mDescription = parcel.readString();
        mCategory = parcel.readString();
        mPrice = parcel.readString();
        mCTAText = parcel.readString();
        mIconURL = parcel.readString();
        mScreenshotURLs = parcel.createStringArray();
        mVideoURLs = parcel.createStringArray();
        mAutoplay = parcel.readInt();
        mRatingCount = parcel.readInt();
        mAverageUserRating = parcel.readDouble();
        mPublisherId = parcel.readString();
        mVast = parcel.readByte() != 0;
        // The VAST configuration is restored at this point, between the VAST flag and the
        // AdChoices URLs, matching the write order.
        mVastConfig = parcel.readParcelable(RequestBuilder.class.getClassLoader());
        mAdChoiceImageUrl = parcel.readString();
        mAdChoiceUrl = parcel.readString();
        mIsVpaid = parcel.readByte() != 0;
        mScriptImpressions = parcel.createStringArray();
        mClickTrackers = parcel.createStringArray();
        int tmpAdChoicePosition = parcel.readInt();
        mAdChoicePosition = tmpAdChoicePosition == -1 ? null : CornerPosition.values()[tmpAdChoicePosition];
        mVideoSettings = parcel.readParcelable(VideoSettings.class.getClassLoader());
        mPreferredHeight = parcel.readInt();
        mPreferredWidth = parcel.readInt();
        mBaseUrl = parcel.readString();
        mVastUrls = parcel.createStringArray();
        mCloseImageUrl = parcel.readString();
        mOMScriptUrl = parcel.readString();
        mOMScript = parcel.readString();
        mHtmlContent = parcel.readString();
        mOMVendorKey = parcel.readString();
        mOMVerificationParams = parcel.readString();
        mOMVerificationScriptURL = parcel.readString();
        mViewabilitySettings =  parcel.readParcelable(AdViewabilitySettings.class.getClassLoader());
        mViewabilityUrl = parcel.readString();
        mMaxViewabilityTime = parcel.readInt();
        mTemplate = parcel.readString();
        mBiddingResponse =  parcel.readParcelable(BiddingResponse.class.getClassLoader());
        // The expiry is the final long in the parcel, so any new field must be appended after it
        // on both sides.
        expire = parcel.readLong();
    }

    public int getAdId() {
        return mAdId;
    }

    public int getCloseAppearanceDelay() {
        return mCloseAppearanceDelay;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxViewabilityTime() {
        return mMaxViewabilityTime;
    }

    public int getBackground() {
        return mBackground;
    }

    public int getAutoplay() {
        return mAutoplay;
    }

    public int getPreferredHeight() {
        return mPreferredHeight;
    }

    public int getPreferredWidth() {
        return mPreferredWidth;
    }

    public int getRefresh() {
        return mRefresh;
    }

    public int getAutoclose() {
        return mAutoclose;
    }

    public int getUserRatingCount() {
        return mRatingCount;
    }

    public double getAverageUserRating() {
        return mAverageUserRating;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAdChoiceImageUrl() {
        return mAdChoiceImageUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getCloseImageUrl() {
        return mCloseImageUrl;
    }

    public String getAdChoiceUrl() {
        return mAdChoiceUrl;
    }

    public String getHtmlContent() {
        return mHtmlContent;
    }

    public String getUrlClick() {
        return mUrlClick;
    }

    public String getCTAText() {
        return mCTAText;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public String[] getVastUrls() { return mVastUrls; }

    public String[] getScriptImpressions() {
        return mScriptImpressions;
    }

    public String[] getClickTrackers() {
        return mClickTrackers;
    }

    public String[] getUrlImpressions() {
        return mUrlImpressions;
    }

    public String[] getScreenshotURLs() {
        return mScreenshotURLs;
    }

    public String[] getVideoURLs() {
        return mVideoURLs;
    }

    public String getOmScriptUrl(){return mOMScriptUrl;}

    public String getOmScript(){return mOMScript;}

    public String getOMVendorKey() { return mOMVendorKey; }

    public String getOMVerificationParams() { return mOMVerificationParams; }

    public String getOMVerificationScriptURL() { return mOMVerificationScriptURL; }

    public AdViewabilitySettings getViewabilitySettings() {return mViewabilitySettings; }

    public VastConfiguration getVastConfiguration() {
        return mVastConfig;
    }

    public ClickTarget getClicktype() {
        return mClicktype;
    }

    public RequestBuilder getRequestBuilder() {
        return mRequestBuilder;
    }

    public BiddingResponse getBiddingResponse() {
        return mBiddingResponse;
    }

    public VideoSettings getVideoSettings() {
        return mVideoSettings;
    }

    public CornerPosition getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public CornerPosition getClosePosition() {
        return mClosePosition;
    }

    public AdType getType() {
        return mType;
    }

    public AdFormat getFormat() {
        return mFormat;
    }

    public boolean isMraid() {
        return mMraid;
    }

    public boolean isVast() {
        return mVast;
    }

    /**
     * A video ad is one with at least one video URL; both null and an empty array count as no
     * video.
     */
    public boolean isVideoAd() {
        return mVideoURLs != null && mVideoURLs.length != 0;
    }

    /**
     * Native VAST requires at least one VAST URL; after setVastUrls(null) the array is empty, so
     * this returns false.
     */
    public boolean hasNativeVast() {
        return mVastUrls != null && mVastUrls.length != 0;
    }

    public void setViewabilitySettings(AdViewabilitySettings settings) {
        mViewabilitySettings = settings;
    }


    public void setClicktype(ClickTarget clicktype) {
        mClicktype = clicktype;
    }

    /**
     * A null JSON array produces an empty array rather than null, so isVideoAd can rely on length.
     * Each element is taken with optString, with "" as the fallback.
     */
    public void setVideoURLs(JSONArray jsonExtVideoUrlsArray) {
        if (jsonExtVideoUrlsArray != null) {
            mVideoURLs = new String[jsonExtVideoUrlsArray.length()];
            for (int index = 0; index < jsonExtVideoUrlsArray.length(); index++) {
                mVideoURLs[index] = jsonExtVideoUrlsArray.optString(index, "");
            }
        } else {
            mVideoURLs = new String[0];
        }
    }

    public void setBiddingResponse(BiddingResponse biddingResponse) {
        mBiddingResponse = biddingResponse;
    }

    /**
     * Same conversion as the other JSON setters: null gives an empty array, and each element is
     * read as a string with "" as its fallback.
     */
    public void setScreenshotURLs(JSONArray jsonExtScreenshotURLsArray) {
        if (jsonExtScreenshotURLsArray != null) {
            mScreenshotURLs = new String[jsonExtScreenshotURLsArray.length()];
            for (int index = 0; index < jsonExtScreenshotURLsArray.length(); index++) {
                mScreenshotURLs[index] = jsonExtScreenshotURLsArray.optString(index, "");
            }
        } else {
            mScreenshotURLs = new String[0];
        }
    }

    /**
     * A null array clears the script impressions to an empty array; otherwise every entry is
     * copied as a string.
     */
    public void setScriptImpressions(JSONArray jsonScriptImpressions) {
        if (jsonScriptImpressions == null) {
            mScriptImpressions = new String[0];
        } else {
            mScriptImpressions = new String[jsonScriptImpressions.length()];
            for (int index = 0; index < jsonScriptImpressions.length(); index++) {
                mScriptImpressions[index] = jsonScriptImpressions.optString(index, "");
            }
        }
    }

    /**
     * Stores the click tracker URLs without macro expansion, unlike the impression URLs; null
     * gives an empty list.
     */
    public void setClickTrackers(JSONArray jsonMeddia) {
        if (jsonMeddia == null){
            mClickTrackers = new String[0];
        } else {
            mClickTrackers = new String[jsonMeddia.length()];
            for (int index = 0; index < jsonMeddia.length(); index++) {
                mClickTrackers[index] = jsonMeddia.optString(index, "");
            }
        }
    }

    /**
     * Synchronized so two concurrent clicks cannot both walk the list and send the trackers twice.
     * After a full pass the list is replaced by an empty array, so later calls return at the
     * length check. If a call throws partway through, the exception is swallowed and the list
     * stays as it was, so a later call would resend every URL.
     */
    public synchronized void callClickTrackers() {
        if (getClickTrackers() == null) return;
        if (getClickTrackers().length == 0) return;
        try {
            for (int indexClickTracker = 0; indexClickTracker < getClickTrackers().length; indexClickTracker++) {
                PerfUtils.callHttpURLBackground(getClickTrackers()[indexClickTracker]);
            }
            mClickTrackers = new String[0];
        } catch (Exception e) {
        }
    }

    /**
     * Each impression URL is macro-expanded using the ad id, the current click URL and the
     * publisher id held at call time. Set those fields first, or the placeholders are filled with
     * defaults or earlier values.
     */
    public void setUrlImpressions(JSONArray jsonExtUrlsImpressionsArray, RequestBuilder requestBuilder) {
        if (jsonExtUrlsImpressionsArray == null) {
            mUrlImpressions = new String[0];
        } else {
            mUrlImpressions = new String[jsonExtUrlsImpressionsArray.length()];
            for (int index = 0; index < jsonExtUrlsImpressionsArray.length(); index++) {
                mUrlImpressions[index] = PerfUtils.applayMacro(jsonExtUrlsImpressionsArray.optString(index, ""),
                        mAdId, mUrlClick, requestBuilder, mPublisherId);
            }
        }
    }

    /**
     * The list-based variant copies URLs verbatim, with no macro expansion; both null and empty
     * lists give an empty array.
     */
    public void setImpressionUrls (List<String> impressionUrls) {
        if (impressionUrls == null || impressionUrls.isEmpty()) {
            mUrlImpressions = new String[0];
        } else {
            mUrlImpressions = new String[impressionUrls.size()];
            for (int indexImpressionUrls = 0; indexImpressionUrls < impressionUrls.size(); indexImpressionUrls++) {
                mUrlImpressions[indexImpressionUrls] = impressionUrls.get(indexImpressionUrls);
            }
        }
    }

    /**
     * applayMacro receives the previous mUrlClick as its click-URL argument, so on the first call
     * it sees null. The expanded result then becomes the click URL that later macro calls in
     * setContent, setContentUrl and setUrlImpressions substitute.
     */
    public void setUrlClick(String urlClick, RequestBuilder requestBuilder) {
        mUrlClick = PerfUtils.applayMacro(urlClick, mAdId, mUrlClick, requestBuilder, mPublisherId);

    }

    public void setFormat(AdFormat format) {
        mFormat = format;
    }

    public void setVideoSettings(VideoSettings videoSettings) {
        mVideoSettings = videoSettings;
    }

    public void setClosePosition(CornerPosition closePosition) {
        mClosePosition = closePosition;
    }

    public void setAdChoicePosition(CornerPosition adChoicePosition) {
        mAdChoicePosition = adChoicePosition;
    }

    public void setType(AdType type) {
        mType = type;
    }

    public void setVastMediaData(VastConfiguration vastConfig) {
        mVastConfig = vastConfig;
    }

    public void setAutoplay(int autoplay) {
        mAutoplay = autoplay;
    }

    public void setUserRatingCount (int ratingCount) {
        mRatingCount = ratingCount;
    }

    public void setPreferredHeight(int preferredHeight) {
        mPreferredHeight = preferredHeight;
    }

    public void setPreferredWidth(int preferredWidth) {
        mPreferredWidth = preferredWidth;
    }

    public void setAdId(int adId) {
        mAdId = adId;
    }

    /**
     * Converts seconds to milliseconds, for example 5 to 5000. A zero or negative value is ignored
     * and keeps the previous delay, which starts at 0.
     */
    public void setCloseAppearanceDelay(int closeAppearanceDelay) {
        if (closeAppearanceDelay > 0) {
            mCloseAppearanceDelay = closeAppearanceDelay * 1000;
        }
    }

    /**
     * Seconds to milliseconds, for example 15 to 15000. Non-positive input leaves the duration
     * unchanged.
     */
    public void setDuration(int duration) {
        if (duration > 0) {
            mDuration =  duration * 1000;
        }
    }

    /**
     * Unlike the delay setters, this multiplies without a positive check: 30 becomes 30000, 0
     * stays 0 and a negative value stays negative in milliseconds.
     */
    public void setRefresh(int refresh) {
        mRefresh = refresh * 1000;
    }

    public void setAutoclose(int autoclose) {
        mAutoclose = autoclose;
    }

    public void setAverageUserRating(double rating) {
        mAverageUserRating = rating;
    }

    /**
     * Accepts colours with or without a leading '#'. For example "FF0000" becomes "#FF0000", which
     * parses to 0xFFFF0000. Null or blank input leaves the current colour, and anything
     * Color.parseColor rejects resets it to -1.
     */
    public void setBackground(String background) {
        if (background != null) {
            if (!background.trim().isEmpty()) {
                if (!background.startsWith("#")) {
                    background = "#" + background;
                }
                try {
                    this.mBackground = Color.parseColor(background);
                } catch (IllegalArgumentException e) {
                    this.mBackground = -1;
                }
            }
        }
    }

    /**
     * VAST content is kept raw and all other content is macro-expanded, so setVast must be called
     * before this method for the right branch to be taken.
     */
    public void setContent(String content, RequestBuilder requestBuilder) {
        if (mVast) {
            mContent = content;
        } else {
            mContent = PerfUtils.applayMacro(content, mAdId, mUrlClick, requestBuilder, mPublisherId);
        }
    }

    /**
     * Expands macros using the ad id, click URL and publisher id held at call time, like the other
     * macro setters.
     */
    public void setContentUrl(String contentUrl, RequestBuilder requestBuilder) {
        mContentUrl = PerfUtils.applayMacro(contentUrl, mAdId, mUrlClick, requestBuilder, mPublisherId);
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    /**
     * Null becomes an empty string, so getDescription never returns null once this setter has run.
     */
    public void setDescription(String description) {
        if (description == null) {
            description= "";
        }
        mDescription = description;
    }

    public void setCategory(String category) {
        if (category == null) {
            category = "";
        }
        mCategory = category;
    }

    public void setPrice(String price) {
        if (price == null) {
            price = "";
        }
        mPrice = price;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        mTitle = title;
    }

    public void setAdChoiceImageUrl(String adChoiceImageUrl){
        mAdChoiceImageUrl = adChoiceImageUrl;
    }

    public void setBaseUrl(String baseUrl) {
        if (baseUrl != null) {
            if (baseUrl.contains("http")) {
                mBaseUrl = baseUrl;
            } else {
                mBaseUrl = "https:" + baseUrl;
            }
        } else {
            mBaseUrl = baseUrl;
        }
    }

    public void setVastUrls(JSONArray jsonExtVastUrlsArray) {
        if (jsonExtVastUrlsArray == null) {
            mVastUrls = new String[0];
        } else {
            mVastUrls = new String[jsonExtVastUrlsArray.length()];
            for (int index = 0; index < jsonExtVastUrlsArray.length(); index++) {
                mVastUrls[index] = jsonExtVastUrlsArray.optString(index, "");
            }
        }
    }

    public void setCloseImageUrl(String closeImageUrl) {
        mCloseImageUrl = closeImageUrl;
    }

    public void setAdChoiceUrl(String adChoiceUrl) {
        mAdChoiceUrl = adChoiceUrl;
    }

    public void setHtmlContent(String htmlContent) {
        mHtmlContent = htmlContent;
    }

    /**
     * A null text is replaced by the download-prompt string for the device language, such as "fr",
     * when one is loaded for it. Otherwise the global default prompt is used.
     */
    public void setCTAText(String cTAText) {
        if (cTAText == null) {
            // Fall back to the localized call-to-action text, or the default one
            String language = Locale.getDefault().getLanguage();
            if (AppsfireHelper.localizedStrings != null && AppsfireHelper.localizedStrings.get(language) != null) {
                cTAText = ((LanguageStrings) AppsfireHelper.localizedStrings.get(language)).getDownloadNowString();
            } else {
                cTAText = GlobalDefaults.downloadPrompt;
            }
        }
        mCTAText = cTAText;
    }

    public void setIconURL(String iconURL) {
        if (iconURL == null) {
            iconURL = "";
        }
        mIconURL = iconURL;
    }

    public void setTemplate(String template) {
        mTemplate = template;
    }

    public void setOMVendorKey(String omVendorKey) { mOMVendorKey = omVendorKey; }

    public void setOMVerificationParams(String omVerificationParams) { mOMVerificationParams = omVerificationParams; }

    public void setOmVerificationScriptUrl(String omVerificationScriptURL) { mOMVerificationScriptURL = omVerificationScriptURL; }

    public void setViewabilityUrl(String viewabilityUrl) {
        mViewabilityUrl = viewabilityUrl;
    }

    public void setMaxViewabilityTime(int maxViewabilityTime) {
        mMaxViewabilityTime = maxViewabilityTime;
    }

    /**
     * A null URL is ignored and keeps any value set earlier, unlike the plain OM setters next to
     * it.
     */
    public void setOMScriptUrl(String omScriptUrl){
        if(omScriptUrl == null)
            return;

        mOMScriptUrl = omScriptUrl;
    }

    public void setOmScript(String omScript){ mOMScript = omScript; }

    public void setMraid(boolean mraid) {
        mMraid = mraid;
    }

    public void setVast(boolean vast) {
        mVast = vast;
    }

    /**
     * Fires every impression URL in the background, then replaces the list with an empty array so
     * a repeated call sends nothing. Synchronized so concurrent callers cannot both send the same
     * list.
     */
    public synchronized void callAdImpressionUrl() {
        DebugLog.d(TAG, "Calling ImpressionUrl.");
        for (int i = 0; i < getUrlImpressions().length; i++) {
            PerfUtils.callHttpURLBackground(getUrlImpressions()[i]);
        }
        mUrlImpressions = new String[0];
        DebugLog.d(TAG, "Finish ImpressionUrl call.");
    }

    /**
     * Fills the two placeholders with the measured times as Java float strings; for example 1.5f
     * and 10.0f become "1.5" and "10.0". The stored URL is not cleared, so each call sends another
     * request.
     */
    public synchronized void callViewabilityUrl (float qualifiedViewTime, float totalTime) {
        if (mViewabilityUrl == null) {
            return;
        }

        String replaceQualifiedViewTime = mViewabilityUrl.replace("soltebex:viewabilityperiod", String.valueOf(qualifiedViewTime));
        String resultUrl = replaceQualifiedViewTime.replace("soltebex:viewabilitytotalperiod", String.valueOf(totalTime));

        PerfUtils.callHttpURLBackground(resultUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mContentUrl);
        parcel.writeInt(mBackground);
        parcel.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        parcel.writeInt(mClicktype == null ? -1 : mClicktype.ordinal());
        parcel.writeString(mUrlClick);
        parcel.writeInt(mRefresh);
        parcel.writeString(mContent);
        parcel.writeInt(mAdId);
        parcel.writeInt(mAutoclose);
        parcel.writeInt(mType == null ? -1 : mType.ordinal());
        parcel.writeStringArray(mUrlImpressions);
        parcel.writeInt(mClosePosition == null ? -1 : mClosePosition.ordinal());
        parcel.writeInt(mCloseAppearanceDelay);
        parcel.writeInt(mDuration);
        parcel.writeByte((byte) (mMraid ? 1 : 0));
        parcel.writeParcelable(mRequestBuilder, i);
        parcel.writeString(mTitle);
        parcel.writeString(mDescription);
        parcel.writeString(mCategory);
        parcel.writeString(mPrice);
        parcel.writeString(mCTAText);
        parcel.writeString(mIconURL);
        parcel.writeStringArray(mScreenshotURLs);
        parcel.writeStringArray(mVideoURLs);
        parcel.writeInt(mAutoplay);
        parcel.writeInt(mRatingCount);
        parcel.writeDouble(mAverageUserRating);
        parcel.writeString(mPublisherId);
        parcel.writeByte((byte) (mVast ? 1 : 0));
        parcel.writeParcelable(mVastConfig, i);
        parcel.writeString(mAdChoiceImageUrl);
        parcel.writeString(mAdChoiceUrl);
        parcel.writeByte((byte) (mIsVpaid ? 1 : 0));
        parcel.writeStringArray(mScriptImpressions);
        parcel.writeStringArray(mClickTrackers);
        parcel.writeInt(mAdChoicePosition == null ? -1 : mAdChoicePosition.ordinal());
        parcel.writeParcelable(mVideoSettings, i);
        parcel.writeInt(mPreferredHeight);
        parcel.writeInt(mPreferredWidth);
        parcel.writeString(mBaseUrl);
        parcel.writeStringArray(mVastUrls);
        parcel.writeString(mCloseImageUrl);
        parcel.writeString(mOMScriptUrl);
        parcel.writeString(mOMScript);
        parcel.writeString(mHtmlContent);
        parcel.writeString(mOMVendorKey);
        parcel.writeString(mOMVerificationParams);
        parcel.writeString(mOMVerificationScriptURL);
        parcel.writeParcelable(mViewabilitySettings, i);
        parcel.writeString(mViewabilityUrl);
        parcel.writeInt(mMaxViewabilityTime);
        parcel.writeString(mTemplate);
        parcel.writeParcelable(mBiddingResponse, i);
        parcel.writeLong(expire);
    }

    @Override
    public String toString() {
        // Only a subset of fields is included.
        return "RequestAdResponse [contentUrl=" + mContentUrl + ", background=" + mBackground + ", template=" + mTemplate + ", format=" + mFormat + ", clicktype=" + mClicktype + ", urlClick=" + mUrlClick + ", refresh=" + mRefresh +
                ", content=" + mContent + ", adId=" + mAdId + ", autoclose=" + mAutoclose + ", type=" + mType +
                ", urlImpressions=" + Arrays.toString(mUrlImpressions) + ", scriptImpressions=" + Arrays.toString(mScriptImpressions) + ", closePosition=" + mClosePosition + ", closeAppearanceDelay="
                + mCloseAppearanceDelay + ", duration=" + mDuration + ", mraid=" + mMraid + ", title=" + mTitle + ", category= " + mCategory + ", price= "
                + mPrice + ", cTAText= " + mCTAText + ", iconURL=" + mIconURL + ", screenshotURLs= " + Arrays.toString(mScreenshotURLs)
                + ", ratingCount=" + mRatingCount + ", averageUserRating=" + mAverageUserRating + ", videoURLs= " + Arrays.toString(mVideoURLs) + "]"
                + ", vast urls= " + Arrays.toString(mVastUrls) + ", adChoiceImageUrl= " + mAdChoiceImageUrl + ", adChoiceUrl= " + mAdChoiceUrl + ", adChoicePosition= " + mAdChoicePosition;
    }

    /**
     * True when any of the three renderer-compatible cases applies: a plain HTML ad, an MRAID ad
     * that is not VAST, or a VAST ad whose media file is not VPAID.
     */
    public boolean shouldUseRenderer() {
        return isRegularHTMLAd() || isMraidHTMLAd() || isRegularVastAd();
    }

    /**
     * Plain HTML means the format is HTML and the MRAID flag is off; the VAST flag is not checked
     * here.
     */
    public Boolean isRegularHTMLAd() {
        return !isMraid() && getFormat() == AdFormat.HTML;
    }

    /**
     * An MRAID ad counts here only when the VAST flag is off, whatever its format.
     */
    public Boolean isMraidHTMLAd() {
        return !isVast() && isMraid();
    }

    /**
     * Dereferences the VAST configuration and its media file only when the VAST flag is set.
     * setVastMediaData must therefore have supplied a configuration with a media file before any
     * ad marked as VAST reaches this check.
     */
    public boolean isRegularVastAd() {
        return isVast() && !mVastConfig.getMediaFile().isVpaid();
    }

    /**
     * Half of the configured duration, capped at 10000 in the configuration's unit. For example,
     * 30000 gives 15000, which is capped to 10000, while 12000 gives 6000. Requires a non-null
     * VAST configuration.
     */
    public int getVastPreloadDuration() {
        return Math.min(mVastConfig.getDuration() / 2, 10000);
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
