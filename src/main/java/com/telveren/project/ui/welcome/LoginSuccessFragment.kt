/*
 * Plays a login-success sequence and then opens the intro tutorial. The truck slides in and the
 * tick is hidden. After LOGIN_SUCCESS_DELAY, the tick's drawable is started if it is Animatable.
 * After TICK_ANIM_DURATION the truck exit animation plays, and 300 ms after it ends the tutorial
 * fragment is added. Each delayed step is posted on one of the two image views, so the chain of
 * steps depends on those views being present.
 */
package com.telveren.project.ui.welcome

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.AppConstants
import com.telveren.project.ui.orderintro.FragmentIntroTutorial
import kotlinx.android.synthetic.main.fragment_login_sucess.*

class LoginSuccessFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_sucess, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val truckAnim = AnimationUtils.loadAnimation(context, R.anim.anim_truck_start_stop_in_middle)
        imageViewTruck?.startAnimation(truckAnim)

        // The tick stays hidden until showTickMarkAnimation starts its drawable.
        imageViewTick.visibility = View.INVISIBLE
        // If imageViewTruck is null, nothing is posted, so neither the tick nor the tutorial step
        // runs.
        imageViewTruck?.postDelayed({
            showTickMarkAnimation()
        }, AppConstants.LOGIN_SUCCESS_DELAY)
    }

    private fun showTickMarkAnimation() {
        // A drawable that is not Animatable skips the tick and truck-exit steps and opens the
        // tutorial at once.
        if (imageViewTick?.drawable is Animatable) {
            (imageViewTick.drawable as Animatable).start()
            imageViewTick.visibility = View.VISIBLE
            imageViewTick.postDelayed({
                val truckOutAnim = AnimationUtils.loadAnimation(
                    context,
                    R.anim.anim_truck_start_from_middle_exit
                )
                truckOutAnim?.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    // The move to the tutorial waits for the exit animation to finish, plus a 300
                    // ms pause.
                    override fun onAnimationEnd(animation: Animation?) {
                        imageViewTruck?.postDelayed({
                            moveToTutorialScreen()
                        }, 300)
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }

                })
                imageViewTruck?.startAnimation(truckOutAnim)
            }, AppConstants.TICK_ANIM_DURATION)
        } else {
            moveToTutorialScreen()
        }
    }

    fun moveToTutorialScreen() {
        val tutorialFragment = FragmentIntroTutorial()
        // Navigation happens only when the host activity is a BaseActivity. Any other host leaves
        // this screen in place.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addFragment(tutorialFragment, "FragmentIntroTutorial",true)
        }
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }


}
