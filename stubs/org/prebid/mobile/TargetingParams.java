// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile;

/** Process-wide values that the ad units put into every bid request. */
public class TargetingParams {

    private static String omidPartnerName;
    private static String omidPartnerVersion;
    private static String globalOrtbConfig;

    public static void setOmidPartnerName(String name) {
        omidPartnerName = name;
    }

    public static String getOmidPartnerName() {
        return omidPartnerName;
    }

    public static void setOmidPartnerVersion(String version) {
        omidPartnerVersion = version;
    }

    public static String getOmidPartnerVersion() {
        return omidPartnerVersion;
    }

    /** JSON merged into the top level of every bid request. */
    public static void setGlobalOrtbConfig(String ortbConfig) {
        globalOrtbConfig = ortbConfig;
    }

    public static String getGlobalOrtbConfig() {
        return globalOrtbConfig;
    }
}
