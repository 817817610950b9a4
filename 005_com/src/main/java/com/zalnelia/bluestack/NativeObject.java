package com.zalnelia.bluestack;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.bluestack.listener.NativeAdViewProvider;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.nativead.NativeAdTracker;
import com.zalnelia.bluestack.sdk.appsfire.util.AppsfireHelper;
import com.zalnelia.bluestack.util.DisplayType;
import com.zalnelia.bluestack.util.PriceType;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.views.NativeContainer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

/**
 * It is used to hold the assets and response of NativeAd.
 */
public class NativeObject {

    /**
     * Sentinel meaning "no url supplied". The icon and cover urls start with it, and displayCover
     * and displayIcon compare against it before loading.
     */
    private static final String NO_URL_FOUND = "http://";
    private final NativeAdViewProvider mNativeAdViewProvider;
    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    /**
     * Stays -1.0 until setStarRating is called.
     */
    private double mStarRating = -1.0d;
    private PriceType mPriceType = PriceType.PriceTypeUnknown;
    private DisplayType mDisplayType = DisplayType.DisplayTypeUnknown;
    private String mPriceText = "";
    /**
     * When true, getBadge(Context, String) builds a text badge from non-blank text instead of
     * returning mBadge.
     */
    private boolean mUseDefaultBadge = true;
    private Bitmap mBadge;
    private String mAdIconUrl = NO_URL_FOUND;
    private String mAdCoverImageUrl = NO_URL_FOUND;
    private NativeObjectListener mNativeObjectListener;
    /**
     * Set by displayCover and nulled by destroy(). The Glide callback null-checks it because
     * destroy() can run before the image arrives.
     */
    private ImageView mCoverImage;
    private Context mContext;

    /**
     * @param context                context of the calling class
     * @param nativeObjectListener   listener that handles view registration and tracking
     * @param nativeAdViewProvider   provider of the media view, may be null
     */
    public NativeObject(Context context,
                        NativeObjectListener nativeObjectListener,
                        @Nullable NativeAdViewProvider nativeAdViewProvider) {
        mContext = context;
        mNativeObjectListener = nativeObjectListener;
        mNativeAdViewProvider = nativeAdViewProvider;
    }

