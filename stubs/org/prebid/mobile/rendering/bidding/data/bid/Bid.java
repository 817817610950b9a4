// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;

/** One OpenRTB bid, read from its JSON. */
public class Bid {

    private final double price;
    private final String adm;
    private final String nurl;
    private final String burl;
    private final int width;
    private final int height;
    private final int mtype;
    private final MobileSdkPassThrough mobileSdkPassThrough;

    public Bid(JSONObject json) {
        price = json.optDouble("price", 0.0);
        adm = json.isNull("adm") ? null : json.optString("adm");
        nurl = json.isNull("nurl") ? null : json.optString("nurl");
        burl = json.isNull("burl") ? null : json.optString("burl");
        width = json.optInt("w", 0);
        height = json.optInt("h", 0);
        mtype = json.optInt("mtype", 0);
        JSONObject ext = json.optJSONObject("ext");
        JSONObject passThrough = ext != null ? ext.optJSONObject("passthrough") : null;
        mobileSdkPassThrough = passThrough != null ? new MobileSdkPassThrough(passThrough) : null;
    }

    public double getPrice() {
        return price;
    }

    public String getAdm() {
        return adm;
    }

    public String getNurl() {
        return nurl;
    }

    public String getBurl() {
        return burl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    int getMtype() {
        return mtype;
    }

    public MobileSdkPassThrough getMobileSdkPassThrough() {
        return mobileSdkPassThrough;
    }
}
