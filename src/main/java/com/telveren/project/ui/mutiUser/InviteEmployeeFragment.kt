/*
 * Shows the invite-employee screen inside a parent activity, fading in and out over 300 ms. The
 * back image runs the shared back handling. The add-user button is wired once the activity exists
 * and pushes an AddUserByLinkFragment through the host's addFragment.
 */
package com.telveren.project.ui.mutiUser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.constants.AnimTypes

class InviteEmployeeFragment : BaseChildFragment() {


    override fun getAnimTypes(): AnimTypes
        = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long
        = 300

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {

        return inflater.inflate(R.layout.fragment_invite_employee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<AppCompatButton>(R.id.buttonAddUserNumber).setOnClickListener {
            handleInviteByLink()
        }
    }


    private fun handleInviteByLink() {

        val otpFragment = AddUserByLinkFragment()
        // When the host is not a BaseActivity, the tap does nothing; otherwise the new screen is
        // added under the tag "OtpFragment" with the third argument true.
        if (activity is BaseActivity) {
            (activity as BaseActivity?)!!.addFragment(
                otpFragment, "OtpFragment", true
            )
        }
    }

}
