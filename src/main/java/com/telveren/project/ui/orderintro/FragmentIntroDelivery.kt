/*
 * Shows the delivery intro page, which plays a truck animation each time the tutorial pager
 * selects it. It also picks the fade-in/fade-out transition and a 300 ms duration through the base
 * fragment's hooks.
 */
package com.telveren.project.ui.orderintro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatImageView

import com.skarp.project.R
import com.telveren.project.constants.AnimTypes

class FragmentIntroDelivery : FragmentOrderInroBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_intro_delivery, container, false)

    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    override fun onDidLoad() {
        super.onDidLoad()
        // Posting defers the animation until the image view's queued layout work has run; safe
        // calls make it a no-op if the view is gone.
        view?.findViewById<AppCompatImageView>(R.id.imageViewTruck)?.post {
            val anim =
                AnimationUtils.loadAnimation(
                    context,
                    R.anim.anim_truck_delivery
                )

            // The view is looked up again inside the runnable because it may have been destroyed
            // between posting and running.
            view?.findViewById<AppCompatImageView>(R.id.imageViewTruck)?.startAnimation(anim)
        }
    }

    override fun getAnimDuration(): Long = 300L
}
