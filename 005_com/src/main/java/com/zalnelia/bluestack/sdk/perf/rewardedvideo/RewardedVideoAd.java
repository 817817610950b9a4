/*
 * Loads and shows a rewarded video ad. loadAd builds a RequestBuilder and runs a RequestAdTask on
 * its own thread, and a success stores the response. Load, error and appeared callbacks reach the
 * listener through a main-looper Handler. show hands the response over through
 * InterstitialAd.sharedAdResponse and starts the ad activity with an intent carrying this
 * instance's event action. The receiver, registered on that action, turns close, click and
 * completion messages into listener calls. While shown is true, both loadAd and show return early,
 * until a CLOSED message clears it.
 */
package com.zalnelia.bluestack.sdk.perf.rewardedvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAd;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.util.UUID;

public class RewardedVideoAd implements Ad {

    private String placementId;
    private Location location;
    private String keyword;
    private Gender gender;
    private String age;
    private RewardedVideoListener listener;
    /**
     * Non-null means loaded. It is cleared when loadAd starts, on CLOSED and on destroy.
     */
    private RequestAdResponse response;
    /**
     * Set once the activity starts and cleared on CLOSED.
     */
    private boolean shown;

    // context. The host app activity's context
    private Context context;

    // event receiver (local)
    private String eventAction;
    /**
     * Only the latest task is kept. Starting a new one cancels the old one so that its late result
     * is not delivered.
     */
    private RequestAdTask task;

    /**
     * Created on the context's main looper. Load, error and appeared callbacks are posted through
     * it, while click, close and reward are called directly from onReceive.
     */
    private Handler handler;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The action arrives as a Serializable extra named "message". Values with no case
            // below fall through without effect.
            AdAction message =
                    (AdAction)intent.getExtras().getSerializable("message");

