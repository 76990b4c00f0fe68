/*
 * Shows the final intro page, whose continue button opens the home activity and then finishes the
 * hosting activity, so pressing back from home does not return to the intro.
 */
package com.telveren.project.ui.orderintro

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.skarp.project.R
import com.telveren.project.ui.home.TelverenHomeActivity

class FragmentIntroConfirmation : FragmentOrderInroBase() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_intro_confirmation,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.buttonContinue).setOnClickListener {
            moveToHomeScreen()
        }
    }

    private fun moveToHomeScreen() {
        // When the fragment is detached, activity is null and the click does nothing; inside
        // apply, this is the activity used as the Intent context.
        activity?.apply {
            startActivity(Intent(this, TelverenHomeActivity::class.java))
            // The finish call comes after startActivity, so the home screen is already requested
            // before the intro activity closes.
            activity?.finish()
        }
    }


}
