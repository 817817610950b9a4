/*
 * Holds the list of per-adapter AdapterStatus entries that results in initialization reporting.
 */
package com.zalnelia.bluestack.models;

import java.util.List;

public class AdapterInitializationStatus {

    private List<AdapterStatus> mAdapterStatus;

    public AdapterInitializationStatus(List<AdapterStatus> adapterStatus) {
        // The list reference is stored as given and returned as is, so changes made by the caller
        // show through the getter.
        mAdapterStatus = adapterStatus;
    }

    public List<AdapterStatus> getAdapterStatus() {
        return mAdapterStatus;
    }

    public void setAdapterStatus(List<AdapterStatus> adapterStatus) {
        this.mAdapterStatus = adapterStatus;
    }

}
