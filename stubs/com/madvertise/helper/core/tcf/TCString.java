// Stand-in for an outside TCF helper library, used only so that the SDK compiles and runs in tests: decoding is handed on to com.iabtcf:iabtcf-decoder.
package com.madvertise.helper.core.tcf;

import com.iabtcf.utils.IntIterable;

public class TCString {
    private final com.iabtcf.decoder.TCString mDecoded;

    private TCString(com.iabtcf.decoder.TCString decoded) {
        mDecoded = decoded;
    }

    /**
     * Decodes a TC string; throws (an unchecked exception) when it cannot be decoded.
     */
    public static TCString decode(String tcString) {
        return new TCString(com.iabtcf.decoder.TCString.decode(tcString));
    }

    /** Ids of the vendors that have consent. */
    public IntIterable getVendorConsent() {
        return mDecoded.getVendorConsent();
    }

    /** Ids of the purposes that have consent. */
    public IntIterable getPurposesConsent() {
        return mDecoded.getPurposesConsent();
    }
}
