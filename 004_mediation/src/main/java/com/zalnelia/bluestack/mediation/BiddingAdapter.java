/*
 * Runs header bidding with up to four partners (Amazon APS, Criteo, Smart AdServer and Audience
 * Network) and then makes the final ad request through PerfAdapter. When it renders a partner ad,
 * it is the one PerfAdapter names as the winner. The constructor finds each partner in the server
 * list and builds a bidder only when that partner's SDK class is present; the Criteo and Smart
 * bidders are built and called through reflection. Each create call stores the format, counts the
 * partners it will wait for and asks them. Every partner answer, win or fail, sets a response flag
 * and calls callPerfApi; once all have answered, the bid data becomes keywords on the PerfAdapter
 * request. PerfAdapter then either serves its own ad through the forwarding listeners, or names a
 * winning partner through an AdResponse callback, which loads that partner's ad with the stored
 * bid token or payload.
 */
package com.zalnelia.bluestack.mediation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.CriteoBannerListener;
import com.zalnelia.bluestack.listener.CriteoInterstitialListener;
import com.zalnelia.bluestack.listener.CriteoListener;
import com.zalnelia.bluestack.listener.CriteoNativeAdListener;
import com.zalnelia.bluestack.listener.EquativListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.PerfListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.AdsType;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as an AdsAdapter toward its caller while also receiving every bidder callback and every
 * PerfAdapter callback through the interfaces it implements. The format, preference and bid data
 * of a request are all kept in fields, so a new create call overwrites those of the previous one.
 */
public class BiddingAdapter extends AdsAdapter implements CriteoListener, EquativListener, AmazonListener, PerfListener, FBANBListener {
	private static final String TAG = BiddingAdapter.class.getSimpleName();

	private final Context mContext;

	/**
	 * Bidders are null when the partner is not in the server list, when its SDK class is missing,
	 * or after releaseMemory. Criteo and Smart are typed as Object because their classes are
	 * loaded by name and reached only through getMethod.
	 */
	private BiddingHBFBANB mBiddingHBFacebook;
	private BiddingHBAmazon mBiddingHBAmazonAPS;
	private Object mBiddingHBCriteo;
	private Object mBiddingHBSAS;

	private Preference mPreference;

	/**
	 * The server parameter "s". It is embedded in every token key built by getToken.
	 */
	private final String mperfAdId;
	/**
	 * The PerfAdapter built in the constructor with this instance as its PerfListener; every final
	 * ad request and every non-partner display goes through it.
	 */
	private AdsAdapter mAdsAdapter;

	private boolean mOutPerf = false;
	private boolean mIsModeDebug = false;
	/**
	 * Set by each create call and read by loadAdsWithType once all partners have answered, to
	 * choose which PerfAdapter request to make.
	 */
	private int mType;
	private boolean mAutoDisplay;

	/**
	 * Class names instantiated with Class.forName in newInstanceCriteo and newInstanceSmart; the
	 * objects they produce are then reached only through reflective method lookups.
	 */
	private static final String CRITEO_MID = "com.zalnelia.bluestack.mediation.criteo.BiddingHBCriteo";
	private static final String SMART_MID = "com.zalnelia.bluestack.mediation.EquativBiddingAdapter";
	private Frame mFrame;
	private String mPropertyId;
	private String mBuyeruId;

	private InterstitialAd mInterstitialFB;
	private RewardedVideoAd mRewardedVideoAdFB;
	private Object mInterstitialSmart;
	private Object mRewardedVideoSmart;
	/**
	 * Set true when PerfAdapter names Criteo for an interstitial, which makes isInterstitialReady
	 * and displayInterstitial prefer Criteo. It is set back to false only in newInstanceCriteo.
	 */
	private boolean mInterstitialFromCriteo = false;
	/**
	 * Shared by several formats: createNative stores the caller's value, and it decides between an
	 * Audience Network native banner and a full native ad. displayInterstitial and
	 * showRewardedVideo set it true, and the Smart interstitial reports shown only while it is
	 * true.
	 */
	private boolean mWithOutCover;

	/**
	 * Index of each partner in the server list, or -1 when it is absent. When an adapter name
	 * appears more than once, the last index wins.
	 */
	private int mPosAmazon = -1;
	private int mPosCriteo = -1;
	private int mPosSmart = -1;
	private int mPosFacebook = -1;

	/**
	 * Set true by the partner's load or fail callback. Both cases count as answered in
	 * callPerfApi.
	 */
	private boolean mResponseAmazon = false;
	private boolean mResponseCriteo = false;
	private boolean mResponseSmart = false;
	private boolean mResponseFacebook = false;

	/**
	 * Criteo bid data forwarded as keywords. mCriteoTokenPerf has the form
	 * uniqueRequestId_adUnitId, and the same string is the key of the Criteo response in
	 * mTokenCriteo.
	 */
	private String mCriteoPrice;
	private String mCriteoTokenPerf;
	private String mCriteoDisplayUrl;

	/**
	 * Number of partners the current request waits for. The count made in the constructor is
	 * replaced by askPartners on every create call.
	 */
	private int mRunPartnersBidders = 0;
	/**
	 * Token from getToken, kept so askPartners can call callPerfApi when no partner is asked.
	 */
	private String mTokenKey;
	/**
	 * Maps a bid token to the partner's raw response object, so a build method can find it when
	 * PerfAdapter names that partner. Smart keys are stored trimmed.
	 */
	private HashMap<String, Object> mTokenCriteo = new HashMap<>();
	private HashMap<String, Object> mTokenSmart = new HashMap<>();
	/**
	 * Latest Amazon response; its custom request parameters form the base keyword map in
	 * callPerfApi.
	 */
	private DTBAdResponse mDTBAdResponse;

	/**
	 * Smart currency and price as strings. They are filled by loadSmart, emptied when the price
	 * lookup fails, and emptied again when a Smart interstitial is shown.
	 */
	private String mSASC;
	private String mSASP;

	/**
	 * Static, so all instances share one array; every constructor replaces it through initStack.
	 * Entries are appended only in debug mode.
	 */
	public static JSONArray mJsonStackHB;
	/**
	 * Debug entry for the PerfAdapter request. loadPerfDebug opens it, and perfModeDebugOk or
	 * perfModeDebugNot closes it and appends it.
	 */
	private StackHB mStackHB;
	private String mFacebookId;

	private View mSmartBannerView;
	private View mSmartInfeedView;
	private InfeedFrame mInfeedFrame;
	/**
	 * Taken when the PerfAdapter request starts, and used only for the elapsed time in log lines.
	 */
	private long mStartTime;

	/**
	 * Order matters: initStack reads the debug flag before sdkFindPos runs, because that flag is
	 * passed into every bidder and decides whether missing SDKs are recorded. PerfAdapter is
	 * created first, so it exists before any partner can answer.
	 */
	public BiddingAdapter(Server server, Context context, Handler handler, int timeOut) throws Exception {
		super(server.getParameter(), context, handler, timeOut);
		DebugLog.d(TAG,"Init  Bidding Adapter");
		mContext = context;
		mAdsAdapter = new PerfAdapter(server.getParameter(), context, handler, timeOut, this);
		mperfAdId = (String) server.getParameter().get("s");
		initStack();
		sdkFindPos(server);
	}

	/**
	 * Converts the AdServer into a Server and runs the main constructor, so both entry points
	 * build the same state.
	 */
	public BiddingAdapter(AdServer adServer, Context context, Handler handler, int timeOut) throws Exception {
		this(BiddingUtilsKt.convertAdServerToServer(adServer), context, handler,timeOut);
	}

