/*
 * Process-wide mutable queue of placement info that the debug placement list reads.
 */
package com.zalnelia.bluestack.gyrodebug

import com.zalnelia.bluestack.util.PlacementInfo
import java.util.LinkedList
import java.util.Queue

object PlacementQueue {
    var placementQueue: Queue<PlacementInfo> = LinkedList()
}
