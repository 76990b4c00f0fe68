package com.telveren.project

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.telveren.backend.Backend
import com.telveren.project.ui.welcome.WelcomeActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Each job test runs the app against its own backend stand-in on 127.0.0.1.
 */
abstract class JobTest {

    protected val backend = Backend()

    @Before
    fun startBackend() {
        System.setProperty("telveren.base_url", backend.start())
    }

    @After
    fun stopBackend() {
        backend.shutdown()
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    protected fun launch(): ActivityController<WelcomeActivity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
    }

    /** Lets posted and delayed work run, as time passes. */
    protected fun idle(millis: Long = 0) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** The texts of the shown text views, buttons and fields of an activity's window. */
    protected fun visibleTexts(activity: Activity): List<String> =
        texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.hint?.toString()?.takeIf { it.isNotBlank() })
        else -> emptyList()
    }
}
