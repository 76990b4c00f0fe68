/*
 * Holds an invoice response and its listener, and run gives the response to onSuccess, the
 * counterpart of the onFailure call in FetchInvoiceUrlFailure.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.InvoiceResponse

/**
 * Executed when fetch booking Invoice url successful
 */
internal class FetchInvoiceUrlSuccess(
        private val apiListener: ApiListener<InvoiceResponse>,
        private val invoiceResponse: InvoiceResponse) {

    fun run() {
        apiListener.onSuccess(invoiceResponse)
    }
}
