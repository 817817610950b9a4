/*
 * Callbacks that deliver a list of loaded NativeObjects together, or a single exception for the
 * whole collection.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

import java.util.ArrayList;

public interface NativeCollectionListener {

    void nativeAdCollectionDidLoad(ArrayList<NativeObject> nativeObjects);

    void nativeAdCollectionDidFail(Exception e);

}
