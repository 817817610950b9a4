package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnelia.bluestack.global.Constants;

import java.io.File;

/**
 * AdPreferences is SDK internal class to handle the storage of Ids, colors and image uri's that
 * belong to a particular placement.
 */

public class AdPreferences {

    /**
     * The seen-ad lists, thumbnail colors and the file list all share this one preferences file.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    /**
     * This literal is also the lock for every read-modify-write below. As an interned string, it
     * is one monitor shared by all instances in the process.
     */
    private static final String FILE_NAME_FLAG = "mng_adseerver_sdk_file";
    private static final String AD_BANNER_ID_FLAG = "banner_ad_id";
    private static final String AD_THUMBNAIL_ID_FLAG = "thumbnail_ad_id";
    private static final String AD_INTERSTITIAL_ID_FLAG = "interstitial_ad_id";
    private static final String AD_REWARDED_VIDEO_ID_FLAG = "rewarded_video_ad_id";
    private static final String AD_NATIVE_ID_FLAG = "native_ad_id";
    private static final String AD_APP_OPEN_ID_FLAG = "app_open_ad_id";
    /**
     * Separates entries in the AFIMG value. AF_IMG_URI_SEPARATOR separates a name from its uri
     * inside an entry. Both are passed to split as regexes and contain no metacharacters.
     */
    private static final String AF_IMG_SEPARATOR = "AF_SPARATOR_IMAGE_CODE";
    private static final String AF_IMG_URI_SEPARATOR = "AF_SPARATOR_IMAGE_URI_CODE";
    private static final String AF_IMG_kEY = "AFIMG";
    private static final String AF_VIDEO_PREFIX = "AF_VIDEOS_PREF";
    private static final String AF_BLURRED_PREFIX = "AF_BLURED_IMAGE";

    public static final String TAG = "AdPreferences";
    private static final int MAX_BITMAPS = 20;

    /**
     * AdPreferences constructor initialises class variables
     *
     * @param pContext  the context.
     */
    public AdPreferences(Context pContext) {
        mSharedPreferences = pContext.getSharedPreferences(FILE_NAME_FLAG,Context.MODE_PRIVATE);
        mContext = pContext;
    }
    /**
     * takes in the adId value and adds it to the end of an already existing pref with ; separator,
     * dropping an earlier entry for the same id and entries older than 30 days.
     *
     * @param adId              the Ad id.
     * @param adNetworkFlag     the preference key, e.g. 'banner_ad_id', 'thumbnail_ad_id' or 'interstitial_ad_id'.
     */
    private void addSeenAd(int adId, String adNetworkFlag) {
        // Without the lock, two callers could read the same list, and the later apply would drop
        // the other's entry.
        synchronized (FILE_NAME_FLAG) {
            String previousAdIDs = mSharedPreferences.getString(adNetworkFlag, "");
            // The stored form is "seenad[id]=seconds;" repeated, oldest first. An empty value
            // splits to one empty entry, which the length check skips.
            String[] adSets = previousAdIDs.split(";");
            long current = System.currentTimeMillis() / 1000L;

            for(String entry: adSets) {
                String[] keyValuePair = entry.split("=");

                if (keyValuePair.length != 2) {
                    continue;
                }

                String key = keyValuePair[0];
                String value = keyValuePair[1];

                //Empty check
                if(key == null || value == null || key.equals("") || value.equals("")) {
                    continue;
                }

                // Strips the 7-character "seenad[" prefix and the closing bracket, so "seenad[42]"
                // gives 42. A key of any other shape makes this throw.
                int toRemoveAdId = Integer.parseInt(key.substring(7, key.length() - 1));

                if(toRemoveAdId == adId) {
                    // The entry is removed together with its trailing ';' so the list stays well
                    // formed. The same id is appended again at the end with a fresh time.
                    previousAdIDs = previousAdIDs.replace(entry + ";", "");
                    continue;
                }

                long storedInPrefs = Long.parseLong(value);
                // 30 days is 2592000 seconds. Because of abs, a timestamp up to 30 days ahead of
                // the clock is also kept.
                if(Math.abs(current - storedInPrefs) <= Constants.MAX_SAVE_AD_ID) {
                    // 24 hours x 30 days (in seconds)
                    continue;
                }

                previousAdIDs = previousAdIDs.replace(entry + ";", "");
            }

            long currentTimeInSeconds = System.currentTimeMillis() / 1000L;
            String pairToAdd = "seenad[" + adId + "]" + "="  + currentTimeInSeconds;

            SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
            // apply writes to disk asynchronously but updates the in-memory value at once, so the
            // next locked read sees this entry.
            sharedPreferencesEditor.putString(adNetworkFlag, previousAdIDs.concat(pairToAdd + ";"));
            sharedPreferencesEditor.apply();
        }
    }

