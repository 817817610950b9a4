package com.zalnelia.bluestack.util

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class MainThread {
    companion object {
        /**
         * Executes code on the main thread, running it if already on the main thread, or
         * posting it to the main looper of the given context if not.
         */
        @JvmStatic
        fun runOnMainThread(context: Context, action: Runnable) {
            // On the main thread the action runs inline, before this returns. Otherwise it is
            // queued on the context's main looper and runs later.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                // current thread is main thread
                action.run()
            } else {
                //current thread is not main thread
                Handler(context.mainLooper).post(action)
            }
        }
    }
}
