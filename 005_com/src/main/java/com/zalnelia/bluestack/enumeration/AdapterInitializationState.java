/*
 * Initialization state of an adapter: ready, not ready or unknown.
 */
package com.zalnelia.bluestack.enumeration;

public enum AdapterInitializationState {
  READY,
  NOT_READY,
  UNKNOWN
}
