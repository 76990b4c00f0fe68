package com.telveren.project

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the launcher activity against the backend stand-in, lets the splash
 * run and prints the texts of the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : JobTest() {

    @Test
    fun start() {
        val activity = launch().get()
        idle(3000)
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity).forEach { println(it) }
    }
}
