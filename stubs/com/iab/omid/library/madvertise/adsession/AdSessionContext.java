// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {

    private final Partner partner;
    private final WebView webView;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
                             List<VerificationScriptResource> resources, String contentUrl,
                             String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = Collections.unmodifiableList(new ArrayList<>(resources));
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    /**
     * For a creative in a web view that already holds the OM script.
     */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and web view must be given");
        }
        return new AdSessionContext(partner, webView, null,
                Collections.<VerificationScriptResource>emptyList(), contentUrl, customReferenceData);
    }

    /**
     * For a creative drawn by native views: the OM script and the verification scripts are given.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, script and verification resources must be given");
        }
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources,
                contentUrl, customReferenceData);
    }

    public Partner getPartner() {
        return partner;
    }

    public WebView getWebView() {
        return webView;
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return verificationScriptResources;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }
}
