/*
 * Passes a successful notification response straight to its listener when perform runs, with no
 * preference writes or other side effects.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.NotificationResponse

internal class NotificationSuccess(
    private val apiListener: ApiListener<NotificationResponse>,
    private val notificationResponse : NotificationResponse

) {

    fun perform() {
        apiListener.onSuccess(notificationResponse)
    }
}
