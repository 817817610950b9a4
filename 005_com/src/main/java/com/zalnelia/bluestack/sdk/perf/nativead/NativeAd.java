package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.sdk.appsfire.util.AppsfireHelper;
import com.zalnelia.bluestack.sdk.listener.NativeAdListener;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.renderer.vast.views.VastAdView;
import com.zalnelia.bluestack.sdk.perf.view.CoverImageView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

/**
 * NativeAd Class Contains the fetched ad descriptions and the methods to perform all necessary
 * actions on the ad.
 */
public class NativeAd implements Ad, Parcelable {

    /**
     * Only the distinctness of these values matters. START differs from every quartile state, so
     * the first band reached is always signalled.
     */
    private final static int PROGRESS_STATE_START = -10;
    private final static int PROGRESS_STATE_FIRST_QUARTILE = 10;
    private final static int PROGRESS_STATE_MIDPOINT = 20;
    private final static int PROGRESS_STATE_THIRD_QUARTILE = 30;
    /**
     * These values are inserted into the click URL. HIMONO also turns off video in requests.
     */
    public final static int NATIVEADTYPE_SUSHI = 1, NATIVEADTYPE_HIMONO = 2, NATIVEADTYPE_NATIVE = 3, NATIVEADTYPE_SASHIMI = 5;

    protected Context mContext;
    protected String mPublisherId;
    private Handler mHandler;

    private NativeAdListener mNativeAdListener;
    private NativeAdImpressionListener nativeAdImpressionListener;
    private ImpressionManager mImpManager;
    private AdChoiceView mAdChoiceView;
    private Bitmap mScreenShotBitmap;
    protected String mKeyWord;
    protected Gender mGender;
    protected String mAge;
    protected Location mLocation;

    private int mNativeAdType;
    private boolean mSeen;
    private boolean mVideoCompleted;
    private ImpressionWebView mImpressionWebView;

    private RequestAdResponse mAdResponse;
    private RequestAdTask mRequestThread;
    private boolean mIsDestroyed;
    private View mAdContainer;

    //Media
    private NativeMedia mNativeMedia;
    private int mProgressState = PROGRESS_STATE_START;


    public NativeAd(Context context, String pubID) {
        mContext = context;
        mPublisherId = pubID;
        // Callbacks to the listener are posted to this main-thread handler.
        mHandler = new Handler(mContext.getMainLooper());
        // Native is the default type, so video is requested unless setNativeAdType switches to
        // HIMONO.
        mNativeAdType = NATIVEADTYPE_NATIVE;
        mSeen = false;
        AppsfireHelper.getInstance().init(mContext);
    }

    private ImpressionManager.ImpressionRequestedListener getImpRequestedListener() {
        return new ImpressionManager.ImpressionRequestedListener() {
            @Override
            public void onImpressionRequested(View view) {
                doImpressionAction();
            }
        };
    }