    /**
     * deletes a blurred file ("blured_" prefix) from the app's files directory.
     *
     * @param fileURI        the full uri.
     * @param context        the context.
     *
     * @return true if the file existed and was deleted, false otherwise.
     */
    private boolean cleanBlurredCacheIssue(String fileURI, Context context) {
        // Only bare names with this prefix are resolved against getFilesDir(). Any other uri,
        // including an absolute path, returns false.
        if (fileURI.startsWith("blured_")) {
            File fileDirectory = context.getFilesDir();
            File deleteFile = new File(fileDirectory, fileURI);

            if (deleteFile.exists() && deleteFile.delete()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Gets the seen banner ad id's from shared preferences.
     *
     * @return banner ad id's in string format.
     */
    public String getSeenBannerAdId() {
        return mSharedPreferences.getString(AD_BANNER_ID_FLAG,"");
    }

    /**
     * Gets the seen thumbnail ad id's from shared preferences.
     *
     * @return thumbnail ad id's in string format.
     */
    public String getSeenThumbnailAdId() {
        return mSharedPreferences.getString(AD_THUMBNAIL_ID_FLAG,"");
    }

    /**
     * Gets the seen interstitial ad id's from shared preferences.
     *
     * @return interstitial ad id's in string format.
     */
    public String getSeenInterstitialAdId() {
        return mSharedPreferences.getString(AD_INTERSTITIAL_ID_FLAG,"");
    }

    /**
     * Gets the seen rewarded video ad id's from shared preferences.
     *
     * @return rewarded video ad id in string format.
     */
    public String getSeenRewardedVideoAdId() {
        return mSharedPreferences.getString(AD_REWARDED_VIDEO_ID_FLAG,"");
    }

    /**
     * Gets the seen native ad id's from shared preferences.
     *
     * @return native ad id in string format.
     */
    public String getSeenNativeAdId() {
        return mSharedPreferences.getString(AD_NATIVE_ID_FLAG,"");
    }

    /**
     * Adds a seen banner ad id to shared preferences.
     *
     * @param bannerAdId banner ad id as integer.
     */
    public void addSeenBannerAdId(int bannerAdId) {
        addSeenAd(bannerAdId,AD_BANNER_ID_FLAG);
    }

    /**
     * Adds a seen thumbnail ad id to shared preferences.
     *
     * @param thumbnailAdId thumbnail ad id as integer.
     */
    public void addSeenThumbnailAdId(int thumbnailAdId) {
        addSeenAd(thumbnailAdId, AD_THUMBNAIL_ID_FLAG);
    }

    /**
     * Adds a seen interstitial ad id to shared preferences.
     *
     * @param interstitialAdId interstitial ad id as integer.
     */
    public void addSeenInterstitialAdId(int interstitialAdId) {
        addSeenAd(interstitialAdId,AD_INTERSTITIAL_ID_FLAG);
    }

    /**
     * Adds a seen rewarded video ad id to shared preferences.
     *
     * @param rewardedVideoAdId rewarded video ad id as integer.
     */
    public void addSeenRewardedVideoAdId(int rewardedVideoAdId) {
        addSeenAd(rewardedVideoAdId,AD_REWARDED_VIDEO_ID_FLAG);
    }


    /**
     * Adds a seen native ad id to shared preferences.
     *
     * @param nativeAdId native ad id as integer.
     */
    public void addSeenNativeAdId(int nativeAdId) {
        addSeenAd(nativeAdId,AD_NATIVE_ID_FLAG);
    }

    /**
     * adds only one color to a campaign in shared preferences, for thumbnails.
     *
     * @param color thumbnail-only color for a certain AdId.
     * @param adId  adId for a thumbnail that holds the color.
     */
    public void putAdColor(int color, int adId) {
        SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
        // Keyed by the id's decimal string, in the same file as the seen-ad lists.
        sharedPreferencesEditor.putInt(String.valueOf(adId), color ).apply();
    }

    /**
     * gets the color stored for a campaign in shared preferences, for thumbnails.
     *
     * @param adId  adId for a thumbnail that wants to check a color.
     *
     * @return the color associated with the adId, or -1 if none is stored.
     */
    public int getAdColor(int adId) {
        // A stored color of -1 (opaque white) reads the same as no color.
        return mSharedPreferences.getInt(String.valueOf(adId), -1);
    }

    /**
     * adds a uri based on it's name type to shared preferences, keeping at most MAX_BITMAPS entries.
     *
     * @param fileName          the file name.
     * @param fileURI           the file uri.
     * @param addBlurredFlag    boolean if we should add blur as a flag.
     * @param addVideoFlag      boolean if we should add video as a flag.
     */
    public void putFileUri(String fileName, String fileURI, boolean addBlurredFlag, boolean addVideoFlag) {
        synchronized (FILE_NAME_FLAG) {

            if(addBlurredFlag) {
                // The suffix order (blurred, then video) must match getFileUri, or lookups will
                // not find the entry.
                fileName = fileName.concat(AF_BLURRED_PREFIX);
            }

            if(addVideoFlag) {
                fileName = fileName.concat(AF_VIDEO_PREFIX);
            }


            StringBuilder sb = new StringBuilder(mSharedPreferences.getString(AF_IMG_kEY, ""));
            // The value holds entries of name, URI separator and uri, joined by AF_IMG_SEPARATOR,
            // oldest first.
            if (sb.toString().isEmpty()) {

                //if it is empty, add the new pair.
                sb.append(fileName).append(AF_IMG_URI_SEPARATOR).append(fileURI);

            } else {

                //else need to check how many entries there have been.
                String[] resultLastSet = sb.toString().split(AF_IMG_SEPARATOR);
                if (resultLastSet.length >= MAX_BITMAPS) {

                    // Removes the oldest entries so that the append leaves MAX_BITMAPS. With 20
                    // stored, loopMax is 1 and the result is 20 again; with 23 stored, loopMax is
                    // 4.
                    int loopMax = resultLastSet.length - (MAX_BITMAPS - 1);
                    for (int i = 0; i < loopMax; i++) {
                        String[] pair = resultLastSet[i].split(AF_IMG_URI_SEPARATOR);

                        File file = new File(pair[1]);
                        boolean blurredIssueFixed = cleanBlurredCacheIssue(pair[1], mContext);


                        //Drop the entry only once its file is gone.
                        if(blurredIssueFixed || !file.exists() || file.delete()) {
                            // Every entry before the last carries a trailing separator, so this
                            // removes exactly one entry. Entries whose file cannot be deleted
                            // stay, so the list can grow past MAX_BITMAPS.
                            String keyToRemove = resultLastSet[i] + AF_IMG_SEPARATOR;
                            int start = sb.indexOf(keyToRemove);
                            sb.replace(start, start + keyToRemove.length(), "");
                        }
                    }
                }

                sb.append(AF_IMG_SEPARATOR).append(fileName).append(AF_IMG_URI_SEPARATOR).append(fileURI);
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(AF_IMG_kEY, sb.toString()).apply();

        }
    }

    /**
     * Takes the supposed existing filename and returns it's full uri.
     *
     * @param fileName          the file name.
     * @param addBlurredFlag    boolean if we should add blur as a flag.
     * @param addVideoFlag      boolean if we should add video as a flag.
     *
     * @return the stored uri of an existing file with that name, or null.
     */
    public String getFileUri(String fileName, boolean addBlurredFlag, boolean addVideoFlag) {


        //Append the same flags that were used when storing the name
        if(addBlurredFlag) {
            fileName = fileName.concat(AF_BLURRED_PREFIX);
        }

        if(addVideoFlag) {
            fileName = fileName.concat(AF_VIDEO_PREFIX);
        }

        String storedInPrefs = null;
        // Defaults to null here, unlike the "" used when writing, so an unset key returns early.
        storedInPrefs = mSharedPreferences.getString(AF_IMG_kEY, null);

        //value is null if it is not yet set
        if(storedInPrefs == null) {
            return null;
        }

        String[] recentBitmapsStr = storedInPrefs.split(AF_IMG_SEPARATOR);
        String[] resultWritten = recentBitmapsStr;

        for (int i = 0; i < resultWritten.length; i++) {

            // contains also matches longer names ("ad1" within "ad12") and flagged variants. The
            // exact name check below filters those out.
            if(!resultWritten[i].contains(fileName)) {
                continue;
            }

            String[] pair = resultWritten[i].split(AF_IMG_URI_SEPARATOR);
            // The stored uri is read as a file path. Its last segment must equal the flagged name,
            // and the first such entry, the oldest, is returned.
            File file = new File(pair[1]);

            //File itself needs also be existing.
            if(file.exists() && file.getName().equals(fileName) ) {
                return pair[1];
            }
        }

        return null;
    }

    /**
     * Gets the id of the seen App Open Ad
     *
     * @return the id of the seen App Open Ad
     */
    public String getSeenAppOpenAdId() {
        return mSharedPreferences.getString(AD_APP_OPEN_ID_FLAG,"");
    }

    /**
     * Adds the App Open Ad Id to the preferences
     *
     * @param appOpenAdId the id of the seen App Open Ad
     */
    public void addSeenAppOpenAdId(int appOpenAdId) {
        addSeenAd(appOpenAdId, AD_APP_OPEN_ID_FLAG);
    }
}
