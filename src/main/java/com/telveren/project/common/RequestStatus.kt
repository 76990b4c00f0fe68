/*
 * The three states a request result can be in: succeeded, failed or loading.
 */
package com.telveren.project.common

enum class RequestStatus{
    SUCCESS,
    ERROR,
    LOADING
}
