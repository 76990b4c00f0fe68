/*
 * Turns a failed invoice URL fetch into a listener callback, where run wraps the stored exception
 * in a TelverenError and passes it to onFailure.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.InvoiceResponse

/**
 * Executed when invoice url fetch fails
 */
internal class FetchInvoiceUrlFailure(
        private val apiListener: ApiListener<InvoiceResponse>,
        private val exception: java.lang.Exception) {

    fun run(){
        apiListener.onFailure(TelverenError(exception))
    }
}
