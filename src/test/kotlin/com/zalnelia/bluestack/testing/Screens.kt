package com.zalnelia.bluestack.testing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every view of the tree under root, root first. */
fun viewsUnder(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsUnder(group.getChildAt(it)) } } ?: emptyList())

/** The first view of that type in the tree under root. */
inline fun <reified T : View> findView(root: View): T? = viewsUnder(root).filterIsInstance<T>().firstOrNull()

/** The screen the SDK started last, created as Android would. */
@Suppress("UNCHECKED_CAST")
fun startTheScreenTheSdkStarted(): Activity {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
