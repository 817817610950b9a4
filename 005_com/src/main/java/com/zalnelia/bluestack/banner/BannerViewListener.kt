package com.zalnelia.bluestack.banner

import com.zalnelia.bluestack.util.Size

/**
 * Callbacks of a [BannerView].
 */
public interface BannerViewListener {
    /** The ad is shown; [preferredHeightDP] is the height the ad asks for. */
    public fun onAdLoad(preferredHeightDP: Int)

    public fun onAdFailToLoad(exception: Exception)

    public fun onResize(size: Size)

    public fun onAdClick()

    public fun onAdRefresh()

    public fun onAdFailToRefresh(exception: Exception)
}
