/*
 * Hosts a card transaction verification page inside a WebView and hands its outcome back to a
 * caller. The fragment reads a start URL and a return URL from its arguments, turns on JavaScript
 * and DOM storage, and loads the start URL, keeping every navigation inside the WebView. When a
 * page starts loading whose URL contains the return URL, that full URL goes to the listener given
 * through setSelectionListener, and the activity's back handling closes the screen. The listener
 * must be set before that redirect, because a null listener is skipped and the result is dropped.
 */
package com.telveren.project.ui.orderflow

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.SelectionListner
import com.telveren.project.constants.AnimTypes

import timber.log.Timber

class Stripe3DFragment :BaseChildFragment() {

    /**
     * Both are read from the arguments in onViewCreated and are required: loadTerms and
     * onPageStarted dereference them with !!, which throws if the "url" or "returnurl" argument is
     * absent.
     */
    private var url: String? = null
    private var returnUrl: String? = null
    /**
     * Receives the URL that reached the return address; while null, the result is not delivered
     * anywhere.
     */
    private var selectionListener: SelectionListner<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            url = it.getString("url")
            returnUrl = it.getString("returnurl")
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewHeader).text =
            resources.getString(R.string.varify_transaction)
        // The back icon and the confirm button both leave through the same handleBackPress call.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleBackPress()
        }
        loadTerms()
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    private fun loadTerms() {

        // All configuration happens before the loadUrl at the end, so the client and the
        // JavaScript interface are in place for the very first request.
        requireView().findViewById<WebView>(R.id.webViewTerms)!!.apply {


            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            requireView().findViewById<WebView>(R.id.webViewTerms).webViewClient =
                object : WebViewClient() {
                    // Loading the URL here and returning true keeps every link in this WebView
                    // rather than handing it to another app.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        view?.loadUrl(url!!)
                        return true
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        super.onPageStarted(view, url, favicon)

                        // Reaching the return URL ends the verification: report it and close
                        if (url!!.contains(returnUrl!!)) {

                            // The whole started URL, query string included, is passed on, so the
                            // caller can read result parameters from it; because the test is
                            // contains, a page at .../done?id=7 matches a return URL of .../done.
                            selectionListener?.onSelect(url, "tag")
                            // The listener runs first, so it has the result before the fragment is
                            // closed.
                            activity?.onBackPressed()
                        }


                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        super.onReceivedError(view, request, error)
                    }

                    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
                        super.onUnhandledKeyEvent(view, event)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // A page can finish after the fragment's view is gone; returning here
                        // keeps requireView from throwing in that case.
                        if (this@Stripe3DFragment.view == null) return
                        if (requireView().findViewById<ProgressBar>(R.id.progressCircular) != null && requireView().findViewById<WebView>(R.id.webViewTerms) != null) {
                            // This runs on every finished page, not only the first, and swaps the
                            // spinner for the page.
                            requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility =
                                View.GONE
                            requireView().findViewById<WebView>(R.id.webViewTerms).visibility =
                                View.VISIBLE
                        }

                    }
                }
            settings.javaScriptEnabled = true
            // Makes AndroidJSInterface reachable from page scripts as the global Android object.
            addJavascriptInterface(AndroidJSInterface, "Android")
            requireView().findViewById<WebView>(R.id.webViewTerms)
                .loadUrl(this@Stripe3DFragment.url!!)


        }
    }

    fun setSelectionListener(selectionListener: SelectionListner<String>) {
        this.selectionListener = selectionListener
    }


    /**
     * A singleton object, so every WebView it is added to shares this one instance; its one method
     * only writes a log line.
     */
    object AndroidJSInterface {
        @JavascriptInterface
        fun onClicked() {
            Log.d("HelpButton", "Help button clicked")
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only logs the returned intent; no result is acted on here.
        Timber.d("daytattat==" + data)
    }

    override fun getAnimDuration(): Long {
        return 300
    }


}
