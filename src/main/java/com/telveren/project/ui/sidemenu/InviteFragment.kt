/*
 * Shows the referral code kept in TelverenPreference under "REFERRAL_CODE", and lets the user copy
 * it or send an invitation containing it. The code is read in onActivityCreated into both
 * inviteCode and the code text view. Copying reads the preference again, while sharing builds its
 * text from inviteCode and hands it to the system share chooser.
 */
package com.telveren.project.ui.sidemenu

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import kotlinx.android.synthetic.main.fragment_invite.*
import org.koin.android.ext.android.inject

class InviteFragment : BaseChildFragment() {

    private val telverenPreference by inject<TelverenPreference>()
    /**
     * Fetched on the first copy and reused for later copies.
     */
    private var myClipboard: ClipboardManager? = null
    /**
     * Filled in onActivityCreated; a null here is written as "null" when the share text is built
     * by concatenation.
     */
    private var inviteCode: String? = null

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imageViewBack.setOnClickListener {
            handleBackPress()
        }
        textViewInviteCopyCode.setOnClickListener { handleCopyCode() }
        textViewInviteCodeLink.setOnClickListener { handleShare() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        inviteCode = telverenPreference.getString("REFERRAL_CODE")
        textViewInviteCode.text = telverenPreference.getString("REFERRAL_CODE")
    }

    private fun handleCopyCode() {
        // "text" is the clip label; the clip content is the referral code read from the preference
        // at the moment of copying.
        val clipData = ClipData.newPlainText("text", telverenPreference.getString("REFERRAL_CODE"))
        if (myClipboard == null) {
            // The safe cast leaves the field null when there is no context or the service is not a
            // ClipboardManager, and the following call is then skipped.
            myClipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        }
        myClipboard?.setPrimaryClip(clipData)
        showMessage(resources.getString(R.string.code_copied))
    }

    private fun handleShare() {
        // The message joins the invite text, the code, the download line with the store listing,
        // and the iOS line with its listing.
        val subject = resources.getString(R.string.invite_text) + " " + inviteCode + resources.getString(R.string.download_telveren) + " https://play.google.com/store/apps/details?id=com.example.app " + resources.getString(R.string.iOS) + " https://apps.apple.com/us/app/example-app/id0000000000"
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, subject)
        intent.type = "text/plain"
        // A chooser is shown on every share instead of going straight to a default app; the null
        // argument gives it no title.
        val shareIntent = Intent.createChooser(intent, null)
        startActivity(shareIntent)
    }

}
