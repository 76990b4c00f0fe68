/*
 * Shows and hides app dialogs. A full-screen, transparent busy spinner, a success box and a
 * call-us box all share one held Dialog, while the more-info alert is built fresh on each call.
 * The first show call that finds the field empty creates the dialog with its own layout. Later
 * show calls reuse whatever dialog is held until hideBusyProgress dismisses it or the user cancels
 * it, and both of these clear the field.
 */
package com.telveren.project.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skarp.project.R

object UiUtils {

    /**
     * Shared by the three show methods across calls; null means the next show call builds a new
     * dialog.
     */
    private var dialog: Dialog? = null

    //################################ Show And Hide Progress Bar ################################
    fun showBusyProgress(context: Context) {

        // The dialog keeps the context from the first call until hideBusyProgress or a cancel.
        if (dialog == null) {
            dialog = Dialog(context)
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setContentView(R.layout.layout_busy_progress)
            dialog?.setCancelable(true)
            // Clears the field only if it still holds this dialog, so cancelling an older dialog
            // cannot drop a newer one.
            dialog?.setOnCancelListener {
                if (dialog === it) dialog = null
            }
        }

        // Repeated calls while the dialog is already visible do nothing.
        if (dialog?.isShowing == false) {
            dialog?.show()
        }

    }

    /**
     * Also serves as the OK handler of the success and call-us dialogs. Dismissing does not fire
     * the cancel listener, so the field has to be cleared here.
     */
    fun hideBusyProgress() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
        dialog = null
    }


    fun showMoreInfoDialog(context: Context, description: String, title: String) {
        // The description is parsed as legacy-mode HTML. The OK button has no listener and only
        // closes the alert.
        val moreInfoDialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(context.resources.getString(R.string.ok), null)
        moreInfoDialog.show()
    }

    fun convertDpToPixel(context: Context, dp: Int): Int {
        // The cast truncates toward zero: 3 dp at density 2.625 is 7.875, which is returned as 7.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    fun showSuccessDialog(context: Context,heading:String,description:String) {

        if (dialog == null) {
            dialog = Dialog(context)
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setContentView(R.layout.dialog_success)
            dialog?.setCancelable(true)
            dialog?.setOnCancelListener {
                if (dialog === it) dialog = null
            }
            // This listener is set only when the dialog is built, and it closes whatever dialog
            // the field holds at click time.
            dialog?.findViewById<AppCompatTextView>(R.id.textViewOk)?.setOnClickListener {
                hideBusyProgress()
            }
        }

        // Heading and description are set only when the dialog is not already showing, so a call
        // made while it is visible leaves the old text.
        if (dialog?.isShowing == false) {
            dialog?.findViewById<AppCompatTextView>(R.id.textViewHeading)?.text = heading
            dialog?.findViewById<AppCompatTextView>(R.id.textViewDescription)?.text = description
            dialog?.show()
        }

    }

    fun showNoServiceDialog(context: Context,heading:String,description:SpannableString) {

        if (dialog == null) {
            dialog = Dialog(context)
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.setContentView(R.layout.dialog_call_us)
            dialog?.setCancelable(true)
            dialog?.setOnCancelListener {
                if (dialog === it) dialog = null
            }
            dialog?.findViewById<AppCompatTextView>(R.id.textViewOk)?.setOnClickListener {
                hideBusyProgress()
            }
        }

        if (dialog?.isShowing == false) {
            dialog?.findViewById<AppCompatTextView>(R.id.textViewHeading)?.text = heading
            dialog?.findViewById<AppCompatTextView>(R.id.textViewDescription)?.text = description
            // Set again on each show, capturing this call's context. It opens the dialer with the
            // fixed number, and the user must still place the call.
            dialog?.findViewById<AppCompatTextView>(R.id.textViewDescription)?.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode("0300 000 0000")))
                context.startActivity(intent)
            }
            dialog?.show()
        }

    }

    fun serviceNotAvailableText(context: Context): SpannableString {
        val thanksText = SpannableString(context.resources.getString(R.string.thanks_for_request))
        // Colours characters 110 to 123 of the thanks_for_request text. The string must be at
        // least 124 characters long, or setSpan throws IndexOutOfBoundsException.
        thanksText.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), 110, 124, 0)
        return thanksText
    }

}
