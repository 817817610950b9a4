package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

/**
 * Holds an ad view with a close button in one corner, kept above the ad. The button is hidden
 * until a countdown started by startCountDown ends; a tap on it tells the OnCloseListener.
 * With a transparent close area, the hidden button still takes the taps on its corner, so they do
 * not reach the ad.
 */
public class CloseableContainer extends RelativeLayout {

    public interface OnCloseListener {
        void onClose();
    }

    public interface CountDownListener {
        void onCountDownFinish();
    }

    private final CloseButton closeButton;
    private final boolean showTransparentCloseArea;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCloseListener onCloseListener;
    private Runnable countDownTask;

    public CloseableContainer(Context context, String closeImageUrl, CornerPosition closePosition,
                              boolean showTransparentCloseArea) {
        super(context);
        this.showTransparentCloseArea = showTransparentCloseArea;
        closeButton = new CloseButton(context, closeImageUrl);
        closeButton.setOnClickListener(v -> {
            if (closeButton.getAlpha() > 0f && onCloseListener != null) {
                onCloseListener.onClose();
            }
        });
        addView(closeButton, PerfUtils.createLayoutParams(closePosition != null ? closePosition : CornerPosition.TOPRIGHT));
        init();
    }

    /**
     * Puts the close button back to hidden, as before any countdown.
     */
    public void init() {
        setCloseButtonVisible(false);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Shows the close button after delayInMillis (at once for zero or less), then tells the
     * listener. A new countdown replaces a running one.
     */
    public void startCountDown(int delayInMillis, CountDownListener listener) {
        if (countDownTask != null) {
            handler.removeCallbacks(countDownTask);
        }
        countDownTask = () -> {
            countDownTask = null;
            setCloseButtonVisible(true);
            if (listener != null) {
                listener.onCountDownFinish();
            }
        };
        handler.postDelayed(countDownTask, Math.max(0, delayInMillis));
    }

    /**
     * Shows or hides the close button only; the ad stays visible.
     */
    public void setCloseButtonVisible(boolean closeButtonVisible) {
        if (closeButtonVisible) {
            closeButton.setAlpha(1f);
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setAlpha(0f);
            closeButton.setVisibility(showTransparentCloseArea ? VISIBLE : GONE);
        }
    }

    public View getCloseButton() {
        return closeButton;
    }

    /**
     * Moves the close button to the corner placementPoint of the resized ad.
     */
    public void applyResize(CornerPosition placementPoint, Rect resizeRect, Rect containerRect) {
        closeButton.setLayoutParams(PerfUtils.createLayoutParams(placementPoint));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != closeButton && closeButton != null) {
            closeButton.bringToFront();
        }
    }
}
