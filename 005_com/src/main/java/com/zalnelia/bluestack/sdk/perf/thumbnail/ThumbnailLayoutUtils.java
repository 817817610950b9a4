/*
 * Static helpers for thumbnail ads. They size an ad view from the response's preferred dp
 * dimensions and load a bundled script asset. They also splice a script into HTML and build
 * FrameLayout params that pin a view to one corner with margins. The class is abstract and holds
 * only static methods.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.io.InputStream;

public abstract class ThumbnailLayoutUtils {
    /**
     * Mutates and returns the caller's params object when there is one; otherwise it makes a new
     * one. Example: a preferred width of 0 gives MATCH_PARENT, and 100 gives convertDpToPixel(100)
     * truncated to int.
     */
    public static ViewGroup.LayoutParams createLayoutParams(RequestAdResponse adResponse, Context context, ViewGroup.LayoutParams adViewParams) {
        int width = getPreferredWidthPx(adResponse, context);
        int height = getPreferredHeightPx(adResponse, context);
        if (adViewParams == null) {
            adViewParams = new ViewGroup.LayoutParams(width, height);
        } else {
            adViewParams.width = width;
            adViewParams.height = height;
        }
        return adViewParams;
    }

    private static int getPreferredHeightPx(RequestAdResponse adResponse, Context context) {
        int preferredHeightDp = adResponse.getPreferredHeight();
        // A preferred size of 0 means MATCH_PARENT. Any other value, negative ones included, is
        // converted from dp.
        return preferredHeightDp == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) PerfUtils.convertDpToPixel(preferredHeightDp, context);
    }

    private static int getPreferredWidthPx(RequestAdResponse adResponse, Context context) {
        int preferredWidthDp = adResponse.getPreferredWidth();
        return preferredWidthDp == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) PerfUtils.convertDpToPixel(preferredWidthDp, context);
    }


    /**
     * Only a coreUrl equal to "sync" reads the synccore.js asset. Any other input, or any failure
     * while reading, returns an empty string.
     */
    public static String loadSyncCore(Context context, String coreUrl) {
        String sync = "";
        if (context == null || coreUrl == null || coreUrl.isEmpty()) {
            return "";
        }
        if(coreUrl.equals("sync")) {
            try {
                InputStream inputStream = context.getResources().getAssets().open("synccore.js");
                // The buffer is sized from available(), and a single read fills it.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                sync = new String(buffer, "UTF-8");
            } catch (Exception e) {
            }
        }
        return sync;
    }

    public static String injectScript(String html, String script) {
        // The script must be non-null, since isEmpty is called on it. An empty script returns the
        // HTML unchanged.
        if (script.isEmpty()) {
            return html;
        }
        if (html.contains("</body>")) {
            // The script goes before the first "</body>". Example: "<body>x</body>" has index 7,
            // giving "<body>x<script …>s</script></body>".
            int index = html.indexOf("</body>");
            StringBuilder adContentBuilder = new StringBuilder(html);
            adContentBuilder.insert(index, "<script type=\"text/JavaScript\">" + script + "</script>");
            return adContentBuilder.toString();
        } else {
            // With no closing body tag, the script is appended at the end.
            return html + "<script type=\"text/JavaScript\">" + script + "</script>";
        }
    }

    public static FrameLayout.LayoutParams createPositionedLayoutParams(int position, int marginx, int marginy) {
        final FrameLayout.LayoutParams params;
        switch (position) {
            // default falls through to case 2, so any position other than 1, 3 or 4 pins to bottom
            // and end.
            default:
            case 2: // bottom right -> end, bottom
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.END;
                params.rightMargin = marginx;
                params.bottomMargin = marginy;
                break;
            case 1: // top left -> start, top
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.START;
                params.leftMargin = marginx;
                params.topMargin = marginy;
                break;
            case 3: // bottom left -> start, bottom
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.leftMargin = marginx;
                params.bottomMargin = marginy;
                break;
            case 4: // top right -> end, top
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.END;
                params.rightMargin = marginx;
                params.topMargin = marginy;
                break;
        }
        return params;
    }
}
