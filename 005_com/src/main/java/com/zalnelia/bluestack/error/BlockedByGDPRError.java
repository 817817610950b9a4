package com.zalnelia.bluestack.error;

public class BlockedByGDPRError extends AdError {

    public BlockedByGDPRError() {
        super("Blocked by GDPR");
    }

    @Override
    public int getErrorCode() {
        return BLOCKED_BY_GDPR;
    }
}
