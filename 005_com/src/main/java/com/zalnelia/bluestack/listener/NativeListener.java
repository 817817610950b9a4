/*
 * Callbacks that deliver either one loaded NativeObject or the exception that prevented loading.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

public interface NativeListener {

    void nativeObjectDidLoad(NativeObject nativeObject);

    void nativeObjectDidFail(Exception e);

}