	/**
	 * Scans every server entry by adapter name. For example, the list criteo, AmazonAPS, criteo
	 * gives mPosCriteo 2 and mPosAmazon 1, and leaves Smart and Facebook at -1.
	 */
	private void sdkFindPos(Server server) {
		for (int i = 0; i < server.getServers().size(); i++) {
			if (server.getServers().get(i).getAdapter().equals("AmazonAPS")) {
				DebugLog.d(TAG,"Amazon SDK OK");
				mPosAmazon = i;
			}
			if (server.getServers().get(i).getAdapter().equals("criteo")) {
				DebugLog.d(TAG,"Criteo SDK OK");
				mPosCriteo = i;
			}

			if (server.getServers().get(i).getAdapter().equals("smartAdserverRtbHBinApp")) {
				DebugLog.d(TAG,"Smart SDK OK");
				mPosSmart = i;
			}

			if (server.getServers().get(i).getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG,"Facebook SDK OK");
				mPosFacebook = i;
			}
		}
		sdkFindActive(server);
	}

	/**
	 * Builds one token and hands the same value to all four bidders; it is also stored for
	 * askPartners.
	 */
	private void sdkFindActive(Server server) {
		String tokenKey = getToken();
		mTokenKey = tokenKey;
		sdkFindActiveAmazon(server, tokenKey);
		sdkFindActiveCriteo(server, tokenKey);
		sdkFindActiveSmart(server, tokenKey);
		sdkFindActiveFb(server, tokenKey);
	}

	/**
	 * The token is time, the "s" parameter, the advertising id and a random int, joined with "//".
	 * The advertising id is read only when the consent check returns false. For example, time
	 * 1000, "s" = p1, no id and random 42 give 1000//p1////42.
	 */
	private String getToken() {
		String advertisingId = "";
		if(!UtilsCmp.getDecodeConsentStringTCFTrack(mContext)) {
			advertisingId = SDKUtils.getAdvertisingId(mContext);
		}
		return System.currentTimeMillis() + "//" + mperfAdId + "//" + advertisingId + "//" + ((int) (Math.random() * Constants.RAND_MAX));
	}

	/**
	 * A bidder is built only when the partner is in the list and DTBAdRequest can be loaded.
	 * Otherwise, in debug mode only, a stack entry is started with the timeout, ended with "7" and
	 * recorded, and no bidder exists.
	 */
	private void sdkFindActiveAmazon(Server server, String tokenKey) {
		if (mPosAmazon > -1 && SDKUtils.isClass("com.amazon.device.ads.DTBAdRequest")) {
			DebugLog.d(TAG,"Amazon HB ON");
			mRunPartnersBidders++;
			mBiddingHBAmazonAPS = new BiddingHBAmazon(server.getServers().get(mPosAmazon), mContext, this,tokenKey, mIsModeDebug);
		} else if (mPosAmazon > -1 && !SDKUtils.isClass("com.amazon.device.ads.DTBAdRequest") && mIsModeDebug) {
			StackHB stack = new StackHB("AmazonAPS");
			stack.onStart(String.valueOf(mTimeOut));
			stack.onEnd("7");
			addJsonStackHB(stack);
		}
	}

	/**
	 * Criteo needs both its SDK class and the BluestackCriteoInit class; when either is missing,
	 * the same debug-only "7" entry is recorded.
	 */
	private void sdkFindActiveCriteo(Server server, String tokenKey) {
		if (mPosCriteo > -1 && SDKUtils.isClass("com.criteo.publisher.Criteo") && SDKUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) {
			newInstanceCriteo(server, tokenKey);
		} else if (mPosCriteo > -1 && (!SDKUtils.isClass("com.criteo.publisher.Criteo") || !SDKUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) && mIsModeDebug) {
			StackHB stack = new StackHB("criteo");
			stack.onStart(String.valueOf(mTimeOut));
			stack.onEnd("7");
			addJsonStackHB(stack);
		}
	}

	/**
	 * Presence is checked on the EquativAdapter class, but newInstanceSmart loads SMART_MID. The
	 * counter rises before construction is tried, and askPartners later recounts from the non-null
	 * bidders.
	 */
	private void sdkFindActiveSmart(Server server, String tokenKey) {
		if (mPosSmart > -1 && SDKUtils.isClass("com.zalnelia.bluestack.mediation.EquativAdapter")) {
			DebugLog.d(TAG,"Smart HB ON");
			mRunPartnersBidders++;
			newInstanceSmart(server,tokenKey);
		} else if (mPosSmart > -1 && !SDKUtils.isClass("com.zalnelia.bluestack.mediation.EquativAdapter") && mIsModeDebug) {
			StackHB stack = new StackHB("smartAdserverRtbHBinApp");
			stack.onStart(String.valueOf(mTimeOut));
			stack.onEnd("7");
			addJsonStackHB(stack);
		}
	}

	/**
	 * getConstructor needs an exact match on (Server, Context, EquativListener, String, boolean).
	 * Any reflection or constructor error is logged and leaves mBiddingHBSAS null, so askPartners
	 * will not count Smart.
	 */
	private void newInstanceSmart(Server server, String tokenKey) {
		try {
			mResponseSmart = false;
			Constructor<?> constructor = Class.forName(SMART_MID)
					.getConstructor(Server.class, Context.class, EquativListener.class, String.class, boolean.class);
			mBiddingHBSAS = constructor.newInstance(server.getServers().get(mPosSmart), mContext, this,tokenKey, mIsModeDebug);
		} catch (Exception e) {
			DebugLog.e(TAG, "Failed to initialize Smart: " + e.getMessage());
		}
	}

	private void sdkFindActiveFb(Server server, String tokenKey) {
		if (mPosFacebook > -1 && SDKUtils.isClass("com.facebook.ads.AudienceNetworkAds")) {
			DebugLog.d(TAG,"Facebook HB ON");
			mRunPartnersBidders++;
			mBiddingHBFacebook = new BiddingHBFBANB(server.getServers().get(mPosFacebook), mContext, this,tokenKey, mIsModeDebug);
		} else if (mPosFacebook > -1 && !SDKUtils.isClass("com.facebook.ads.AudienceNetworkAds") && mIsModeDebug) {
			StackHB stack = new StackHB("FBInAppBidding");
			stack.onStart(String.valueOf(mTimeOut));
			stack.onEnd("7");
			addJsonStackHB(stack);
		}
	}

	/**
	 * The counter is raised only after the constructor returns. A failure leaves mBiddingHBCriteo
	 * null and is not logged.
	 */
	private void newInstanceCriteo(Server server, String tokenKey) {
		try {
			mInterstitialFromCriteo = false;
			DebugLog.d(TAG,"Criteo HB ON");
			Constructor<?> constructor = Class.forName(CRITEO_MID)
					.getConstructor(Server.class, Context.class, CriteoListener.class, String.class, boolean.class);
			mBiddingHBCriteo = constructor.newInstance(server.getServers().get(mPosCriteo), mContext, this,tokenKey, mIsModeDebug);
			mRunPartnersBidders++;
		}catch (Exception e){

		}
	}

	/**
	 * Each adapter resets the static debug array and takes the debug flag from shared preferences.
	 */
	private void initStack() {
		AdSharedPreferences preferences = new AdSharedPreferences(mContext);
		mIsModeDebug = preferences.getDebugMode();
		mJsonStackHB = new JSONArray();
	}

	/**
	 * Returns true at once; the ad arrives later through bannerDidLoad or bannerDidFail. The timer
	 * is scheduled before partners are asked, and when none is counted askPartners has already
	 * started the PerfAdapter request.
	 */
	@Override
	public boolean createBanner(Frame frame, Preference preference) {
		DebugLog.d(TAG,"Create Banner");
		mType = Constants.IS_BANNER;
		mPreference = preference;
		mFrame = frame;
		scheduleTimer(mTimeOut);
		if (askPartners(true, true, true, true)) createBannerBiddingHB(preference);
		return true;
	}

	/**
	 * Partners are asked in the order Criteo, Smart, Amazon, Audience Network, each only if built.
	 * A failed Smart call is logged and does not stop the others.
	 */
	private void createBannerBiddingHB(Preference preference) {
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG,"Criteo - Create Banner");
			createBannerCriteo();
		}
		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG,"Smart - Create Banner");
			try {
				Method createBannerMethod = mBiddingHBSAS.getClass().getMethod("createBanner", Preference.class, String.class);
				createBannerMethod.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createBanner: " + e.getMessage());
			}
		}
		if (mBiddingHBAmazonAPS != null) {
			DebugLog.d(TAG,"Amazon - Create Banner");
			mBiddingHBAmazonAPS.createBanner(preference);
		}
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG,"Facebook - Create Banner");
			mBiddingHBFacebook.createBanner();
		}
	}

	@SuppressLint("PrivateApi")
	private void createBannerCriteo() {
		try {
			Method createBannerMethod = mBiddingHBCriteo.getClass().getMethod("createBanner");
			createBannerMethod.invoke(mBiddingHBCriteo);
		}catch (Exception e){

		}
	}

	/**
	 * The listener is set before createBanner, so PerfAdapter's own banner outcome is routed
	 * through getBannerListener. PerfAdapter gets its own timer of the same length as this
	 * adapter's.
	 */
	private void loadBanner(Preference preference) {
		mAdsAdapter.setRequestType(AdsType.AdsTypeBanner);
		mAdsAdapter.setBannerListener(getBannerListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createBanner(mFrame, preference);
	}

	/**
	 * Opens the debug entry for the PerfAdapter request; without debug mode mStackHB stays
	 * untouched.
	 */
	private void loadPerfDebug() {
		if(mIsModeDebug) {
			DebugLog.d(TAG,"Perf - Start");
			mStackHB = new StackHB("mngperf");
			mStackHB.onStart(String.valueOf(mTimeOut));
		}
	}

	/**
	 * Forwards PerfAdapter's own banner result to this adapter's caller, closing the debug entry
	 * with "1" on load or "2" on failure first. Resize events are dropped.
	 */
	private BannerListener getBannerListener() {
		return new BannerListener() {
			@Override
			public void bannerDidLoad(View adView, int preferredHeightDP) {
				perfModeDebugOk();
				DebugLog.d(TAG,"Banner Did Load From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.bannerDidLoad(adView, preferredHeightDP);
			}

			@Override
			public void bannerDidFail(Exception adsException) {
				perfModeDebugNot();
				DebugLog.d(TAG,"Banner Did Fail From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.bannerDidFail(adsException);
			}

			@Override
			public void bannerResize(Frame frame) {

			}
		};
	}

	/**
	 * Depends on loadPerfDebug having set mStackHB. Both methods test the same debug flag, so the
	 * entry exists whenever this runs after a request has started.
	 */
	private void perfModeDebugOk() {
		if(mIsModeDebug) {
			mStackHB.onEnd("1");
			addJsonStackHB(mStackHB);
		}
	}
	private void perfModeDebugNot() {
		if(mIsModeDebug) {
			mStackHB.onEnd("2");
			addJsonStackHB(mStackHB);
		}

	}

	/**
	 * Called when PerfAdapter names a winning partner for a banner. Without a bidding response
	 * nothing is forwarded from here.
	 */
	@Override
	public void bannerAdResponse(final RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf =true;
		if (adResponse.getBiddingResponse() != null) {
			// Only "criteo" and "FBInAppBidding" are matched by name; every other adapter name
			// goes down the Smart path.
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG,"Banner Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"Banner Response From Perf To Criteo: " + adResponse);
				bannerBuildCriteo(adResponse);
			} else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG,"Banner Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"Banner Response From Perf To FB: " + adResponse);
				bannerBuildFB(adResponse.getBiddingResponse().getBidPayload(),adResponse);
			} else {
				DebugLog.d(TAG,"Banner Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"Banner Response From Perf To Smart: " + adResponse);
				bannerBuildSmart(adResponse.getBiddingResponse().getBidToken(),mFrame,adResponse);
			}
		}
	}


	/**
	 * Looks up the Criteo response by the winning bid token, which loadCriteo stored as
	 * uniqueRequestId_adUnitId (for example r1_u1). A missing bidder or any reflection error ends
	 * in bannerDidFail. On load the view is reported with mFrame's height, and only then is the
	 * impression URL called.
	 */
	private void bannerBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null ) {
			CriteoBannerListener auxListener = new CriteoBannerListener() {
				@Override
				public void bannerCriteoDidLoad(View criteoBannerView) {
					bannerDidLoad(criteoBannerView, mFrame.getHeight());
					if(adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
				}

				@Override
				public void bannerCriteoDidFail(Exception adsException) {
					bannerDidFail(adsException);

				}

				@Override
				public void bannerCriteoDidClicked() {
					onAdClicked();
				}
			};
			try {
				Method bannerBuildCriteoMethod = mBiddingHBCriteo.getClass().getMethod("bannerBuildCriteo", Object.class, CriteoBannerListener.class);
				bannerBuildCriteoMethod.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), auxListener);
			}catch (Exception e){
				DebugLog.d(TAG,"Exception");
				bannerDidFail(new Exception("Banner Did Fail"));
			}
		} else {
			DebugLog.d(TAG,"BANNER_FAIL");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}

	/**
	 * FBBannerView prepares the Audience Network banner for mFrame, and that banner is then loaded
	 * with the bid payload. The impression URL is called before bannerDidLoad. Impression logging
	 * and both null cases are handled as shown, with each null case ending in bannerDidFail.
	 */
	private void bannerBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			mBiddingHBFacebook.FBBannerView(mFrame);
			if (mBiddingHBFacebook.getBannerFB() != null) {
				mBiddingHBFacebook.getBannerFB().loadAd(mBiddingHBFacebook.getBannerFB().buildLoadAdConfig().withAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						DebugLog.d(TAG,"Banner Did Fail From FB: " + adError.getErrorMessage());
						bannerDidFail(new Exception(adError.toString()));
					}

					@Override
					public void onAdLoaded(Ad ad) {
						DebugLog.d(TAG,"Banner Did Load From FB: " + ad);
						adResponse.callAdImpressionUrl();
						bannerDidLoad(mBiddingHBFacebook.getBannerFB(),  mBiddingHBFacebook.getBannerFBPreferredHeightDP());
					}

					@Override
					public void onAdClicked(Ad ad) {
						BiddingAdapter.this.onAdClicked();
					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				}).withBid(bidPayload).build());
			}else {
				DebugLog.d(TAG,"Banner Did Fail From FB");
				bannerDidFail(new Exception("Banner Did Fail"));
			}
		} else {
			DebugLog.d(TAG,"Banner Did Fail From FB");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}


	/**
	 * The winning token is trimmed before lookup to match loadSmart, which stores keys trimmed;
	 * for example, " t1 " finds the entry stored as t1. Without a bidder or a stored response, the
	 * banner fails at once.
	 */
	private void bannerBuildSmart(String biddingParameter, Object frameObject, final RequestAdResponse adResponse) {
		if (mBiddingHBSAS != null && mTokenSmart.get(biddingParameter.trim()) != null) {
			try {
				// Get banner view from BiddingHBSAS
				Method getBannerMethod = mBiddingHBSAS.getClass().getMethod("getBannerSmart", Object.class);
				mSmartBannerView = (View) getBannerMethod.invoke(mBiddingHBSAS, mTokenSmart.get(biddingParameter.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting banner view: " + e.getMessage());
				bannerDidFail(e);
				return;
			}

			if (mSmartBannerView != null) {
				try {
					// These methods belong to an anonymous Object and are not part of any
					// interface, so only reflection can call them. Their names and parameter types
					// must stay as the receiver of setBannerSmartListener expects.
					Object listener = new Object() {
						public void onBannerAdLoaded(Object sasAdInfo) {
							DebugLog.d(TAG,"Banner Did Load From Smart");
							// Defaults to 50, and a reported height of zero or less is replaced by
							// 50. If the lookup throws, 50 is kept, no layout params are set and
							// the ad is still reported as loaded.
							int preferredHeightP = 50;
							try {
								// Get preferred height from the ad info
								Method getPreferredHeightMethod = mBiddingHBSAS.getClass().getMethod("getPreferredHeightGeneric", Object.class);
								preferredHeightP = (int) getPreferredHeightMethod.invoke(mBiddingHBSAS, sasAdInfo);

								if(preferredHeightP<=0){
									preferredHeightP=50;
								}

								// The converted value sizes the view's layout height, while
								// bannerDidLoad receives the unconverted preferredHeightP.
								int preferredHeightDP = (int) SDKUtils.convertDpToPixel(
										preferredHeightP, mContext);
								mSmartBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, preferredHeightDP));
							} catch (Exception e) {
								DebugLog.e(TAG, "Error getting ad info: " + e.getMessage());
							}

							if(adResponse != null) {
									adResponse.callAdImpressionUrl();
							}
							bannerDidLoad(mSmartBannerView,preferredHeightP);							
						}

						public void onBannerAdFailedToLoad(Exception exception) {
							DebugLog.d(TAG,"Banner Did Fail From Smart");
							bannerDidFail(new Exception(exception));
						}

						public void onBannerAdClicked() {
							onAdClicked();
						}
					};

					Method setBannerListenerMethod = mBiddingHBSAS.getClass().getMethod("setBannerSmartListener", View.class, Object.class);
					setBannerListenerMethod.invoke(mBiddingHBSAS, mSmartBannerView, listener);
					// The view is attached only when the frame passed in is a RelativeLayout, at
					// full width and wrapped height; otherwise the caller places the view it
					// receives from bannerDidLoad.
					if (frameObject instanceof RelativeLayout && mSmartBannerView instanceof View) {
						((RelativeLayout)frameObject).addView(mSmartBannerView, new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}

				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting banner listener: " + e.getMessage());
					bannerDidFail(e);
				}
			} else {
				DebugLog.d(TAG,"Banner Did Fail From Smart: Banner view is null");
				bannerDidFail(new Exception("Banner view is null"));
			}
		} else {
			DebugLog.d(TAG,"Banner Did Fail From Smart");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}

	/**
	 * Same flow as createBanner. autoDisplay is kept for the PerfAdapter request made later in
	 * loadInterstitial.
	 */
	@Override
	public boolean createInterstitial(Preference preference, boolean autoDisplay) {
		DebugLog.d(TAG,"Create Interstitial");
		mPreference = preference;
		mAutoDisplay = autoDisplay;
		mType = Constants.IS_INTERSTITIAL;
		scheduleTimer(mTimeOut);
		if (askPartners(true, true, true, true)) createInterstitialBiddingHB(preference);
		return true;
	}

	/**
	 * Same partner order and error handling as for banners.
	 */
	private void createInterstitialBiddingHB(Preference preference) {
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG,"Criteo - Create Interstitial");
			createInterstitialCriteo();
		}
		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG,"Smart - Create Interstitial");
			try {
				Method createInterstitialMethod = mBiddingHBSAS.getClass().getMethod("createInterstitial", Preference.class, String.class);
				createInterstitialMethod.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createInterstitial: " + e.getMessage());
			}
		}
		if (mBiddingHBAmazonAPS != null) {
			DebugLog.d(TAG,"Amazon - Create Interstitial");
			mBiddingHBAmazonAPS.createInterstitial(preference);
		}
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG,"Facebook - Create Interstitial");
			mBiddingHBFacebook.createInterstitial();
		}
	}

	@SuppressLint("PrivateApi")
	private void createInterstitialCriteo() {
		try {
			Method cretaeInterstitialMethod = mBiddingHBCriteo.getClass().getMethod("createInterstitial");
			cretaeInterstitialMethod.invoke(mBiddingHBCriteo);
		}catch (Exception ignored){

		}
	}


	/**
	 * Routes PerfAdapter's own interstitial through getInterstitialListener and passes on the
	 * stored autoDisplay flag.
	 */
	private void loadInterstitial(Preference preference) {
		mAdsAdapter.setRequestType(AdsType.AdsTypeInterstitial);
		mAdsAdapter.setInterstitialListener(getInterstitialListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createInterstitial(preference, mAutoDisplay);
	}

	/**
	 * Forwards all four interstitial events. Only load and failure close the debug entry.
	 */
	private InterstitialListener getInterstitialListener() {
		return new InterstitialListener() {

			@Override
			public void interstitialDidLoad() {
				perfModeDebugOk();
				DebugLog.d(TAG,"Interstitial Did Load From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.interstitialDidLoad();
			}

			@Override
			public void interstitialDidFail(Exception adsException) {
				perfModeDebugNot();
				DebugLog.d(TAG,"Interstitial Did Fail From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.interstitialDidFail(adsException);
			}

			@Override
			public void interstitialDisappear() {BiddingAdapter.this.interstitialDisappear();
			}

			@Override
			public void interstitialDidShown() {
				BiddingAdapter.this.interstitialDidShown();
			}
		};
	}

	/**
	 * mInterstitialFromCriteo is set before building, so from this point isInterstitialReady
	 * reports true for Criteo even before the ad loads.
	 */
	@Override
	public void interstitialAdResponse(final RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf =true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				mInterstitialFromCriteo = true;
				DebugLog.d(TAG,"interstitial Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"interstitial Response From Perf To Criteo: " + adResponse);
				interstitialBuildCriteo(adResponse);
			} else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG,"interstitial Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"interstitial Response From Perf To FB: " + adResponse);
				interstitialBuildFB(adResponse.getBiddingResponse().getBidPayload(),adResponse);
			} else {
				DebugLog.d(TAG,"interstitial Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"interstitial Response From Perf To Smart: " + adResponse);
				interstitialBuildSmart(adResponse.getBiddingResponse().getBidToken(),mFrame,adResponse);
			}
		}
	}

	/**
	 * Uses the same token lookup as the Criteo banner. On load, the impression URL is called first
	 * and interstitialDidLoad second; shown, disappear and click events are forwarded unchanged.
	 */
	private void interstitialBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoInterstitialListener auxCriteoInterstitialListener = new CriteoInterstitialListener() {
				@Override
				public void interstitialCriteoDidLoad() {
					if(adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					interstitialDidLoad();
				}

				@Override
				public void interstitialCriteoDidFail(Exception adsException) {
					interstitialDidFail(adsException);
				}

				@Override
				public void interstitialCriteoDisappear() {
					interstitialDisappear();
				}

				@Override
				public void interstitialCriteoShown() {
					interstitialDidShown();
				}

				@Override
				public void interstitialCriteoClicked() {
					onAdClicked();
				}
			};
			try {
				Method interstitialBuildCriteoMethod = mBiddingHBCriteo.getClass().getMethod("interstitialBuildCriteo", Object.class, CriteoBannerListener.class);
				interstitialBuildCriteoMethod.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), auxCriteoInterstitialListener);
			} catch (Exception ignored) {

			}
		} else {
			interstitialDidFail(new Exception("Interstitial Did Fail"));
		}
	}

	/**
	 * The ad is kept in mInterstitialFB so that isInterstitialReady and displayInterstitial can
	 * test isAdLoaded. interstitialDidLoad is reported before the impression URL.
	 */
	private void interstitialBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			mInterstitialFB = mBiddingHBFacebook.getInterstitialFB();
			if (mInterstitialFB != null) {
				mInterstitialFB.loadAd(mInterstitialFB.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
					@Override
					public void onError(Ad ad, AdError adError) {
						DebugLog.d(TAG,"interstitial Did Fail From FB: " + adError.getErrorMessage());
						interstitialDidFail(new Exception(adError.toString()));
					}

					@Override
					public void onAdLoaded(Ad ad) {
						DebugLog.d(TAG,"interstitial Did Load From FB: " + ad);
						interstitialDidLoad();
						if (adResponse != null) {
							adResponse.callAdImpressionUrl();
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
						BiddingAdapter.this.onAdClicked();
					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {
						interstitialDidShown();
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						interstitialDisappear();
					}
				}).withBid(bidPayload).build());
			} else {
				interstitialDidFail(new Exception("Interstitial Did Fail"));
			}
		} else {
			interstitialDidFail(new Exception("Interstitial Did Fail"));
		}
	}
	/**
	 * The Smart interstitial object is kept in mInterstitialSmart. isInterstitialReady treats any
	 * non-null value as ready, whether or not it has loaded.
	 */
	private void interstitialBuildSmart(String biddingParameter, Object frameObject, final RequestAdResponse adResponse) {
		if (mBiddingHBSAS != null && mTokenSmart.get(biddingParameter.trim()) != null) {
			try {
				// Load interstitial from BiddingHBSAS
				Method getInterstitialMethod = mBiddingHBSAS.getClass().getMethod("getInterstitialSmart", Object.class);
				mInterstitialSmart = getInterstitialMethod.invoke(mBiddingHBSAS, mTokenSmart.get(biddingParameter.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting interstitial: " + e.getMessage());
				interstitialDidFail(e);
				return;
			}

			if (mInterstitialSmart != null) {
				try {
					// Create listener object
					Object listener = new Object() {
						public void onInterstitialAdLoaded(Object adInfo) {
							DebugLog.d(TAG,"Interstitial Did Load From Smart");
							if(adResponse != null) {
									adResponse.callAdImpressionUrl();
							}
							interstitialDidLoad();
						}

						public void onInterstitialAdFailedToLoad(Exception exception) {
							DebugLog.d(TAG,"Interstitial Did Fail From Smart");
							interstitialDidFail(new Exception(exception));
						}

						// Shown is reported only when the display came through
						// displayInterstitial, which sets mWithOutCover; the Smart price and
						// currency are emptied at that point.
						public void onInterstitialAdShown() {
							if (mWithOutCover) {
								mSASC = "";
								mSASP = "";
								interstitialDidShown();
							}
						}

						public void onInterstitialAdFailedToShow(Exception exception) {
							DebugLog.d(TAG,"Interstitial Did Fail To Show From Smart");
							interstitialDidFail(exception);
						}

						public void onInterstitialAdClicked() {
							onAdClicked();
						}

						public void onInterstitialAdClosed() {
							interstitialDisappear();
						}
					};

					Method setListenerMethod = mBiddingHBSAS.getClass().getMethod("setInterstitialSmartListener", Object.class, Object.class);
					setListenerMethod.invoke(mBiddingHBSAS, mInterstitialSmart, listener);
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting interstitial listener: " + e.getMessage());
					interstitialDidFail(e);
				}
			} else {
				DebugLog.d(TAG,"Interstitial Did Fail From Smart: Interstitial is null");
				interstitialDidFail(new Exception("Interstitial is null"));
			}
		} else {
			DebugLog.d(TAG,"Interstitial Did Fail From Smart");
			interstitialDidFail(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * Display order is Criteo, then Audience Network if loaded, then Smart if
	 * isInterstitialShowable says so. When no partner ad is ready, PerfAdapter displays its own. A
	 * Smart ad that is not showable returns false and keeps mWithOutCover true; a reflection error
	 * or a missing Smart object clears mWithOutCover and returns false.
	 */
	@Override
	public boolean displayInterstitial() {
		if (isInterstitialReady()) {
			mWithOutCover = true;
			if (mInterstitialFromCriteo) {
				showCriteoInter();
			} else {
				if (mInterstitialFB != null && mInterstitialFB.isAdLoaded()) {
					mInterstitialFB.show();
				} else {
					if (mInterstitialSmart != null) {
						try {
							// Check if interstitial is ready to show
							Method isShowableMethod = mBiddingHBSAS.getClass().getMethod("isInterstitialShowable", Object.class);
							boolean isShowable = (boolean) isShowableMethod.invoke(mBiddingHBSAS, mInterstitialSmart);
							
							if (isShowable) {
								Method showInterstitialMethod = mBiddingHBSAS.getClass().getMethod("showInterstitial", Object.class);
								showInterstitialMethod.invoke(mBiddingHBSAS, mInterstitialSmart);
								return true;
							} else {
								DebugLog.d(TAG, "Interstitial is not ready to show");
								return false;
							}
						} catch (Exception e) {
							DebugLog.e(TAG, "Error showing interstitial: " + e.getMessage());
							mWithOutCover = false;
							return false;
						}
					} else {
						mWithOutCover = false;
						return false;
					}
				}
			}
		} else {
			return mAdsAdapter.displayInterstitial();
		}
		return true;
	}

	@SuppressLint("PrivateApi")
	private void showCriteoInter() {
		try {
			Method showInterstitialMethod = mBiddingHBCriteo.getClass().getMethod("show");
			showInterstitialMethod.invoke(mBiddingHBCriteo);
		}catch (Exception ignored){

		}
	}

	/**
	 * Checks in the same order as displayInterstitial. The Criteo flag alone counts as ready,
	 * Audience Network must report isAdLoaded, and a Smart object only has to exist.
	 */
	@Override
	public boolean isInterstitialReady() {
		if (mInterstitialFromCriteo) {
			return mInterstitialFromCriteo;
		} else if (mInterstitialFB != null && mInterstitialFB.isAdLoaded()) {
			return true;
		} else if (mInterstitialSmart != null) {
			return true;
		} else {
			return mAdsAdapter.isInterstitialReady();
		}
	}

	@SuppressLint("PrivateApi")
	private void isAdLoadedCriteoInter() {
		try {
			Method isAdLoadedMethod = mBiddingHBCriteo.getClass().getMethod("isAdLoaded");
			isAdLoadedMethod.invoke(mBiddingHBCriteo);
		}catch (Exception ignored){

		}
	}

	/**
	 * Only Smart and Criteo are counted for infeed. They are asked Smart first, with the same
	 * error handling as the other formats.
	 */
	@Override
	public boolean createInfeed(InfeedFrame frame, Preference preference) {
		mPreference = preference;
		mType = Constants.IS_INFEED;
		mInfeedFrame = frame;
		scheduleTimer(mTimeOut);
		if (askPartners(false, false, true, true)) createInfeedBiddingHB(preference);
		return true;
	}

	private void createInfeedBiddingHB(Preference preference) {
		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG,"Smart - Create Infeed");
			try {
				Method createInfeedMethod = mBiddingHBSAS.getClass().getMethod("createInfeed", Preference.class, String.class);
				createInfeedMethod.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createInfeed: " + e.getMessage());
			}
		}
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG,"Criteo - Create Infeed");
			createInfeedCriteo();
		}
	}

	@SuppressLint("PrivateApi")
	private void createInfeedCriteo() {
		try {
			Method createInfeedMethod = mBiddingHBCriteo.getClass().getMethod("createInfeed");
			createInfeedMethod.invoke(mBiddingHBCriteo);
		}catch (Exception ignored){

		}
	}

	/**
	 * Uses mInfeedFrame, which createInfeed stored, for the PerfAdapter request.
	 */
	private void loadInfeed(Preference preference) {
		mAdsAdapter.setRequestType(AdsType.AdsTypeInfeed);
		mAdsAdapter.setInfeedListener(getInfeedListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createInfeed(mInfeedFrame, preference);
	}

	/**
	 * Forwards PerfAdapter's own infeed result. The failure path closes the debug entry with "2"
	 * through perfModeDebugNot and then calls addJsonStackHB with the same entry again.
	 */
	private InfeedListener getInfeedListener() {
		return new InfeedListener() {
			@Override
			public void infeedDidLoad(View infeedAdView, int preferredHeightDP) {
				perfModeDebugOk();
				BiddingAdapter.this.infeedDidLoad(infeedAdView, preferredHeightDP);
			}

			@Override
			public void infeedDidFail(Exception adsException) {
				perfModeDebugNot();
				addJsonStackHB(mStackHB);
				BiddingAdapter.this.infeedDidFail(adsException);
			}
		};
	}

	/**
	 * Routes by adapter name: "criteo" goes to Criteo and everything else to Smart. A response
	 * without bidding data is not forwarded.
	 */
	@Override
	public void infeedAdResponse(final RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf =true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG,"infeed Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"infeed Response From Perf To Criteo: " + adResponse);
				infeedBuildCriteo(adResponse);
			} else {
				DebugLog.d(TAG,"infeed Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"infeed Response From Perf To Smart: " + adResponse);
				infeedBuildSmart(adResponse.getBiddingResponse().getBidToken(),mFrame,adResponse);
			}
		}
	}

	/**
	 * Reuses CriteoBannerListener for infeed. The loaded view is reported with mFrame's height
	 * before the impression URL is called.
	 */
	private void infeedBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoBannerListener auxCriteoInfeedListener = new CriteoBannerListener() {
				@Override
				public void bannerCriteoDidLoad(View criteoBannerView) {
					infeedDidLoad(criteoBannerView, mFrame.getHeight());
					if(adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
				}

				@Override
				public void bannerCriteoDidFail(Exception adsException) {
					infeedDidFail(adsException);
				}

				@Override
				public void bannerCriteoDidClicked() {
					onAdClicked();
				}
			};
			try {
				Method infeedBuildCriteoMethod = mBiddingHBCriteo.getClass().getMethod("infeedBuildCriteo", Object.class, CriteoBannerListener.class);
				infeedBuildCriteoMethod.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), auxCriteoInfeedListener);
			} catch (Exception ignored) {

			}
		} else {
			infeedDidFail(new Exception("Infeed Did Fail"));
		}
	}


	/**
	 * Shares getBannerSmart and setBannerSmartListener with the banner path. The load callback
	 * calls the impression URL first, then reports a fixed height of 250. The view is attached
	 * only when the passed frame is a RelativeLayout.
	 */
	private void infeedBuildSmart(String biddingParameter, Object frameObject, final RequestAdResponse adResponse) {
		if (mBiddingHBSAS != null && mTokenSmart.get(biddingParameter.trim()) != null) {
			try {
				// Get banner view from BiddingHBSAS
				Method getBannerMethod = mBiddingHBSAS.getClass().getMethod("getBannerSmart", Object.class);
				mSmartInfeedView = (View) getBannerMethod.invoke(mBiddingHBSAS, mTokenSmart.get(biddingParameter.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting infeed view: " + e.getMessage());
				infeedDidFail(e);
				return;
			}
			if (mSmartInfeedView != null) {
				// Create listener object
				Object listener = new Object() {
					public void onBannerAdLoaded(Object adInfo) {
						DebugLog.d(TAG,"Infeed Did Load From Smart");
						if(adResponse != null) {
							adResponse.callAdImpressionUrl();
						}
						int preferredHeightDP = 250;
						infeedDidLoad(mSmartInfeedView, preferredHeightDP);
					}

					public void onBannerAdFailedToLoad(Exception exception) {
						DebugLog.d(TAG,"Infeed Did Fail From Smart");
						infeedDidFail(new Exception(exception));
					}

					public void onBannerAdClicked() {
						DebugLog.d(TAG,"Infeed Did Click From Smart");
						onAdClicked();
					}
				};

				try {
					Method setListenerMethod = mBiddingHBSAS.getClass().getMethod("setBannerSmartListener", View.class, Object.class);
					setListenerMethod.invoke(mBiddingHBSAS, mSmartInfeedView, listener);
					if (frameObject instanceof RelativeLayout && mSmartInfeedView instanceof View) {
						((RelativeLayout)frameObject).addView(mSmartInfeedView, new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting infeed listener: " + e.getMessage());
					infeedDidFail(e);
				}
			} else {
				DebugLog.d(TAG,"Infeed Did Fail From Smart: Infeed view is null");
				infeedDidFail(new Exception("Infeed view is null"));
			}
		} else {
			DebugLog.d(TAG,"Infeed Did Fail From Smart");
			infeedDidFail(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * Only Audience Network is counted for rewarded video. When it is not built, askPartners has
	 * already started the PerfAdapter request and true is returned; otherwise Smart is asked too
	 * if its bidder exists.
	 */
	@Override
	public boolean createRewardedVideo(Preference preference) {
		mType=Constants.IS_REWARDED;
		mPreference=preference;
		scheduleTimer(mTimeOut);
		if (!askPartners(false, true, false, false)) return true;

		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG,"Smart - Create Rewarded Video");
			try {
				Method createRewardedVideoMethod = mBiddingHBSAS.getClass().getMethod("createRewardedVideo", Preference.class, String.class);
				createRewardedVideoMethod.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createRewardedVideo: " + e.getMessage());
			}
		}
		if(mBiddingHBFacebook !=  null){
			DebugLog.d(TAG,"Facebook -  Create Rewarded Video");
			mBiddingHBFacebook.createRewardedVideo();
		}
		return true;
	}

	/**
	 * Routes PerfAdapter's own rewarded video through getRewardedVideoListener.
	 */
	private void loadRewardedVideo(Preference preference) {
		mAdsAdapter.setRequestType(AdsType.AdsTypeVideo);
		mAdsAdapter.setRewardedVideoListener(getRewardedVideoListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createRewardedVideo(preference);
	}

	/**
	 * The debug entry is closed with "2" on error and with "1" only when a reward is earned, not
	 * when the video loads.
	 */
	private RewardedVideoListener getRewardedVideoListener() {
		return new RewardedVideoListener() {

			@Override
			public void onRewardedVideoError(Exception adException) {
				perfModeDebugNot();
				BiddingAdapter.this.rewardedVideoError(adException);
			}

			@Override
			public void onRewardedVideoLoaded() {
				BiddingAdapter.this.rewardedVideoLoaded();
			}

			@Override
			public void onRewardedVideoClicked() {
				BiddingAdapter.this.rewardedVideoClicked();
			}

			@Override
			public void onRewardedVideoClosed() {
				BiddingAdapter.this.rewardedVideoClosed();
			}

			@Override
			public void onRewardedVideoAppeared() {
				BiddingAdapter.this.rewardedVideoAppeared();
			}

			@Override
			public void onUserRewardEarned(VideoReward videoReward) {
				perfModeDebugOk();
				BiddingAdapter.this.rewardedVideoEarned(videoReward);
			}
		};
	}

	/**
	 * "FBInAppBidding" goes to Audience Network; every other adapter name goes to Smart.
	 */
	@Override
	public void rewardedVideoAdResponse(final RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf =true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG,"rewardedVideo Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"rewardedVideo Response From Perf To FB: " + adResponse);
				rewardedVideoBuildFB(adResponse.getBiddingResponse().getBidPayload(),adResponse);
			} else {
				DebugLog.d(TAG,"rewardedVideo Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"rewardedVideo Response From Perf To Smart: " + adResponse);
				rewardedVideoBuildSmart(adResponse.getBiddingResponse().getBidToken(),adResponse);
			}
		}
	}

	/**
	 * The ad is kept in mRewardedVideoAdFB so that isRewardedVideoReady can test isAdLoaded and
	 * showRewardedVideo can show it.
	 */
	private void rewardedVideoBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if(mBiddingHBFacebook != null){
			mRewardedVideoAdFB = mBiddingHBFacebook.getRewardedVideoAdFB();
			if(mRewardedVideoAdFB != null){
				mRewardedVideoAdFB.loadAd(mRewardedVideoAdFB.buildLoadAdConfig().withAdListener(getRewardedAdListener(adResponse)).withBid(bidPayload).build());
			}else {
				rewardedVideoError(new Exception("Rewarded Video Did Fail"));
			}
		}else {
			rewardedVideoError(new Exception("Rewarded Video Did Fail"));
		}
	}

	/**
	 * Maps Audience Network events to this adapter's events: completion counts as reward earned,
	 * with a null reward, and the logged impression counts as appeared. The impression URL is
	 * called before the load is reported.
	 */
	private RewardedVideoAdListener getRewardedAdListener(final RequestAdResponse adResponse){
		return new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoCompleted() {
				rewardedVideoEarned(null);
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				rewardedVideoAppeared();
			}

			@Override
			public void onRewardedVideoClosed() {
				rewardedVideoClosed();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				rewardedVideoError(new Exception(adError.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (adResponse != null) {
					adResponse.callAdImpressionUrl();
				}
				rewardedVideoLoaded();

			}

			@Override
			public void onAdClicked(Ad ad) {
				rewardedVideoClicked();
			}
		};
	}

	/**
	 * Uses the same trimmed-token lookup as the Smart banner. The object returned is kept in
	 * mRewardedVideoSmart, and from then on isRewardedVideoReady reports true.
	 */
	private void rewardedVideoBuildSmart(String biddingParameter, final RequestAdResponse adResponse) {
		if (mBiddingHBSAS != null && mTokenSmart.get(biddingParameter.trim()) != null) {
			try {
				// Load rewarded video from BiddingHBSAS
				Method getRewardedVideoMethod = mBiddingHBSAS.getClass().getMethod("getRewardedVideoSmart", Object.class);
				mRewardedVideoSmart = getRewardedVideoMethod.invoke(mBiddingHBSAS, mTokenSmart.get(biddingParameter.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting rewarded video: " + e.getMessage());
				rewardedVideoError(e);
				return;
			}

			if (mRewardedVideoSmart != null) {
				// Create listener object
				Object listener = new Object() {
					public void onRewardedVideoAdLoaded(Object adInfo) {
						DebugLog.d(TAG,"Rewarded Video Did Load From Smart");
						if (adResponse != null) {
							adResponse.callAdImpressionUrl();
						}

						rewardedVideoLoaded();
					}

					public void onRewardedVideoAdFailedToLoad(Exception exception) {
						DebugLog.d(TAG,"Rewarded Video Did Fail From Smart");
						rewardedVideoError(new Exception(exception));
					}

					public void onRewardedVideoAdShown() {
						rewardedVideoAppeared();
					}

					public void onRewardedVideoAdFailedToShow(Exception exception) {
						DebugLog.d(TAG,"Rewarded Video Did Fail To Show From Smart");
						rewardedVideoError(new Exception(exception));
					}

					public void onRewardedVideoAdClicked() {
						rewardedVideoClicked();
					}

					public void onRewardedVideoAdClosed() {
						rewardedVideoClosed();
					}

					// The Smart reward object is not converted; callers get a null VideoReward, as
					// on the Audience Network path.
					public void onRewardReceived(Object sasReward) {
						rewardedVideoEarned(null);
					}
				};

				try {
					Method setListenerMethod = mBiddingHBSAS.getClass().getMethod("setRewardedVideoSmartListener", Object.class, Object.class);
					setListenerMethod.invoke(mBiddingHBSAS, mRewardedVideoSmart, listener);
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting rewarded video listener: " + e.getMessage());
					rewardedVideoError(e);
				}
			} else {
				DebugLog.d(TAG,"Rewarded Video Did Fail From Smart: Rewarded video is null");
				rewardedVideoError(new Exception("Rewarded video is null"));
			}
		} else {
			DebugLog.d(TAG,"Rewarded Video Did Fail From Smart");
			rewardedVideoError(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * A loaded Audience Network ad comes first and any existing Smart object second. Otherwise the
	 * answer comes from PerfAdapter.
	 */
	@Override
	public boolean isRewardedVideoReady() {
		if (mRewardedVideoAdFB != null && mRewardedVideoAdFB.isAdLoaded()) {
			return true;
		} else {
			if(mRewardedVideoSmart != null){
				return true;
			}
			return mAdsAdapter.isRewardedVideoReady();
		}
	}

	/**
	 * Smart takes priority over Audience Network here, the reverse of the order in
	 * isRewardedVideoReady. When nothing is ready, mWithOutCover is cleared and PerfAdapter shows
	 * its own video.
	 */
	@Override
	public boolean showRewardedVideo() {
		if (isRewardedVideoReady()) {
			mWithOutCover = true;
			if (mRewardedVideoSmart != null) {
				try {
					// Use showRewardedVideo method
					Method showRewardedVideoMethod = mBiddingHBSAS.getClass().getMethod("showRewardedVideo", Object.class);
					showRewardedVideoMethod.invoke(mBiddingHBSAS, mRewardedVideoSmart);

					// Try to get SASRewardedVideoManager using reflection
					try {
						Class<?> managerClass = Class.forName("com.smartadserver.android.library.rewarded.SASRewardedVideoManager");
						Method showMethod = managerClass.getMethod("show");
						showMethod.invoke(mRewardedVideoSmart);
					} catch (Exception e) {
						DebugLog.i(TAG, "Direct access to reward video manager failed, relying on BiddingHBSAS: " + e.getMessage());
					}
					return true;
				} catch (Exception e) {
					DebugLog.e(TAG, "Error showing rewarded video: " + e.getMessage());
					return false;
				}
			} else {
				if (mRewardedVideoAdFB != null) {
					mRewardedVideoAdFB.show();
					return true;
				}
			}
			mWithOutCover = false;
			return false;
		}
			mWithOutCover = false;
			return mAdsAdapter.showRewardedVideo();

	}

	/**
	 * Audience Network and Criteo are counted, and Smart is also asked if built. The ad choice
	 * position from the preference is stored before Audience Network is asked, and
	 * getNativeFBListener reads it back when building the NativeObject.
	 */
	@Override
	public boolean createNative(Preference preference, boolean withOutCover) {
		mType = Constants.IS_NATIVE;
		mWithOutCover = withOutCover;
		mPreference = preference;
		scheduleTimer(mTimeOut);
		if (!askPartners(false, true, false, true)) return true;
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG,"Facebook -  Create Native Ad");
			if (preference != null) {
				setAdChoicePosition(preference.getAdChoicePosition());
			}
			mBiddingHBFacebook.createNative();
		}
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG,"Criteo - Create Native Ad");
			createNativeCriteo();
		}
		if(mBiddingHBSAS !=  null){
			DebugLog.d(TAG,"Smart - Create Native Ad");
			createNativeSmart();
		}
		return true;
	}

	@SuppressLint("PrivateApi")
	private void createNativeCriteo() {
		try {
			Method createNativeMethod = mBiddingHBCriteo.getClass().getMethod("createNative");
			createNativeMethod.invoke(mBiddingHBCriteo);
		}catch (Exception ignored){

		}
	}

	/**
	 * Passes mPreference, which createNative has just set to the same preference.
	 */
	private void createNativeSmart() {
		try {
			Method getCreateNativeMethod = mBiddingHBSAS.getClass().getMethod("createNative", Preference.class, String.class);
			getCreateNativeMethod.invoke(mBiddingHBSAS, mPreference, getSchain());
		} catch (Exception e) {
			DebugLog.e(TAG, "Error calling createNative: " + e.getMessage());
		}
	}

	/**
	 * Passes the stored mWithOutCover on to PerfAdapter's native request.
	 */
	private void loadNative(Preference preference) {
		mAdsAdapter.setRequestType(AdsType.AdsTypeNative);
		mAdsAdapter.setNativeListener(getNativeListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createNative(preference, mWithOutCover);
	}

	private NativeListener getNativeListener(){
		return new NativeListener() {
			@Override
			public void nativeObjectDidLoad(NativeObject nativeAd) {
				perfModeDebugOk();
				DebugLog.d(TAG,"Native object Did Load From Perf: " + nativeAd);
				BiddingAdapter.this.nativeObjectDidLoad(nativeAd);
			}

			@Override
			public void nativeObjectDidFail(Exception adsException) {
				perfModeDebugNot();
				BiddingAdapter.this.nativeObjectDidFail(adsException);
			}
		};
	}

	/**
	 * Only Criteo and Audience Network can be rendered as native here; any other adapter name,
	 * Smart included, reports a native failure naming that adapter.
	 */
	@Override
	public void nativeAdResponse(final RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf =true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG,"nativeAd Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"nativeAd Response From Perf To Criteo: " + adResponse);
				nativeAdBuildCriteo(adResponse);
			} else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG,"nativeAd Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG,"nativeAd Response From Perf To FB: " + adResponse);
				nativeBuildFB(adResponse.getBiddingResponse().getBidPayload(),adResponse);
			} else {
				DebugLog.d(TAG,"nativeAd Response From Perf with unknown adapter - End Task In " + (System.currentTimeMillis() - mStartTime));
				nativeObjectDidFail(new Exception("Unknown adapter: " + adResponse.getBiddingResponse().getAdapter()));
			}
		}
	}
	/**
	 * Same token lookup as the other Criteo formats. The impression URL is called before the
	 * NativeObject is reported.
	 */
	private void nativeAdBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoNativeAdListener auxCriteoNativeAdListener = new CriteoNativeAdListener() {
				@Override
				public void nativeCriteoDidLoad(NativeObject nativeObject) {
					if(adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(nativeObject);
				}

				@Override
				public void nativeCriteoDidFail(Exception adsException) {
					nativeObjectDidFail(adsException);
				}
			};
			try {
				Method nativeAdBuildCriteoMethod = mBiddingHBCriteo.getClass().getMethod("nativeAdBuildCriteo", Object.class, CriteoNativeAdListener.class);
				nativeAdBuildCriteoMethod.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), auxCriteoNativeAdListener);
			} catch (Exception ignored) {

			}
		} else {
			nativeObjectDidFail(new Exception("Native Did Fail"));
		}
	}

	/**
	 * mWithOutCover picks the Audience Network native banner when true and the full native ad when
	 * false. Whichever is chosen is passed to getNativeFBListener, and the other slot is null.
	 */
	private void nativeBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if(mBiddingHBFacebook != null){
			if(mWithOutCover) {
				NativeBannerAd nativeBannerAdFB = mBiddingHBFacebook.getNativeBannerAdFB();
				if (nativeBannerAdFB != null) {
					nativeBannerAdFB.loadAd(nativeBannerAdFB.buildLoadAdConfig()
							.withAdListener(getNativeFBListener(nativeBannerAdFB,null,adResponse))
							.withBid(bidPayload).build());
				}else {
					DebugLog.d(TAG,"Native Did Fail From FB");
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			}else {
				NativeAd nativeAdFB = mBiddingHBFacebook.getNativeAdFB();
				if (nativeAdFB != null) {
					nativeAdFB.loadAd(nativeAdFB.buildLoadAdConfig()
							.withAdListener(getNativeFBListener(null,nativeAdFB, adResponse))
							.withBid(bidPayload).build());
				}else {
					DebugLog.d(TAG,"Native Did Fail From FB");
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			}
		}else {
			DebugLog.d(TAG,"Native Did Fail From FB");
			nativeObjectDidFail(new Exception("Native Did Fail"));
		}
	}

	/**
	 * Exactly one of the two ads is non-null, so onAdLoaded picks the matching builder. A null
	 * context also ends in failure. Media download and impression logging are ignored.
	 */
	private NativeAdListener getNativeFBListener (final NativeBannerAd nativeBannerAdFB, final NativeAd nativeAdFB, final RequestAdResponse adResponse) {
		return new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				nativeObjectDidFail(new Exception(adError.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				NativeObject nativeObject;
				if(nativeBannerAdFB != null && mContext != null){
					nativeObject = mBiddingHBFacebook.buildNativeBannerObject(nativeBannerAdFB,getAdChoicePosition());
					if(adResponse != null) {

						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(nativeObject);
				}else if (nativeAdFB != null && mContext != null){
					nativeObject = mBiddingHBFacebook.buildNativeObject(nativeAdFB,getAdChoicePosition());
					if(adResponse != null) {

						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(nativeObject);
				}else {
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				BiddingAdapter.this.onAdClicked();
			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
	}

	/**
	 * A Facebook bid: the bidder token, placement id and property id are kept for the keywords.
	 */
	@Override
	public void loadAudienceNetwork(String biddingToken,String tokenKey,StackHB stack,String placementId,String propertyId) {
		DebugLog.d(TAG,"Facebook Response OK");
		mResponseFacebook = true;
		mBuyeruId = biddingToken;
		mFacebookId = placementId;
		mPropertyId = propertyId;
		addJsonStackHB(stack);
		// Every partner answer, won or failed, ends in callPerfApi, so the last answer to arrive
		// starts the request.
		callPerfApi(tokenKey);
	}
	

	/**
	 * The key stored here, uniqueRequestId_adUnitId (r1 and u1 give r1_u1), is also sent as a
	 * keyword. It must equal the bid token that PerfAdapter returns for the Criteo build methods
	 * to find the response.
	 */
	public void loadCriteo(String tokenKey, String crtDisplayUrl, StackHB stack, String adUnitIdCriteo, String crtPrice, String uniqueRequestId, Object crtTokenResponse) {
		DebugLog.d(TAG,"Criteo Response OK");
		mResponseCriteo = true;
		mCriteoPrice = crtPrice;
		mCriteoDisplayUrl = crtDisplayUrl;
		mCriteoTokenPerf = uniqueRequestId + "_" + adUnitIdCriteo;
		mTokenCriteo.put(mCriteoTokenPerf, crtTokenResponse);
		addJsonStackHB(stack);
		callPerfApi(tokenKey);
	}

	/**
	 * A null response still counts as an answer, but then no token is stored and no price is read.
	 * Price and currency are read reflectively. The price is unboxed as double, so a different
	 * return type lands in the catch block, which empties both values.
	 */
	public void loadSmart(Object sasTokenResponse, String token, StackHB stack){
		DebugLog.d(TAG,"Smart Response OK");
		mResponseSmart = true;

		if (sasTokenResponse != null) {
			mTokenSmart.put(token.trim(),sasTokenResponse);
			try {
				Method getBidPriceMethod = mBiddingHBSAS.getClass().getMethod("getBiddingAdPrice", Object.class);
				double price = (double) getBidPriceMethod.invoke(mBiddingHBSAS, sasTokenResponse);
				mSASP = String.valueOf(price);

				Method getBidCurrencyMethod = mBiddingHBSAS.getClass().getMethod("getBiddingAdCurrency", Object.class);
				String currency = (String) getBidCurrencyMethod.invoke(mBiddingHBSAS, sasTokenResponse);
				mSASC = currency;
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting SmartAdServer bidding price: " + e.getMessage());
				mSASP = "";
				mSASC = "";
			}
		}
		addJsonStackHB(stack);
		callPerfApi(token);
	}

	/**
	 * Only the Amazon response object is kept; callPerfApi reads its custom parameters into the
	 * keyword map.
	 */
	@Override
	public void loadAmazon(DTBAdResponse amaAdResponse, String tokenKey, StackHB stack) {
		DebugLog.d(TAG,"Amazon Response OK");
		mResponseAmazon = true;
		mDTBAdResponse = amaAdResponse;
		addJsonStackHB(stack);
		callPerfApi(tokenKey);
	}

	/**
	 * A failure still marks Audience Network as answered, so the request can go ahead without its
	 * bid data.
	 */
	@Override
	public void failAudienceNetwork(String tokenKey, StackHB stack) {
		DebugLog.d(TAG,"Facebook NO Response ");
		mResponseFacebook = true;
		addJsonStackHB(stack);
		callPerfApi(tokenKey);
	}
	/**
	 * Marks Smart as answered; no token is stored, so a later Smart win for this request fails its
	 * lookup.
	 */
	public void failSmart(String tokenKey, StackHB stack){
		DebugLog.d(TAG,"Smart NO Response ");
		mResponseSmart = true;
		addJsonStackHB(stack);
		callPerfApi(tokenKey);
	}

	/**
	 * Unlike the other failure callbacks, this keeps the display URL and price it receives, and
	 * both still go into the keywords.
	 */
	public void failCriteo(String tokenKey, String crtDisplayUrl, String crtPrice, StackHB stack) {
		DebugLog.d(TAG,"Criteo NO Response ");
		addJsonStackHB(stack);
		mResponseCriteo = true;
		mCriteoDisplayUrl = crtDisplayUrl;
		mCriteoPrice = crtPrice;
		callPerfApi(tokenKey);
	}

	/**
	 * Marks Amazon as answered and leaves mDTBAdResponse as it was, so callPerfApi builds keywords
	 * from whatever response it already holds.
	 */
	@Override
	public void failAmazon(com.amazon.device.ads.AdError adError, String tokenKey, StackHB stack) {
		addJsonStackHB(stack);
		DebugLog.d(TAG,"Amazon NO Response ");
		mResponseAmazon = true;
		callPerfApi(tokenKey);
	}

	/**
	 * Appends the entry's JSON to the shared static array, and only in debug mode. A null entry or
	 * a null array is skipped.
	 */
	private void addJsonStackHB(StackHB stackHB) {
		if(stackHB != null) {
			if(mJsonStackHB != null) {
				if (mIsModeDebug) {
					mJsonStackHB.put(stackHB.getJson());
				}
			}
		}
	}

	/**
	 * Counts the partners that answer for this format (Amazon: banner and interstitial; Audience
	 * Network: not infeed; Smart: banner, interstitial and infeed) before any is asked, since some
	 * answer at once.
	 * With none asked, the own ad server is called straight away.
	 */
	private boolean askPartners(boolean amazon, boolean facebook, boolean smart, boolean criteo) {
		// The count is rebuilt from the flags and the non-null bidders, so neither the
		// constructor's count nor an earlier request's count carries over.
		mRunPartnersBidders = 0;
		if (amazon && mBiddingHBAmazonAPS != null) mRunPartnersBidders++;
		if (facebook && mBiddingHBFacebook != null) mRunPartnersBidders++;
		if (smart && mBiddingHBSAS != null) mRunPartnersBidders++;
		if (criteo && mBiddingHBCriteo != null) mRunPartnersBidders++;
		if (mRunPartnersBidders == 0) {
			callPerfApi(mTokenKey);
			return false;
		}
		return true;
	}

	/**
	 * The request starts only when the helper's count equals mRunPartnersBidders exactly. With two
	 * partners counted, a result of 1 waits and a result of 2 starts loadAds. The Amazon custom
	 * parameters, or null without an Amazon response, are merged with the other partners' bid data
	 * into a single keyword string.
	 */
	private void callPerfApi(String tokenKey) {
		int resultSize = BiddingHelper.getResponsePartnersBidders(mBiddingHBCriteo, mBiddingHBSAS, mBiddingHBAmazonAPS, mBiddingHBFacebook,
				mResponseCriteo, mResponseSmart, mResponseAmazon, mResponseFacebook);
		if (resultSize == mRunPartnersBidders) {
			Map<String, List<String>> keywords = null;
			if(mDTBAdResponse != null) {
				keywords = mDTBAdResponse.getDefaultDisplayAdsRequestCustomParams();
			}
			String newKeyWord = SDKUtils.getKeywords(keywords, mSASP, mSASC, mCriteoPrice, mCriteoTokenPerf,tokenKey,mCriteoDisplayUrl,mBuyeruId,mFacebookId,mPropertyId);
			loadAds(newKeyWord);
		}
	}

	/**
	 * A missing preference is replaced by a default one before preferenceCopy combines it with the
	 * context and the keywords for the PerfAdapter request.
	 */
	private void loadAds(String newKeyWord) {
		if (mPreference == null) {
			mPreference = new Preference();
		}
		Preference pts = BiddingHelper.preferenceCopy(mPreference,mContext,newKeyWord);
		DebugLog.d(TAG,"Preference Ready");
		loadAdsWithType(pts);
	}

	/**
	 * The start time and the debug entry are set before dispatch, so the elapsed times in the logs
	 * and the debug entry both cover the PerfAdapter request.
	 */
	private void loadAdsWithType(Preference pts) {
		mStartTime  = System.currentTimeMillis();
		loadPerfDebug();
		// Any other mType, including the initial 0, loads an interstitial.
		switch (mType) {
			case Constants.IS_BANNER:
				loadBanner(pts);
				break;
			case Constants.IS_INTERSTITIAL:
				loadInterstitial(pts);
				break;
			case Constants.IS_INFEED:
				loadInfeed(pts);
				break;
			case Constants.IS_REWARDED:
				loadRewardedVideo(pts);
				break;
			case Constants.IS_NATIVE:
				loadNative(pts);
				break;
			default:
				loadInterstitial(pts);
				break;
		}
	}

	/**
	 * Synchronized on this instance. The Smart, Criteo and Audience Network bidders are null
	 * afterwards, so later create calls do not count them; the Amazon bidder is left as it is.
	 */
	@Override
	public void releaseMemory() {
		synchronized (this) {
			 releaseMemorySmart();
			 releaseMemoryCriteo();
			 releaseMemoryFacebook();
			super.releaseMemory();
		}
	}

	/**
	 * The Smart interstitial is released through the bidder, while the rewarded video object is
	 * only dropped. The bidder reference is cleared in every case.
	 */
	private void releaseMemorySmart() {
		// Release memory for Smart interstitial
		if (mInterstitialSmart != null) {
			try {
				Method releaseInterstitialMemory = mBiddingHBSAS.getClass().getMethod("releaseInterstitialMemory", Object.class);
				releaseInterstitialMemory.invoke(mBiddingHBSAS, mInterstitialSmart);
			} catch (Exception e) {
				DebugLog.e(TAG, "Error releasing interstitial memory: " + e.getMessage());
			}
			mInterstitialSmart = null;
		}

		// Release memory for Smart rewarded video
		if (mRewardedVideoSmart != null) {
			mRewardedVideoSmart = null;
		}

		mBiddingHBSAS = null;
	}


	/**
	 * The Audience Network bidder releases its own resources before the reference is cleared.
	 */
	private void releaseMemoryFacebook() {
		if (mBiddingHBFacebook != null) {
			mBiddingHBFacebook.releaseMemory();
			mBiddingHBFacebook = null;
		}
	}

	/**
	 * Release errors are swallowed, and the reference is cleared either way.
	 */
	@SuppressLint("PrivateApi")
	private void releaseMemoryCriteo() {
		if (mBiddingHBCriteo != null) {
			try {
				Method releaseMethod = mBiddingHBCriteo.getClass().getMethod("releaseMemory");
				releaseMethod.invoke(mBiddingHBCriteo);
			}catch (Exception ignored) {

			}
			mBiddingHBCriteo = null;
		}
	}


	/**
	 * Passes the flag on to the Amazon and Smart bidders only; Criteo and Audience Network keep
	 * the debug flag they were built with.
	 */
	@Override
	protected void setDebugMode(boolean isDebugMode) {
		super.setDebugMode(isDebugMode);
		if(mBiddingHBAmazonAPS != null) {
			mBiddingHBAmazonAPS.enableLogging(isDebugMode);
		}

		// Enable or disable Smart SDK logging
		if (mBiddingHBSAS != null) {
			try {
				Method enableLoggingMethod = mBiddingHBSAS.getClass().getMethod("enableLogging", boolean.class);
				enableLoggingMethod.invoke(mBiddingHBSAS, isDebugMode);
			} catch (Exception e) {
				DebugLog.e(TAG, "Error enabling logging: " + e.getMessage());
			}
		}
	}

	/**
	 * Its return value is passed as the second argument to every Smart create call.
	 */
	public String getSchain(){
		return "";
	}
}
