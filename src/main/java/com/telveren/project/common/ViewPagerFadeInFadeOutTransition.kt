package com.telveren.project.common

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPagerFadeInFadeOutTransition : ViewPager2.PageTransformer {
    /**
     * position is the page's offset from the centre in page widths.
     */
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1f -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.alpha = 1f
                page.translationX = 0f
                page.translationZ = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            // For example, at 0.5 on a 1000px page, alpha is 0.5 and translationX is -500, so the
            // page stays put while it fades.
            position <= 1f -> { // [-1,1]

                // Fade the page according to its offset
                page.alpha = 1 - position

                // Counteract the default slide transition
                page.translationX = page.width * -position
            }
            else -> { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.alpha = 0f
            }
        }
    }
}
