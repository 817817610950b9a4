// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.model;

public enum SASAdStatus {
    NOT_AVAILABLE,
    READY
}