    /**
     * Loads the ad cover image from its url into the cover image view.
     */
    private void loadCoverImageUrl() {
        // The load is asynchronous. onResourceReady reads mCoverImage when the image arrives, so
        // if displayCover runs again first, the earlier load is drawn into the newer view.
        try {
            Glide.with(mContext).load(mAdCoverImageUrl).into(new CustomTarget<Drawable>() {
                // Left empty, so a cleared load leaves whatever drawable the view already shows.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    if (mCoverImage != null) {
                        // CENTER_CROP is the cover default. displayCoverDrawable may switch
                        // portrait images to CENTER_INSIDE, so this must be set before that call.
                        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        try {
                            // The cast throws ClassCastException for any other drawable type. The
                            // fallback then tries GifDrawable, and any other type is shown
                            // unchanged.
                            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                            displayCoverDrawable(bitmapDrawable, drawable);
                        } catch (Exception e) {
                            try {
                                GifDrawable gifDrawable = (GifDrawable)drawable;
                                displayCoverDrawable(gifDrawable, drawable);
                            } catch (Exception e1) {
                                mCoverImage.setImageDrawable(drawable);
                            }
                        }
                    }
                }
            });
        } catch (Exception exception) {
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Portrait bitmaps (height > width, e.g. 600x800) use CENTER_INSIDE so they are not cropped. A
     * drawable without a bitmap is shown unchanged.
     */
    private void displayCoverDrawable(BitmapDrawable bitmapDrawable, Drawable drawable) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(bitmapDrawable);
        } else {
            mCoverImage.setImageDrawable(drawable);
        }
    }

    /**
     * Same portrait rule as the bitmap variant, measured on intrinsic size.
     */
    private void displayCoverDrawable(GifDrawable gifDrawable, Drawable drawable) {
        if (gifDrawable != null) {
            if (gifDrawable.getIntrinsicHeight() > gifDrawable.getIntrinsicWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(gifDrawable);
        } else {
            mCoverImage.setImageDrawable(drawable);
        }
    }

    /**
     * The width check runs last, so it wins: a 200x300 bitmap ends as CENTER_CROP, 100x300 as
     * CENTER_INSIDE, and 100x80 keeps the view's current scale type. A missing bitmap leaves the
     * icon untouched.
     */
    private void displayIconDrawable(BitmapDrawable bitmapDrawable, ImageView adIcon) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {
                adIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (bitmapDrawable.getBitmap().getWidth() > 130) {
                adIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            adIcon.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Same rules as the bitmap variant, using intrinsic size; 130 is compared with intrinsic
     * width.
     */
    private void displayIconDrawable(GifDrawable gifDrawable, ImageView adIcon) {
        if (gifDrawable != null) {
            if (gifDrawable.getIntrinsicHeight() > gifDrawable.getIntrinsicWidth()) {
                adIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (gifDrawable.getIntrinsicWidth() > 130) {
                adIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            adIcon.setImageDrawable(gifDrawable);
        }
    }

    /**
     * Creates a TextView showing the default ad badge
     *
     * @param context context of the calling class.
     * @return the badge view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static TextView getBadge(Context context) {

        // Four spaces on each side pad the label inside the gray rounded background.
        TextView textView = new TextView(context);
        textView.setText("    " + "Ad" + "    ");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        // setTextSize(float) takes sp, so this is 20sp text.
        textView.setTextSize(20);

        GradientDrawable drawShape = new GradientDrawable();
        drawShape.setColor(Color.GRAY);
        // The radius is given in dp and converted, so corners look the same across densities. The
        // 2 px stroke is transparent.
        drawShape.setCornerRadius(SDKUtils.convertDpToPixel(10f, context));
        drawShape.setStroke(2, Color.TRANSPARENT);

        // View.setBackground needs API 16, hence the TargetApi annotation.
        textView.setBackground(drawShape);
        return textView;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setSocialContext(String mSocialContext) {
        this.mSocialContext = mSocialContext;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public void setCallToAction(String mCallToAction) {
        this.mCallToAction = mCallToAction;
    }

    public void setStarRating(double mStarRating) {
        this.mStarRating = mStarRating;
    }

    public void setPriceType(PriceType mPriceType) {
        this.mPriceType = mPriceType;
    }

    public void setDisplayType(DisplayType mDisplayType) {
        this.mDisplayType = mDisplayType;
    }

    public void setPriceText(String mPriceText) {
        this.mPriceText = mPriceText;
    }

    public void setUseDefaultBadge(boolean mUseDefaultBadge) {
        this.mUseDefaultBadge = mUseDefaultBadge;
    }

    public void setBadge(Bitmap mBadge) {
        this.mBadge = mBadge;
    }

    public void setAdCoverImageUrl(String mAdCoverImageUrl) {
        this.mAdCoverImageUrl = mAdCoverImageUrl;
    }

    public void setAdIconUrl(String mAdIconUrl) {
        this.mAdIconUrl = mAdIconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    public String getBody() {
        return mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public double getStarRating() {
        return mStarRating;
    }

    public PriceType getPriceType() {
        return mPriceType;
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    /**
     * Returns a default badge built from the given text when default badges are enabled and the
     * text is not blank; otherwise returns the badge set through setBadge().
     *
     * @return the ad badge
     */
    public Bitmap getBadge(Context context, String text) {

        // A badge view cannot be built without a context, so the stored bitmap is returned, which
        // may be null.
        if (context == null) {
            return getBadge();
        }
        // Blank text, e.g. "  ", or a disabled default badge falls back to mBadge.
        if (text == null || text.trim().isEmpty() || !mUseDefaultBadge) {
            return getBadge();
        } else {
            return SDKUtils.getBitmapFromView(getBadge(text, context));
        }
    }

    @Deprecated
    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    @Deprecated
    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    /**
     * pass the required container to display the ad cover image
     *
     * @param viewGroup parent containing where actual image will be displayed
     */
    public void displayCover(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        // Clears earlier children so repeated calls do not stack covers. The new ImageView becomes
        // the target of the load that follows.
        viewGroup.removeAllViews();
        mCoverImage = new ImageView(mContext);
        mCoverImage.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.addView(mCoverImage);
        viewGroup.requestLayout();

        // A null, empty or sentinel url leaves a transparent cover and starts no load.
        if (mAdCoverImageUrl != null && !mAdCoverImageUrl.isEmpty() && !mAdCoverImageUrl.equals(NO_URL_FOUND)) {
            loadCoverImageUrl();
        } else {
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Clears the icon image.
     *
     * @param adIcon ImageView where we need to set icon
     */
    public void displayIconEmpty(ImageView adIcon) {
        if (adIcon == null) {
            return;
        }
        adIcon.setImageResource(android.R.color.transparent);
    }

    /**
     * Use this to show Ad icon to the user.
     *
     * @param adIcon     ImageView where we need to set icon
     * @param adIconUrl1 url from which the icon is fetched
     */
    public void displayIcon(final ImageView adIcon, String adIconUrl1) {
        if (adIconUrl1 == null || adIconUrl1.isEmpty() || adIconUrl1.equals(NO_URL_FOUND)) {
            adIcon.setImageResource(android.R.color.transparent);
            return;
        }

        // Without a context no load is started.
        if (mContext != null) {
            try {
                Glide.with(mContext).load(adIconUrl1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // Same type dispatch as the cover. adIcon is captured as final for use
                        // inside the callback.
                        try {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                            displayIconDrawable(bitmapDrawable, adIcon);
                        } catch (Exception e) {
                            try {
                                GifDrawable gifDrawable = (GifDrawable)drawable;
                                displayIconDrawable(gifDrawable, adIcon);
                            } catch (Exception e1) {
                                adIcon.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            } catch (Exception exception) {
                adIcon.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Use this to show AdChoice if url provided otherwise not.
     *
     * @param adChoice     ImageView where we need to set ad choice
     * @param adChoiceUrl1 actual url to fetch ad choice
     */
    public void displayAdChoice(ImageView adChoice, String adChoiceUrl1) {
        if (adChoice == null) {
            return;
        }
        if (adChoiceUrl1 == null || adChoiceUrl1.isEmpty()) {
            // Resource id 0 clears the image.
            adChoice.setImageResource(0); //don't show anything
        } else {
            try {
                // Loads straight into the view, with none of the scale-type rules used for icon
                // and cover.
                Glide.with(mContext).load(adChoiceUrl1).into(adChoice);
            } catch (Exception exception) {
                adChoice.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Existing children are kept; each call adds another full-size layout holding a new video
     * view.
     */
    public void displayVideo(ViewGroup viewGroup, String videoUrl) {
        RelativeLayout mediaLayout = new RelativeLayout(mContext);
        mediaLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View videoView =
                AppsfireHelper.createVideoView(mContext, videoUrl, 0, null);
        mediaLayout.addView(videoView);
        viewGroup.addView(mediaLayout);
        viewGroup.requestLayout();
    }

    /**
     * register a view where ad should be shown.
     */
    public void registerViewForInteraction(NativeContainer containerView, ViewGroup otherInfoViews,
                                           ImageView iconImage, View clickableView) {

        // Registration happens only with a non-null clickableView and a listener. The other views
        // are passed through as given.
        if (clickableView != null && mNativeObjectListener != null) {
            mNativeObjectListener.registerViewForInteraction(containerView, otherInfoViews,
                    iconImage, clickableView);
        }
    }

    /**
     * Call when we dont need any ad anymore.
     */
    public void destroy() {
        // Only drops the cover view reference, so a pending cover load finds null and draws
        // nothing. The listener and context are kept.
        mCoverImage = null;
    }

    /**
     * To generate native ad badge programmatically
     *
     * @param adLabe: custom ad label text.
     * @param context: context of the calling class
     * @return the badge view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public TextView getBadge(String adLabe, Context context) {

        TextView textView = new TextView(context);
        // Same styling as the static badge. A null label renders the text "null".
        textView.setText("    " + adLabe + "    ");
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);

        GradientDrawable drawShape = new GradientDrawable();
        drawShape.setColor(Color.GRAY);
        drawShape.setCornerRadius(SDKUtils.convertDpToPixel(10f, context));
        drawShape.setStroke(2, Color.TRANSPARENT);

        textView.setBackground(drawShape);
        return textView;
    }

    /**
     * User can manually call this method to report impression for the native ad. The method asks
     * the adapter to report the impression for the ad.
     *
     * @param values Additional information required by the adapters to track impression
     *               for the native ad.
     */
    @Deprecated
    public void recordImpression(@NonNull Bundle values) {
        // Tracking reaches only listeners that implement NativeAdTracker; for any other listener
        // the call does nothing.
        if (mNativeObjectListener != null
                && mNativeObjectListener instanceof NativeAdTracker) {
            ((NativeAdTracker) mNativeObjectListener).recordImpression(values);
        }
    }

    /**
     * User can manually call this method to report impression for the native ad. The method asks
     * the adapter to report the impression for the ad.
     *
     * @param map Additional information required by the adapters to track impression
     *               for the native ad.
     */
    public void recordImpression(@NonNull Map<String, Object> map) {
        // Ignored unless the listener implements NativeAdTracker.
        if (mNativeObjectListener != null
                && mNativeObjectListener instanceof NativeAdTracker) {
            ((NativeAdTracker) mNativeObjectListener).recordImpression(map);
        }
    }

    /**
     * User can manually call this method to report click for the native ad. The method asks
     * the adapter to report the click for the ad. This method should be used when it is
     * necessary to pass additional parameters to adapters.
     *
     * @param values Additional information required by the adapters to track click
     *               for the native ad.
     */
    public void performClick(@NonNull Bundle values) {
        // Ignored unless the listener implements NativeAdTracker.
        if (mNativeObjectListener != null
                && mNativeObjectListener instanceof NativeAdTracker) {
            ((NativeAdTracker) mNativeObjectListener).performClick(values);
        }
    }

    /**
     * Setter for {@link NativeAdImpressionListener}. NativeAdImpressionListener allows
     * user to be notified when native ad impression is reported internally.
     *
     * @param listener Instance of {@link NativeAdImpressionListener}
     */
    public void setNativeAdImpressionListener(NativeAdImpressionListener listener) {
        // Not stored when the listener is not a NativeAdTracker, so it will never be called.
        if (mNativeObjectListener != null
                && mNativeObjectListener instanceof NativeAdTracker) {
            ((NativeAdTracker) mNativeObjectListener).setNativeAdImpressionListener(listener);
        }
    }

    @Nullable
    public View getMediaView() {
        // Null when no provider was given to the constructor.
        if (mNativeAdViewProvider == null) {
            return null;
        } else {
            return mNativeAdViewProvider.mediaView();
        }
    }
}
