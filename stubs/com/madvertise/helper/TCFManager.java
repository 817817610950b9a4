// Stand-in for an outside TCF helper library, used only so that the SDK compiles and runs in tests: decoding is handed on to com.iabtcf:iabtcf-decoder.
package com.madvertise.helper;

import com.madvertise.helper.core.tcf.TCString;

public class TCFManager {
    public static final TCFManager sharedInstance = new TCFManager();

    private TCFManager() {
    }

    /**
     * Returns the decoded TC string, or null when it is null or cannot be decoded (an empty string cannot).
     */
    public TCString decodedTCF(String tcString) {
        try {
            return TCString.decode(tcString);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
