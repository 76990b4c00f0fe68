/*
 * Delivers a stored company search response to its listener, with run forwarding it to onSuccess
 * without changes.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.CompanySearchResponse

internal class CompanyInfoRequestSuccess(
        private val apiListener: ApiListener<CompanySearchResponse>,
        private val getCompanyInfoResponse: CompanySearchResponse) {

    fun run() {
        apiListener.onSuccess(getCompanyInfoResponse)
    }
}
