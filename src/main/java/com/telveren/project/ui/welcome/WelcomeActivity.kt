/*
 * Hosts the welcome flow in a full-screen window, starting Firebase and AppsFlyer tracking on each
 * creation and adding SplashFragment into welcomeContainer only on a fresh start. Its addFragment
 * overrides reorder their arguments into the base class's (fragment, tag, addToBackStack[,
 * hidePre]) overloads.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.view.WindowManager

import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment

class WelcomeActivity : BaseActivity() {
    override val containerId: Int
        get() = R.id.welcomeContainer

    override fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String, hidePre: Boolean) {
        super.addFragment(baseFragment, tag, addToBackStack, hidePre)
    }

    override fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {
        super.addFragment(baseFragment, tag, addToBackStack)
    }

    override fun getCurrentFragment(): BaseFragment? = super.getCurrentVisibleFragment()

    override fun replaceFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        FirebaseApp.initializeApp(this)
        AppsFlyerLib.getInstance().startTracking(this)
        // After a restore, the fragment manager has already re-created the earlier fragments, so
        // adding the splash again would stack a duplicate.
        if (savedInstanceState == null) {
            initSplashScreen()
        }
    }

    private fun initSplashScreen() {
        val welcomeFragment = SplashFragment()
        // Passing false for addToBackStack keeps the splash out of the back stack.
        addFragment(welcomeFragment, SplashFragment::class.java.simpleName, false)
    }



}
