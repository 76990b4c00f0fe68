/*
 * Shows the terms page in a WebView and keeps a progress spinner up until the page finishes, then
 * reveals the page and the confirm button. The back icon and the confirm button both leave through
 * handleBackPress.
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

class TermsFragment : BaseChildFragment(){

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
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener{ handleBackPress()}

        loadTerms()
    }

    private fun loadTerms() {
        requireView().findViewById<WebView>(R.id.webViewTerms).webViewClient = object : WebViewClient() {
            // Loading the link in the same WebView and returning true keeps followed links inside
            // this screen instead of handing them to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The page can finish after the fragment's view is destroyed; without this check,
                // requireView would throw.
                if (this@TermsFragment.view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.webViewTerms).visibility=View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility=View.VISIBLE
            }
        }
        // Loading starts only after the client is set, so the first page's onPageFinished reaches
        // the handler above.
        requireView().findViewById<WebView>(R.id.webViewTerms).loadUrl("https://api.example-app.example/live/public/terms-conditions")
    }
}
