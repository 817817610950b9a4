package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Lazy singleton with no synchronization. The typeface map is static, so every instance shares it.
 */
public class FontCache {

    private static FontCache instance;

    //The cache to hold previously loaded fonts so we don't need to create a new one
    private static HashMap typefaceCache = new HashMap();

    private FontCache()
    {
    }

    public static FontCache getInstance() {

        if(instance == null){
            instance = new FontCache();
        }

        return instance;
    }

    /**
     * Loads a new {@link Typeface} from a given URI or returns a previously loaded one.
     *
     * @param context The context to use to retrieve the assets
     * @param fontURI The complete font URI to the typeface asset
     */
    public Typeface loadTypeface(Context context, String fontURI)
    {
        /**
         * This is here for robustness, if the cache isn't already defined it will
         * define it here and load the fonts
         */
        if (typefaceCache == null)
        {
            typefaceCache = new HashMap();
        }

        /**
         * Loads a new font, if cached load the font from the HashMap
         */
        Typeface typeface = (Typeface) typefaceCache.get(fontURI);
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), fontURI);
        }

        //Given a certain name don't create a new typeface but use the already existing one
        if (typeface != null)
        {
            // The key is the exact URI string passed in, so different spellings of the same asset
            // are cached separately.
            typefaceCache.put(fontURI, typeface);
        }

        return typeface;
    }
}
