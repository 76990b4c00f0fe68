/*
 * Passes the SetDefaultResponse it was built with straight to the listener's onSuccess when
 * invoked, without storing or changing anything.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.SetDefaultResponse

class RemoveCardRequestSuccess(private val apiListener: ApiListener<SetDefaultResponse>,
                               private val setDefaultResponse: SetDefaultResponse) {

    operator fun invoke() {
        apiListener.onSuccess(setDefaultResponse)
    }
}
