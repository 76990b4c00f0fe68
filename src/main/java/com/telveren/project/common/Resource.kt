/*
 * Wraps a request result with its status, optional data and message. The factories fill the fields
 * for each state: success and loading carry no message, error carries a message, and errorCode
 * stays -1 unless the three-argument error supplies one.
 */
package com.telveren.project.common

data class Resource<out T>(val status: RequestStatus, val data: T?, val message: String?,
                           var errorCode: Int? = -1) {
    companion object {

        fun <T> success(data: T?): Resource<T> {
            return Resource(RequestStatus.SUCCESS, data, null)
        }

        fun <T> error(message: String, data: T?): Resource<T> {
            return Resource(RequestStatus.ERROR, data, message)
        }


        fun <T> error(message: String, data: T?, errorCode: Int?): Resource<T> {
            return Resource(RequestStatus.ERROR, data, message, errorCode)
        }


        fun <T> loading(data: T?): Resource<T> {
            return Resource(RequestStatus.LOADING, data, null)
        }
    }
}
