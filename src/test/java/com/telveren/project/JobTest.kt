package com.telveren.project

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import com.skarp.project.R
import com.telveren.backend.Backend
import com.telveren.project.common.RequestStatus
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.welcome.WelcomeActivity
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.UiUtils
import org.junit.After
import org.junit.Before
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Each job test runs the app against its own backend stand-in on 127.0.0.1.
 */
abstract class JobTest {

    protected val backend = Backend()

    @Before
    fun startBackend() {
        val url = backend.start()
        System.setProperty("telveren.base_url", url)
        System.setProperty("telveren.location_url", url)
    }

    @After
    fun stopBackend() {
        // Calls the app still has in flight are answered before the stand-in shuts down; cut off, they would report
        // "unexpected end of stream" into the next test.
        val calls = koin<OkHttpClient>().dispatcher
        await("the app's calls to end") { calls.runningCallsCount() == 0 }
        // The app keeps its busy dialog in a static field, which would outlive this test's activity.
        UiUtils.hideBusyProgress()
        // LocalBroadcastManager is one static instance too, with this test's screens registered on it: the next test's
        // broadcasts (an approval's order refresh) would have them call this stand-in after its shutdown.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        backend.shutdown()
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    protected fun launch(): ActivityController<WelcomeActivity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
    }

    /** A definition from the app's Koin modules. */
    protected inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Runs the main looper until the app's background calls have reported back and [done] holds; [done] is read
     * between the stand-in's answers, never halfway through one.
     */
    protected fun await(what: String = "a condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!synchronized(backend.state) { done() }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(5)
        }
    }

    /**
     * A person's tap: once the view is shown, enabled and clickable (as an answer may make it), else the step fails.
     * performClick() alone would go through a disabled or hidden view.
     */
    protected fun View.tap() {
        val name = runCatching { resources.getResourceEntryName(id) }.getOrDefault(javaClass.simpleName)
        await("$name to be shown, enabled and clickable") { isShown && isEnabled && isClickable }
        performClick()
    }

    /** Home has handled its account-status answer: the status is stored, or the credit-due dialog holds the screen. */
    protected fun accountChecked(): Boolean = koin<TelverenPreference>().getBoolean("account_status") ||
        ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.textViewCall)?.isShown == true }

    /** A customer signed up through the app's own view model, which stores the session; its preferences. */
    protected fun signUp(mobile: String = "+447700900123", password: String = "Secret123"): TelverenPreference {
        val result = koin<LoginViewModel>().signUpUser(
            mobile, password, "ann@example.com", mobile, "Ann", "Lee", "", "", "", "", "", "", "", ""
        )
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
        return koin()
    }

    /** Signs a customer up, launches the app and follows the splash to home. */
    protected fun startHome(): TelverenHomeActivity {
        signUp()
        return splashToHome()
    }

    /** Launches the app on the stored session and starts the home screen the splash hands over to. */
    protected fun splashToHome(): TelverenHomeActivity {
        val welcome = launch().get()
        idle(2100)
        return Robolectric.buildActivity(TelverenHomeActivity::class.java, shadowOf(welcome).nextStartedActivity)
            .setup().get()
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
