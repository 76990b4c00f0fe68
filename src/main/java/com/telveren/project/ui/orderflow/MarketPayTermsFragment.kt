/*
 * Shows a terms page in a WebView, with a progress spinner until the page has loaded. When loading
 * finishes, the page and the confirm button are revealed. Both the back icon and confirm leave
 * through handleBackPress.
 */
package com.telveren.project.ui.orderflow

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

class MarketPayTermsFragment : BaseChildFragment() {

    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration() = 300L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleBackPress()
        }
        loadTerms()
    }

    private fun loadTerms(){
        requireView().findViewById<WebView>(R.id.webViewTerms).webViewClient = object : WebViewClient() {
            // Links open inside the same WebView: loadUrl is called and true is returned. The url
            // is asserted non-null.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A page can finish after this fragment's view is destroyed; requireView would
                // throw then, so the callback returns early.
                if (this@MarketPayTermsFragment.view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.webViewTerms).visibility = View.VISIBLE
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
            }
        }
        // Loading starts only after the client is set, so the first page's finish reaches
        // onPageFinished.
        requireView().findViewById<WebView>(R.id.webViewTerms).loadUrl("https://marketfinance.com/telveren-marketpay")
    }


}
