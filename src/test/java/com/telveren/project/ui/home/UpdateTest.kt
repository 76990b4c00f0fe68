/*
 * The tests drive the app's version check through FirebaseRemoteConfig.remoteValues, keyed by
 * min_version_of_app and latest_version_of_app. openAllOrders signs up, opens the All tab and
 * idles, so the check has run before the dialog is inspected. The values live on the class and
 * outlast a test, so resetRemoteConfig clears them after each one.
 */
package com.telveren.project.ui.home

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.skarp.project.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A build older than Remote Config's minimum version must update; a merely older-than-latest one need not. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest : HomeSteps() {

    /**
     * Without this reset, the next test would see the previous test's versions.
     */
    @After
    fun resetRemoteConfig() {
        FirebaseRemoteConfig.remoteValues.clear()
    }

    @Test
    fun forcedUpdate() {
        // A minimum of 2.0 is above the running build, so the update is forced.
        FirebaseRemoteConfig.remoteValues.putAll(mapOf("min_version_of_app" to "2.0", "latest_version_of_app" to "2.1"))
        val app = RuntimeEnvironment.getApplication()
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
        // A resolver is registered for the store's market URI so the app has an activity to start
        // for it.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        openAllOrders()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Update app", shadowOf(dialog).title.toString())
        // The dialog cannot be cancelled, so the user cannot skip it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idle()
        // The positive button starts the store intent for this package.
        assertEquals(store.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun newerOptionalVersionDoesNotBlock() {
        // A minimum of 1.0 with a newer latest version of 2.1 shows no dialog at all.
        FirebaseRemoteConfig.remoteValues.putAll(mapOf("min_version_of_app" to "1.0", "latest_version_of_app" to "2.1"))
        openAllOrders()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    private fun openAllOrders(): TelverenHomeActivity {
        signUp()
        val home = openHome()
        home.findViewById<View>(R.id.radioTabButtonAll).tap()
        awaitScreen<AllOrdersFragment>(home)
        // The 500 ms idle lets the version check finish before the caller reads the latest
        // AlertDialog.
        idle(500)
        return home
    }
}
