/*
 * Callbacks that deliver either a loaded NativeObject from Criteo or the exception that prevented
 * loading.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

public interface CriteoNativeAdListener {

    void nativeCriteoDidLoad(NativeObject nativeObject);
    void nativeCriteoDidFail(Exception e);

}
