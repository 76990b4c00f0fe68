package com.telveren.project.ui.home

import com.skarp.project.R
import com.telveren.project.JobTest
import com.telveren.project.koin.TelverenPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home with its bottom tabs; the device is registered and the account status checked as home opens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : JobTest() {

    @Test
    fun homeOpens() {
        val home = startHome()
        await { home.supportFragmentManager.findFragmentById(R.id.home_activity_container) is HomeFragment }
        idle(1000)
        println("TEXTS " + visibleTexts(home))
        println("USERS " + backend.state.users.values.map { it.deviceId })
        assertTrue(visibleTexts(home).isNotEmpty())
    }
}
