/*
 * Wrapper variant of a VAST ad: on top of what VastAd parses, it stores the text of the
 * VASTAdTagURI child.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import org.w3c.dom.Node;

public class WrapperAd extends VastAd {
    private String adTagUri;

    public WrapperAd(Node wrapperNode, String vastVersion) {
        super(wrapperNode, vastVersion);
        this.adTagUri = this.getNodeValue(this.getFirstMatchingChildNode(this.node, "VASTAdTagURI"));
    }

    public String getAdTagUri() {
        return this.adTagUri;
    }
}
