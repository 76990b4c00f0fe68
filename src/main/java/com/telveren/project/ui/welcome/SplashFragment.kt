/*
 * Shows the animated splash logo, then routes the user by login state. After
 * AppConstants.SPLASH_TIME, a delayed runnable on the logo calls moveToUserFlow, which fades out
 * the logo and app name and, in the same pass, reads the stored AUTH_TOKEN. A missing or empty
 * token adds WelcomeFragment; otherwise TelverenHomeActivity is started and this activity
 * finished.
 */
package com.telveren.project.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.constants.AppConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.TelverenHomeActivity
import org.koin.android.ext.android.inject
import timber.log.Timber

class SplashFragment : BaseFragment() {
    /**
     * Koin-injected preference store, read for AUTH_TOKEN and USER_ID.
     */
    private val telverenPreference by inject<TelverenPreference>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fadeInFadeOut = AnimationUtils.loadAnimation(context, R.anim.anim_splash)
        requireView().findViewById<AppCompatImageView>(R.id.ivSplashLogo)?.startAnimation(fadeInFadeOut)
        requireView().findViewById<AppCompatImageView>(R.id.ivSplashLogo)
            ?.postDelayed(Runnable {
                moveToUserFlow()
            }, AppConstants.SPLASH_TIME)
    }

    private fun moveToUserFlow() {
        val authToken: String? = telverenPreference.getString("AUTH_TOKEN")
        // The fade runs only while a context is attached, but the routing below runs either way.
        context?.let {
            val fadeOutAnimation: Animation = AnimationUtils.loadAnimation(
                it,
                R.anim.anim_fade_out
            )
            // 1500 from getAnimDuration minus 500 gives a 1000 ms fade.
            fadeOutAnimation.setDuration(getAnimDuration() - 500)
            requireView().findViewById<AppCompatImageView>(R.id.ivSplashLogo)
                ?.setAnimation(fadeOutAnimation)
            requireView().findViewById<AppCompatTextView>(R.id.textViewAppName)
                ?.setAnimation(fadeOutAnimation)
            fadeOutAnimation.start()
            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivSplashLogo)
                        ?.visibility = (View.GONE)
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAppName)
                        ?.visibility = (View.GONE)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        // Routing does not wait for the fade to end. TextUtils.isEmpty is true for both null and
        // "", so either one sends the user to the welcome screen.
        if (TextUtils.isEmpty(authToken)) {
            moveToWelcomeScreen()
        } else {
            // Only the token's presence is logged, not its value.
            Timber.d("Token: present")
            Timber.d("UserId:${telverenPreference.getString("USER_ID")}")
            moveToHomeScreen()
        }
    }


    override fun getAnimDuration(): Long {
        return 1500
    }


    private fun moveToWelcomeScreen() {
        val welcomeFragment: BaseFragment = WelcomeFragment()
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(
                welcomeFragment,
                WelcomeFragment::class.java.simpleName,
                false
            )
        }

    }

    private fun moveToHomeScreen() {
        activity?.let {
            val homeIntent = Intent(it, TelverenHomeActivity::class.java)
            it.startActivity(homeIntent)
            // Finishing removes the host activity, so pressing back from home does not return to
            // the splash.
            activity?.finish()
        }
    }


}
