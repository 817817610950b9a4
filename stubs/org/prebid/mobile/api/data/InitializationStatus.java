// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.api.data;

/** Result of PrebidMobile.initializeSdk; the description tells why it failed, null otherwise. */
public enum InitializationStatus {
    SUCCEEDED,
    FAILED;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
