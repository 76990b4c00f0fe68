package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.UpdateCompanyResponse

/**
 * The listener receives a TelverenError wrapping the exception, not the raw one.
 */
fun notifyUpdateCompanyFailure(
        apiListener: ApiListener<UpdateCompanyResponse>,
        exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
