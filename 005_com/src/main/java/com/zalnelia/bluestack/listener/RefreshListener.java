/*
 * Callbacks reporting whether a refresh succeeded or failed, with the exception on failure.
 */
package com.zalnelia.bluestack.listener;

public interface RefreshListener {

    void onRefreshSucceed();

    void onRefreshFailed(Exception e);


}
