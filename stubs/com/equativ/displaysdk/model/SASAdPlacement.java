// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.model;

import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.util.SASConfiguration;

public class SASAdPlacement {

    private final long mSiteId;
    private final long mPageId;
    private final long mFormatId;
    private final String mKeyword;
    private String mSupplyChain;

    public SASAdPlacement(long siteId, long pageId, long formatId, String keyword) {
        mSiteId = siteId;
        mPageId = pageId;
        mFormatId = formatId;
        mKeyword = keyword;
    }

    public void setSupplyChainObjectString(String supplyChain) {
        mSupplyChain = supplyChain;
    }

    public long getSiteId() {
        return mSiteId;
    }

    public long getPageId() {
        return mPageId;
    }

    public long getFormatId() {
        return mFormatId;
    }

    /**
     * Stand-in check made before any load: null when an ad can be served for this placement,
     * otherwise the reason it can't.
     */
    public SASException check() {
        if (!SASConfiguration.INSTANCE.isConfigured()) {
            return new SASException("SDK is not configured");
        }
        if (mSiteId <= 0 || mPageId <= 0 || mFormatId <= 0) {
            return new SASException("No ad for placement " + this);
        }
        return null;
    }

    @Override
    public String toString() {
        return mSiteId + "/" + mPageId + "/" + mFormatId + " keyword=" + mKeyword + " schain=" + mSupplyChain;
    }
}
