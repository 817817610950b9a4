/*
 * Wraps one VAST Ad element: it reads the sequence attribute, then builds an InlineAd from an
 * InLine child or, failing that, a WrapperAd from a Wrapper child, leaving the other one null.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.text.TextUtils;

import org.w3c.dom.Node;

public class AdEntry extends VastElement {
    private WrapperAd wrapper;
    private InlineAd inLine;
    /**
     * This initializer runs after the superclass constructor and before the constructor body, so
     * the sequence is read from the same node the InLine and Wrapper lookups use.
     */
    private int sequence = this.parseSequence();

    public AdEntry(Node ad, String vastVersion) {
        super(ad);
        Node inLine = this.getFirstMatchingChildNode(this.node, "InLine");
        Node wrapper = this.getFirstMatchingChildNode(this.node, "Wrapper");
        // InLine wins when both children exist; with neither child, hasInLine and hasWrapper both
        // return false.
        if (inLine != null) {
            this.inLine = new InlineAd(inLine, vastVersion);
        } else if (wrapper != null) {
            this.wrapper = new WrapperAd(wrapper, vastVersion);
        }

    }

    /**
     * A missing or non-numeric sequence yields 0, so "abc" gives 0 and "3" gives 3.
     */
    private int parseSequence() {
        String sequenceValue = this.getAttributeValue(this.node, "sequence");
        if (TextUtils.isEmpty(sequenceValue)) {
            return 0;
        } else {
            int result = 0;

            try {
                result = Integer.parseInt(sequenceValue);
            } catch (NumberFormatException e) {
                // keep the default of 0
            }

            return result;
        }
    }

    public boolean isStandalone() {
        // True for 0, 1 or a negative value, so an ad without a sequence counts as standalone,
        // while "2" gives false.
        return this.sequence <= 1;
    }

    public InlineAd getInLine() {
        return this.inLine;
    }

    public WrapperAd getWrapper() {
        return this.wrapper;
    }

    public boolean hasInLine() {
        return this.inLine != null;
    }

    public boolean hasWrapper() {
        return this.wrapper != null;
    }
}