            if (message != null) {
                switch (message) {
                    case CLOSED:
                        // Clearing both makes the instance ready for another loadAd; isLoaded is
                        // false until the next success.
                        response = null;
                        shown = false;
                        notifyClosed();
                        break;
                    case CLICKED:
                        notifyClicked();
                        break;
                    case COMPLETED:
                        // A reward is raised only when the whole chain down to both currency and
                        // amount is present; otherwise completion is silent.
                        if (response != null && response.getVideoSettings() != null
                                && response.getVideoSettings().getAdvertiseReward() != null
                                && response.getVideoSettings().getAdvertiseReward().getCurrency() != null
                                && response.getVideoSettings().getAdvertiseReward().getAmount() != null) {
                            // The amount is the JSON string, so "5" gives 5.0. A non-numeric value
                            // such as "" makes parseDouble throw, and the listener gets a "No
                            // Reward" error instead.
                            try {
                                notifyRewardEarned(
                                        new VideoReward(
                                                response.getVideoSettings().getAdvertiseReward().getCurrency(),
                                                Double.parseDouble(response.getVideoSettings().getAdvertiseReward().getAmount())));
                            } catch (Exception e) {
                                notifyError(new Exception("No Reward"));
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context  context
     * @param adUnitId The unique ID of this Ad Spot for the publisher.
     */
    public RewardedVideoAd(final Context context, final String adUnitId) {
        super();

        this.context = context;
        this.placementId = adUnitId;

        // Lets callbacks reached from the background task thread run on the main thread.
        this.handler = new Handler(context.getMainLooper());

        // The random UUID suffix makes the action unique per instance, so two ad objects do not
        // receive each other's events.
        eventAction = "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + UUID.randomUUID();
        IntentFilter filter = new IntentFilter(eventAction);
        // Registered for the object's lifetime and released only by destroy through unregister.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void startRequest() {
        // Detaches any earlier task so only the newest request can report back.
        cancelTask();

        task = new RequestAdTask(buildRequest(), createTaskListener());
        task.start();
    }

    private RequestBuilder buildRequest() {
        AdPreferences adPreferences = new AdPreferences(context);
        // Passes the last seen rewarded ad id to the request; saveSeenAdId records a new one after
        // each show.
        String lastAdID = adPreferences.getSeenRewardedVideoAdId();
        RequestBuilder builder = new RequestBuilder(context, placementId, lastAdID);

        if (location != null) {
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }

        if (keyword != null) {
            builder.setKeyWord(keyword);
        }

        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }

        // Requests the full screen size in dp with video and VAST enabled.
        builder.setAdSize(PerfUtils.getScreenWidthDP(context), PerfUtils.getScreenHeightDP(context));
        builder.enableVideo();
        builder.enableVast();
        builder.setSCWH();

        return builder;
    }

    private RequestAdTask.TaskListener createTaskListener() {
        return new RequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(RequestAdResponse r) {
                // Runs on the task thread. The response is stored here and only the notification
                // is posted to the main thread.
                response = r;
                notifyLoaded();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyError(e);
            }
        };
    }

    private void notifyLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The local copy keeps a listener cleared by destroy between the check and the
                // call from being called on null.
                RewardedVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoLoaded();
                }
            }
        });
    }

    private void notifyError(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoError(e);
                }
            }
        });
    }

    private void notifyAppeared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAppeared();
                }
            }
        });
    }

    private void notifyClicked() {
        RewardedVideoListener l = listener;
        if (l != null) {
            l.onRewardedVideoClicked();
        }
    }

    private void notifyClosed() {
        RewardedVideoListener l = listener;
        if (l != null) {
            l.onRewardedVideoClosed();
        }
    }

    private void notifyRewardEarned(final VideoReward videoReward) {
        RewardedVideoListener l = listener;
        if (l != null) {
            l.onUserRewardEarned(videoReward);
        }
    }

    private void cancelTask() {
        if (task != null) {
            // Only detaches the listener; the task thread still runs its request to the end.
            task.cancel();
        }
    }

    private void launchActivity(Intent intent) {
        try {
            // If not activity, add new task flag
            if (!(context instanceof Activity)) {
                // Android requires this flag when an activity is started from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

            // Reached only if startActivity did not throw. On ActivityNotFoundException, nothing
            // is notified, shown stays false and no id is saved.
            notifyAppeared();

            shown = true;
            // response is non-null here because show checks isLoaded first.
            saveSeenAdId(response.getAdId());

        } catch (ActivityNotFoundException e) {
        }
    }

    private void saveSeenAdId(final int id) {
        // The preferences write runs on a separate thread, off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdPreferences adPreferences = new AdPreferences(context);
                adPreferences.addSeenRewardedVideoAdId(id);
            }
        }).start();
    }

    private void unregister() {
        try {
            // Unregistering a receiver that is not registered, for example on a second destroy,
            // throws IllegalArgumentException.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // ignore Receiver not registered
        }
    }

    /**
     * Sets rewarded video listener.
     *
     * @param l rewarded video listener
     */
    public void setListener(RewardedVideoListener l) {
        this.listener = l;
    }

    @Override
    public void loadAd() {
        if (shown) {
            return;
        }

        // Clearing first keeps isLoaded false until the new task succeeds.
        response = null;

        startRequest();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public void destroy() {
        // Cancelling first keeps a pending result from reaching a listener that is about to be
        // cleared.
        cancelTask();
        unregister();

        response = null;
        listener = null;
    }

    public RequestAdResponse getResponse() {
        return response;
    }

    public boolean isLoaded() {
        return response != null;
    }

    public void show() {
        // Ignored until a load has succeeded, and again while an ad is on screen.
        if (!isLoaded() || shown) {
            return;
        }

        Intent intent = IntentFactory.createIntentForAdActivity(context, eventAction, null);
        // The response goes through a static field rather than the intent, and each show
        // overwrites it.
        InterstitialAd.sharedAdResponse = response;
        launchActivity(intent);
    }
}
