/*
 * Shows the same terms page and layout as TermsFragment, opened from the settings list, but with
 * JavaScript enabled and the confirm button hidden. Only the back icon leaves this screen. When
 * the page finishes, the spinner is hidden and the WebView is shown, while the confirm button
 * stays gone.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.constants.AnimTypes

class TermsFragmentSettings : BaseChildFragment(){

    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long =300

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        requireView().findViewById<WebView>(R.id.webViewTerms).settings.javaScriptEnabled = true
        // The button stays hidden, because onPageFinished below never makes it visible again.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility=View.GONE

        loadTerms()
    }

    private fun loadTerms() {
        requireView().findViewById<WebView>(R.id.webViewTerms).webViewClient = object : WebViewClient() {
            // This overrides the String-URL form of shouldOverrideUrlLoading, which WebViewClient
            // marks deprecated; links still load in this WebView.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    // The lookups on the fragment's view are null-safe, so a page that finishes
                    // after the view is destroyed does nothing instead of throwing.
                    this@TermsFragmentSettings.view?.findViewById<ProgressBar>(R.id.progressCircular)?.visibility = View.GONE
                    this@TermsFragmentSettings.view?.findViewById<WebView>(R.id.webViewTerms)?.visibility=View.VISIBLE
                }
            }
        }
        requireView().findViewById<WebView>(R.id.webViewTerms).loadUrl("https://api.example-app.example/live/public/terms-conditions")
    }
}
