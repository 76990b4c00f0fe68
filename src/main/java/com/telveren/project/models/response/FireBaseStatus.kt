/*
 * The two phases a phone verification reports: code sent, then success.
 */
package com.telveren.project.models.response

enum class FireBaseStatus {
    CODE_SENT,
    SUCESS
}
