// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty() || version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
