/*
 * Forwards an UpdateCompanyResponse unchanged to the listener's onSuccess, pairing with
 * notifyUpdateCompanyFailure, which wraps exceptions in TelverenError.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.UpdateCompanyResponse

fun notifyUpdateCompanySuccess(apiListener: ApiListener<UpdateCompanyResponse>,
                              updateCompanyResponse: UpdateCompanyResponse) {
    apiListener.onSuccess(updateCompanyResponse)
}
