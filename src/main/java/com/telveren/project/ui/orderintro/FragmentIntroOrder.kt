/*
 * Shows the ordering intro page and, each time the pager selects it, positions a hand image and
 * swings it through 35 degrees.
 */
package com.telveren.project.ui.orderintro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation

import androidx.appcompat.widget.AppCompatImageView

import com.skarp.project.R

class FragmentIntroOrder : FragmentOrderInroBase() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_intro_order,
            container,
            false
        )

    override fun onDidLoad() {
        super.onDidLoad()
        view?.findViewById<AppCompatImageView>(R.id.imageViewHand)?.post {
            // Runs after layout via post, so width and height are measured values rather than
            // zero.
            view?.findViewById<AppCompatImageView>(R.id.imageViewHand)?.apply {
                // For a width of 120 px the shift is 60 + 40 = 100, so the hand moves left by 100
                // px, five sixths of its width.
                translationX =
                    ((width.toFloat() / 2) + (width.toFloat() / 3)) * -1
                // For a height of 200 px this moves the hand 10 px down; the values are assigned,
                // not added, so repeated selection does not drift.
                translationY = (height) *
                        (0.05f).toFloat()
                // The pivot is the view's bottom-left corner in pixels, so the hand swings
                // clockwise from 0 to 35 degrees around it.
                val rotate = RotateAnimation(
                    0f,
                    35f,
                    0f,
                    height.toFloat()
                )
                rotate.apply {
                    // fillAfter keeps the rotated pose after the animation ends instead of
                    // snapping back.
                    fillAfter = true
                    duration = 1000
                }
                rotate.apply { duration = 1000 }
                startAnimation(rotate)
            }
        }
    }
}
