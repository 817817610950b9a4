/*
 * Parses the content that InLine and Wrapper ads share: Error and Impression URLs become
 * VastTracker lists, the Creatives child goes to Creatives, and verification scripts become
 * AdvertiseVerification objects. The constructor runs all parsing once, in a fixed order, and the
 * getters only return the stored results. Verifications come from a direct AdVerifications child
 * when the version check passes, and otherwise from an Extensions/Extension block.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.text.TextUtils;

import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification;
import com.zalnelia.bluestack.renderer.vast.config.VastTracker;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public abstract class VastAd extends VastElement {
    private List errors;
    private List impressions;
    private List verifications;
    private Creatives creatives;

    public VastAd(Node node, String vastVersion) {
        super(node);
        // Starts empty so that getVerifications returns an empty list, not null, when no
        // AdVerifications node is found.
        this.verifications = new ArrayList();
        this.parseErrors();
        this.parseImpressions();
        this.parseVerifications(vastVersion);
        this.creatives = new Creatives(this.getFirstMatchingChildNode(this.node, "Creatives"));
    }

    /**
     * Each Impression child with non-empty text adds one tracker and blank ones are dropped, so
     * the list can be empty but is set before any getter runs.
     */
    private void parseImpressions() {
        this.impressions = new ArrayList();
        List nodes = this.getMatchingChildNodes(this.node, "Impression");
        if (nodes != null) {
            Iterator i = nodes.iterator();

            while (i.hasNext()) {
                String value = this.getNodeValue((Node) i.next());
                if (!TextUtils.isEmpty(value)) {
                    this.impressions.add(new VastTracker(value));
                }
            }

        }
    }

    /**
     * Same scheme as impressions, applied to Error children.
     */
    private void parseErrors() {
        this.errors = new ArrayList();
        List nodes = this.getMatchingChildNodes(this.node, "Error");
        if (nodes != null) {
            Iterator i = nodes.iterator();

            while (i.hasNext()) {
                String value = this.getNodeValue((Node) i.next());
                if (!TextUtils.isEmpty(value)) {
                    this.errors.add(new VastTracker(value));
                }
            }

        }
    }

    private void parseVerifications(String vastVersion) {
        Node verificationsNode;
        if (VersionChecker.isSupportedVersion(vastVersion)) {
            verificationsNode = this.getFirstMatchingChildNode(this.node, "AdVerifications");
        } else {
            verificationsNode = this.findVerificationsNode();
        }

        if (verificationsNode != null) {
            this.verifications = this.parseVerificationList(verificationsNode);
        }
    }

    /**
     * Scans the Extension children of Extensions. An Extension whose type is "AdVerifications" and
     * that holds an AdVerifications child is returned at once; otherwise the first Extension
     * holding one is used. For example, with extensions [type=custom, type=AdVerifications], both
     * holding the node, the second one is returned.
     */
    private Node findVerificationsNode() {
        Node fallbackNode = null;
        List extensions = this.getMatchingChildNodes(this.getFirstMatchingChildNode(this.node, "Extensions"), "Extension");
        if (extensions == null) {
            return null;
        } else {
            Iterator i = extensions.iterator();

            while (i.hasNext()) {
                Node extension = (Node) i.next();
                Node verificationsNode = this.getFirstMatchingChildNode(extension, "AdVerifications");
                if (verificationsNode != null) {
                    if ("AdVerifications".equals(this.getAttributeValue(extension, "type"))) {
                        return verificationsNode;
                    }

                    if (fallbackNode == null) {
                        fallbackNode = verificationsNode;
                    }
                }
            }

            return fallbackNode;
        }
    }

    /**
     * Picks at most one JavaScriptResource per Verification and returns the OMID-based picks
     * first, then the others in document order. For example, Verification A with only a plain
     * resource and Verification B with an omid resource give [B, A].
     */
    private List parseVerificationList(Node verificationsNode) {
        List javascriptResources = new ArrayList();
        List socialVerifications = new ArrayList();
        Iterator verificationNodeIterator = this.getMatchingChildNodes(verificationsNode, "Verification").iterator();

        while (verificationNodeIterator.hasNext()) {
            Node verificationNode = (Node) verificationNodeIterator.next();
            AdvertiseVerification omidVerification = null;
            AdvertiseVerification fallbackVerification = null;
            Iterator resourceIterator = this.getMatchingChildNodes(verificationNode, "JavaScriptResource").iterator();

            while (resourceIterator.hasNext()) {
                Node resourceNode = (Node) resourceIterator.next();
                String src = this.getNodeValue(resourceNode);
                // Blank resource text is skipped, so a Verification whose resources are all blank
                // contributes nothing.
                if (TextUtils.isEmpty(src)) {
                    continue;
                }

                AdvertiseVerification verification = this.createVerification(verificationNode, src);
                // The match ignores case, so "OMID" and "omid" both count, and the scan for this
                // Verification stops at the first such resource.
                if ("omid".equalsIgnoreCase(this.getAttributeValue(resourceNode, "apiFramework"))) {
                    omidVerification = verification;
                    break;
                }

                if (fallbackVerification == null) {
                    fallbackVerification = verification;
                }
            }

            // Prefer an OMID resource; otherwise keep the first usable one after all OMID ones
            if (omidVerification != null) {
                javascriptResources.add(omidVerification);
            } else if (fallbackVerification != null) {
                socialVerifications.add(fallbackVerification);
            }
        }

        // Concatenating the lists puts every OMID-based entry ahead of the non-OMID ones.
        javascriptResources.addAll(socialVerifications);
        // Having more than one entry only triggers a debug log; the full list is still returned.
        if (javascriptResources.size() > 1) {
            DebugLog.d("WarpperLinear", "Creative declares " + javascriptResources.size() + " ad verifications, using the first");
        }
        return javascriptResources;
    }

    /**
     * Pairs the Verification's vendor attribute and its VerificationParameters text with the given
     * script URL.
     */
    private AdvertiseVerification createVerification(Node verificationNode, String jsSource) {
        return new AdvertiseVerification(this.getAttributeValue(verificationNode, "vendor"), this.getNodeValue(this.getFirstMatchingChildNode(verificationNode, "VerificationParameters")), jsSource);
    }

    public List getErrors() {
        return this.errors;
    }

    public List getImpressions() {
        return this.impressions;
    }

    public Creatives getCreatives() {
        return this.creatives;
    }

    public List getVerifications() {
        return this.verifications;
    }
}
