/*
 * Checks InfeedFrame's height from its width: 320 wide gives 180 by default and 240 at 4:3, 100
 * wide at 16:9 gives 56, and a null ratio gives the 4:3 height.
 */
package com.zalnelia.bluestack.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfeedFrameTest {

    @Test
    fun heightFollowsTheRatioAndAnyOtherRatioIsFourThree() {
        assertEquals(180, InfeedFrame(320).height)
        assertEquals(56, InfeedFrame(100, InfeedFrame.INFEED_RATIO_16_9).height)
        assertEquals(240, InfeedFrame(320, InfeedFrame.INFEED_RATIO_4_3).height)
        assertEquals(240, InfeedFrame(320, null).height)
    }
}
