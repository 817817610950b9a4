/*
 * InLine variant of a VAST ad; VastAd does all the parsing.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import org.w3c.dom.Node;

public class InlineAd extends VastAd {
    public InlineAd(Node inLine, String vastVersion) {
        super(inLine, vastVersion);
    }
}