    private void fetchAd() {
        // Cancel the old task.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mRequestThread = new RequestAdTask(getNativeAdRequest(),
                createTaskLisntener());
        mRequestThread.start();
    }

    private RequestAdTask.TaskListener createTaskLisntener() {
        return new RequestAdTask.TaskListener() {

            @Override
            public void onTaskSucceed(RequestAdResponse response) {
                mAdResponse = response;

                onMetadataLoaded();
            }

            @Override
            public void onTaskFailed(Exception error) {
                notifyLoadAdFailed(error);
            }
        };
    }

    public static final Creator<NativeAd> CREATOR = new Creator<NativeAd>() {
        public NativeAd createFromParcel(Parcel in) {
            return new NativeAd(in);
        }

        public NativeAd[] newArray(int size) {
            return new NativeAd[size];
        }
    };

    /**
     * Only the ad response is read here, mirroring writeToParcel. Context, handler, listeners and
     * targeting are not restored.
     */
    public NativeAd (Parcel in) {
        mAdResponse = in.readParcelable(RequestAdResponse.class.getClassLoader());
    }

    private BlurVideoView.VideoInfoListener getMediaInfoListener() {
        return new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                OMHandler.getInstance().signalVideoBufferStartFor(mAdContainer);
            }

            @Override
            public void videoBufferEnd() {
                OMHandler.getInstance().signalVideoBufferEndFor(mAdContainer);
            }

            @Override
            public void volumeChange(float volume) {
                OMHandler.getInstance().signalVideoVolumeChangeFor(mAdContainer, volume);
            }
        };
    }




    private BlurVideoView.VideoListener getMediaListener() {
        return new BlurVideoView.VideoListener() {

            @Override
            public void videoError() {

            }

            @Override
            public void videoPlay(boolean autoPlay) {
                // Start, loaded and quartile signals are keyed by mAdContainer, which
                // setupViewability sets.
                OMHandler.getInstance().signalVideoStartFor(mAdContainer,  mNativeMedia.getDuration(), mNativeMedia.getVolume());
                OMHandler.getInstance().signalPlayerStateChange(mAdContainer, PlayerState.NORMAL);

            }

            @Override
            public void videoPaused() {
                OMHandler.getInstance().signalVideoPauseFor(mAdContainer);
            }

            @Override
            public void videoResumed() {
                OMHandler.getInstance().signalVideoResumeFor(mAdContainer);

            }

            @Override
            public void videoCompleted() {
                OMHandler.getInstance().signalVideoCompleteFor(mAdContainer);

            }

            @Override
            public void videoClicked() {
                OMHandler.getInstance().signalAdUserInteraction(mAdContainer, InteractionType.INVITATION_ACCEPTED);
            }

            @Override
            public void videoPrepared() {
                OMHandler.getInstance().signalVideoLoadedFor(mAdContainer,  mNativeMedia.isAutoPlay());

            }

            @Override
            public void videoProgress(int videoProgress) {
                checkProgress(videoProgress);
            }
        };
    }

    /**
     * Each quartile band is signalled once: the state remembers the last band reported, so
     * repeated progress ticks inside one band send nothing more. A progress of 0 is ignored.
     */
    private void checkProgress(int videoProgress) {
        if(videoProgress == 0 )  return;
        float progress = videoProgress / mNativeMedia.getMediaDuration();
        // The bands are open at both ends, so a progress of exactly 0.25, 0.5 or 0.75 signals
        // nothing.
        if(progress > 0.25 && progress < 0.5 && mProgressState != PROGRESS_STATE_FIRST_QUARTILE) {
            OMHandler.getInstance().signalVideoFirstQuartileFor(mAdContainer);
            mProgressState = PROGRESS_STATE_FIRST_QUARTILE;
        }

        if(progress > 0.5 && progress < 0.75 && mProgressState != PROGRESS_STATE_MIDPOINT) {
            OMHandler.getInstance().signalVideoMidPointFor(mAdContainer);
            mProgressState = PROGRESS_STATE_MIDPOINT;
        }

        if(progress > 0.75 && mProgressState != PROGRESS_STATE_THIRD_QUARTILE) {
            OMHandler.getInstance().signalVideoThirdQuartileFor(mAdContainer);
            mProgressState = PROGRESS_STATE_THIRD_QUARTILE;
        }
    }

    private void createMediaContainer(ViewGroup mMediaContainer) {
        if (mAdResponse != null && !mIsDestroyed) {

            // The screenshot is added first and the video frame after it, so the video sits on top
            // in drawing order.
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                CoverImageView mImageFrame = new CoverImageView(mContext);
                mImageFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mImageFrame.setImageBitmap(mScreenShotBitmap);
                mImageFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mMediaContainer.addView(mImageFrame);
            }

            if (mAdResponse.isVideoAd()) {
                RelativeLayout mAdMediaFrame = new RelativeLayout(mContext);
                mAdMediaFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Only the first video URL is used.
                mAdMediaFrame.addView(AppsfireHelper.createVideoView(mContext, mAdResponse.getVideoURLs()[0], mAdResponse.getAutoplay(), mScreenShotBitmap));
                mMediaContainer.addView(mAdMediaFrame);
            }
        }
    }


    @Override
    public void loadAd() {
        fetchAd();
    }

    @Override
    public void destroy() {
        // Set first so that screenshot callbacks still pending in setMediaContainer add no views
        // after destruction.
        mIsDestroyed = true;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mNativeAdListener = null;

        // Must run before mAdContainer is cleared below, since the OM session is keyed by that
        // view.
        OMHandler.getInstance().stopSessionFor(mAdContainer);

        synchronized (this) {
            mAdResponse = null;
            // The bitmap is recycled and cleared under the lock. createMediaContainer checks
            // isRecycled before using it.
            if (mScreenShotBitmap != null && ! mScreenShotBitmap.isRecycled()) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }

            if (mImpressionWebView != null) {
                mImpressionWebView.destroy();
                mImpressionWebView = null;
            }


            if (mImpManager != null) {
                mImpManager.destroy();
                mImpManager = null;
            }
            mAdContainer = null;
        }
    }


    /**
     * Getter method to retrieve the current value of {@link NativeAdListener}
     * 
     * @return the mNativeAdListener
     */
    public NativeAdListener getNativeAdListener() {
        return mNativeAdListener;
    }

    /**
     * Setter method to assign the {@link NativeAdListener} for callbacks
     * 
     * @param nativeAdListener the mNativeAdListener to set
     */
    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        mNativeAdListener = nativeAdListener;
    }

    /**
     * Provided the ad request for this native ad has been successfully fetched from remote server
     * 
     * @return true if request is fulfilled, false otherwise
     */
    public boolean isAdLoaded() {
        if (mAdResponse != null) {
            return true;
        }

        return false;
    }

    /**
     * Fetches the title of the ad response
     * 
     * @return title if exists, null otherwise
     */
    public String getTitle() {
        if (mAdResponse != null) {
            return mAdResponse.getTitle();
        }

        return null;
    }

    /**
     * Accessor method to get the keyword that has been associated with the ad request
     * 
     * @return the mKeyWord if exist, null otherwise
     */
    public String getKeyWord() {
        return mKeyWord;
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getAge() {
        return mAge;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Location getLocation(){
        return mLocation;
    }

    /**
     * Provides the description for the Native Ad
     * 
     * @return content of the description block, null if the ad request is not fulfilled or does not
     *         exist
     */
    public String getDescription() {
        if (mAdResponse != null) {
            return mAdResponse.getDescription();
        }

        return null;
    }

    /**
     * Provides information about the category to which the ad belongs to.
     * 
     * @return content of the category block, null if not available or the request has not been
     *         fulfilled
     */
    public String getCategory() {
        if (mAdResponse != null) {
            return mAdResponse.getCategory();
        }

        return null;
    }

    /**
     * Getter for the native ad badge
     * 
     * @return the badge as a Bitmap, null if it cannot be decoded
     */
    public Bitmap getBadge() {
        try {
            // A new bitmap is decoded on every call. Null is returned if decoding throws.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.adbadgedark);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Short hand method that checks if the ad price is FREE
     * @return True if the ad is available for free, false otherwise
     */
    public boolean isFree() {
        // Returns true when getPrice is null, which means no ad is loaded, and for "FREE" in any
        // case. For example, a price of "0" maps to "FREE" and returns true, while "1.99" returns
        // false.
        try {
            String price = getPrice();
            if (price == null) {
                return true;
            }
            boolean isFree = price.equalsIgnoreCase("FREE");
            if (isFree) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Provides the associated price with the advertisement, the value does not return a real numeric
     * value. The value may also contain a string "FREE" to represent an advertisement without any
     * cost.
     * 
     * @return the price of the advertised content, null if the ad request is not fulfilled.
     */
    public String getPrice() {
        // A missing price or "0" is reported as "FREE". Null is returned only when no ad is
        // loaded.
        if (mAdResponse != null) {
            String price = mAdResponse.getPrice();

            if (price == null || price.equals("0")) {
                price = "FREE";
            }

            return price;
        }

        return null;
    }

    /**
     * Provides an actionable string to be used with the advertisement
     * 
     * @return an action string for the available advertisement, empty if the ad request is not
     *         fulfilled
     */
    public String getCallToActionButtonText() {
        String ctaString = "";
        if (mAdResponse != null) {
            String ctaValue = mAdResponse.getCTAText();
            ctaString = AppsfireHelper.getInstance().getCallToActionText(ctaValue);
        }

        return ctaString;
    }

    /**
     * Provides the URL address to the app icon
     * 
     * @return the location of the image bytes, null if the ad request is not fulfilled
     */
    public String getIconURL() {
        if (mAdResponse != null) {
            return mAdResponse.getIconURL();
        }

        return null;
    }

    /**
     * Provides the URL click of the ad request
     * 
     * @return the click url, null if the ad request is not fulfilled
     */
    public String getUrlClick() {
        if (mAdResponse != null) {
            // The placeholder is replaced with the ad type number. With the default
            // NATIVEADTYPE_NATIVE, "{mngadspfid}" becomes "3".
            return mAdResponse.getUrlClick().replace("{mngadspfid}", Integer.toString(mNativeAdType));
        }

        return null;
    }

    /**
     * Retrieves the available screen shot URL links for downloading
     * 
     * @return an array of URL links to the screen shots, null if not available or the ad request is
     *         not fulfilled
     */
    public String[] getScreenshotURLs() {
        if (mAdResponse != null) {
            return mAdResponse.getScreenshotURLs();
        }

        return null;
    }

    /**
     * Counts the user ratings that have been submitted on this app
     * @return number of user ratings, 0 if ad request is not fulfilled
     */
    public int getUserRatingCount() {
        if (mAdResponse != null) {
            return mAdResponse.getUserRatingCount();
        }

        return 0;
    }

    /**
     * Returns the average user rating that has been submitted by the users so far
     * @return average of the user ratings, 0 if unavailable or ad request has not been fulfilled
     */
    public double getAverageUserRating() {
        if (mAdResponse != null) {
            return mAdResponse.getAverageUserRating();
        }

        return 0;
    }

    /**
     * Registers the view to track the impression of the ad on users screen and to handle its clicks
     * @param target View having widgets to render the native ad properties
     */
    public void registerViewForInteraction(final View target) {
        if (target != null) {
            // The view's context replaces the one given at construction and is used later for
            // clicks and impressions.
            mContext = target.getContext();
        }

        // The ImpressionManager is created only on the first call. Later calls only rebind the
        // click listener.
        synchronized (this) {
            if (mImpManager == null) {
                mImpManager = new ImpressionManager(target, mAdResponse, getImpRequestedListener());
                mImpManager.start();
            }
            if (target != null) {
                target.setClickable(true);
                target.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doClickAction(true);
                    }

                });
            }
        }
    }

    public void recordImpressionAndViewabilityForCrossPlatform(final View target)
    {
        if (target != null) {
            mImpManager = new ImpressionManager(target, mAdResponse, getImpRequestedListener());
        }
        // The impression is requested even when target is null. doImpressionAction still records
        // it only once per loaded ad.
        doImpressionAction();
    }


    public RequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Call this method when the ad is consumed from the {@link NativeAd}. A new request is needed
     * to fetch more ads after the call to this method.
     */
    public void consumeAd() {
        // Clearing mSeen lets the next loaded ad record its own impression.
        mAdResponse = null;
        mSeen = false;
    }

    /**
     * Sets the native ad type, which is put into the click URL and decides whether video ads are requested
     * @param nativeAdType One of the NativeAd.NATIVEADTYPE_* values
     */
    public void setNativeAdType(int nativeAdType) {
        mNativeAdType = nativeAdType;
    }

    /**
     * Pings the Event and Tracking URL to log this particular ad impression
     */

    public void doImpressionAction() {
        // mSeen is set before the thread starts, so repeated calls record only one impression per
        // loaded ad. Only consumeAd resets it.
        if (!mSeen) {
            mSeen = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs under the same lock that destroy uses to clear mAdResponse. If destroy
                    // has already run, nothing is recorded.
                    synchronized (NativeAd.this) {
                        if (mAdResponse != null) {
                            // The stored id is read back by getNativeAdRequest and sent with the
                            // next request.
                            new AdPreferences(mContext).addSeenNativeAdId(mAdResponse.getAdId());
                            mAdResponse.callAdImpressionUrl();
                            NativeAdImpressionListener listener = nativeAdImpressionListener;
                            if (listener != null) {
                                listener.onAdImpression();
                            }

                            if (mImpManager != null) {
                                mImpManager.setMaxViewabilityTime(mAdResponse.getMaxViewabilityTime());
                            }

                            // The WebView and OM signals are posted to the main looper because
                            // Android requires WebView work on the UI thread.
                            Handler mHandler = new Handler(mContext.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mImpressionWebView = new ImpressionWebView(mContext);
                                    mImpressionWebView.loadImpression(mAdResponse);

                                    OMHandler.getInstance().signalAdLoaded(mAdContainer);
                                    OMHandler.getInstance().signalImpressionFor(mAdContainer);
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Counts the clicks on the screen interactions
     * @param notifyUser The controller passes true or false value to let the {@link NativeAdListener} to inform about the ad click
     */
    public void doClickAction(boolean notifyUser) {
        // getUrlClick returns non-null only while mAdResponse is set, so reading the click type
        // below depends on that check.
        String clickURL = getUrlClick();
        if (clickURL != null && !clickURL.isEmpty()) {
            PerfUtils.openUrl(clickURL, mAdResponse.getClicktype(), mContext);
        }

        if (mNativeAdListener != null && notifyUser) {
            mNativeAdListener.onAdClicked(this);
        }

        // Click trackers fire whether or not the listener was notified.
        if (mAdResponse != null) {
            mAdResponse.callClickTrackers();
        }
    }

    protected RequestBuilder getNativeAdRequest() {
        AdPreferences prefs = new AdPreferences(mContext);
        String nativeAdSeenThisSession = prefs.getSeenNativeAdId();
        RequestBuilder builder = new RequestBuilder(mContext, mPublisherId, nativeAdSeenThisSession);
        builder.setAdSize(PerfUtils.getScreenWidthDP(mContext), PerfUtils.getScreenHeightDP(mContext));
        builder.setSCWH();
        builder.setRequestType("appsfire-v2-android");

        // Video is enabled for every ad type except HIMONO.
        if (mNativeAdType != NATIVEADTYPE_HIMONO) {
            builder.enableVideo();
        }

        if (mKeyWord != null) {
            builder.setKeyWord(mKeyWord);
        }

        if (mLocation != null) {
            builder.setLatitude(mLocation.getLatitude());
            builder.setLongitude(mLocation.getLongitude());
        }

        if (mGender != null) {
            builder.setGender(mGender);
        }

        if (mAge != null) {
            builder.setAge(mAge);
        }

        return builder;
    }

    protected void onMetadataLoaded() {
        notifyAdLoaded();
    }


    protected void notifyAdLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the main thread. If it was
                // cleared by destroy in the meantime, no callback is made.
                if (mNativeAdListener != null) {
                    mNativeAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    protected void notifyLoadAdFailed(final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // As in notifyAdLoaded, the listener is read at run time, not at post time.
                if (mNativeAdListener != null) {
                    mNativeAdListener.onError(NativeAd.this, error);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay symmetric with the Parcel constructor: only the ad response is written.
        dest.writeParcelable(mAdResponse, 0);
    }

    public void setMediaView(@NonNull NativeMedia nativeMedia) {
        mNativeMedia = nativeMedia;
        // Media is set up only when an ad is already loaded. The listeners are attached in every
        // case.
        if(mAdResponse != null) {
            mNativeMedia.setupMedia(mAdResponse);
        }
        mNativeMedia.setMediaListener(getMediaListener());
        mNativeMedia.setMediaInfoListener(getMediaInfoListener());

    }

    public void setMediaContainer(ViewGroup mMediaContainer) {
        if(mAdResponse != null) {
            final RelativeLayout mChildContainer = new RelativeLayout(mContext);
            mChildContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Without screenshots the media is built right away. Otherwise only the first
            // screenshot is downloaded and the media is built in the callback.
            if(mAdResponse.getScreenshotURLs() == null || mAdResponse.getScreenshotURLs().length == 0) {
                createMediaContainer(mChildContainer);
            } else {
                String url = mAdResponse.getScreenshotURLs()[0];
                AppsfireHelper.getInstance().downloadImage(mContext, url, new AppsfireHelper.ImageLoadCallback() {
                    @Override
                    public void onSuccess(String imagePath) {
                        mScreenShotBitmap = BitmapFactory.decodeFile(imagePath);
                        createMediaContainer(mChildContainer);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed download still builds the media, only without the screenshot
                        // layer.
                        createMediaContainer(mChildContainer);
                    }
                });

            }
            // The child container is attached at once. Its contents may arrive later from the
            // download callback.
            mMediaContainer.addView(mChildContainer);
        }
    }


    public AdChoiceView getAdChoiceView(Context context) {
        if (mAdResponse != null) {
            String adChoiceImageUrl = mAdResponse.getAdChoiceImageUrl();
            String adChoiceUrl = mAdResponse.getAdChoiceUrl();

            // The AdChoiceView is built once and cached. Later calls ignore the context passed in.
            // It stays null until an ad is loaded and a non-null context is given.
            if (mAdChoiceView == null && context != null) {
                mAdChoiceView = new AdChoiceView(context, adChoiceImageUrl, adChoiceUrl);
            }
        }

        return mAdChoiceView;
    }

    public void setupViewability(@NonNull View nativeContainerView) {
        if (mAdResponse != null) {
            String omScript = "";
            // mAdContainer becomes the key for every OMHandler call on this ad, including
            // stopSessionFor in destroy.
            mAdContainer = nativeContainerView;
            if (nativeContainerView != null && nativeContainerView.getContext() != null) {
                // omScript stays empty when the view has no context.
                omScript =  VastAdView.readOmSdkScript(nativeContainerView.getContext(), mAdResponse.getOmScript());
            }

            // The session counts as video when the response is a video ad, or when it carries
            // native VAST with a configuration.
            boolean isVideoAdSession = mAdResponse.isVideoAd() || (mAdResponse.hasNativeVast() && mAdResponse.getVastConfiguration() != null);

            //TODO : Currently make it always be In Native Form
            OMHandler.getInstance().initializeWithoutAdResponseFor(mAdContainer, isVideoAdSession, omScript, mAdResponse.getOMVendorKey(),
                    mAdResponse.getOMVerificationParams(), mAdResponse.getOMVerificationScriptURL(), mAdResponse.getContentUrl(), true);
            // The session is initialized first, then created, then started.
            OMHandler.getInstance().createSession(mAdContainer);
            OMHandler.getInstance().startSessionFor(mAdContainer);
        }
    }

    public void setNativeAdImpressionListener(NativeAdImpressionListener listener) {
        nativeAdImpressionListener = listener;
    }
}
