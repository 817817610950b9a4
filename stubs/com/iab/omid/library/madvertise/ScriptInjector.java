// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptInjector {

    private static final Pattern HEAD = Pattern.compile("<head\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    private ScriptInjector() {
    }

    /**
     * Returns the html with the script, in a script tag, first in its head. Without a head one is
     * added after the html tag; without either the tag is put in front.
     */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || html == null) {
            throw new IllegalArgumentException("Script and HTML must not be null");
        }
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        Matcher head = HEAD.matcher(html);
        if (head.find()) {
            return html.substring(0, head.end()) + tag + html.substring(head.end());
        }
        Matcher root = HTML.matcher(html);
        if (root.find()) {
            return html.substring(0, root.end()) + "<head>" + tag + "</head>" + html.substring(root.end());
        }
        return tag + html;
    }
}
