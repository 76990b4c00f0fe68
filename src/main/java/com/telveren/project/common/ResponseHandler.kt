/*
 * Turns a value or an exception into a Resource. Errors get a code by exception type: an HTTP
 * error keeps its status code, a socket timeout gets -1, and any other exception gets
 * Int.MAX_VALUE. When the exception has no message, its toString text is used instead.
 */
package com.telveren.project.common

import retrofit2.HttpException
import java.net.SocketTimeoutException

open class ResponseHandler {

    fun <T : Any> handleSuccess(data: T): Resource<T> {
        return Resource.success(data)
    }

     fun <T> handleError(e: Exception): Resource<T> {
         return when (e) {
             is HttpException -> Resource.error(e.message(), null, e.code())
             is SocketTimeoutException -> Resource.error(e.message ?: e.toString(), null, -1)
             else -> Resource.error(e.message ?: e.toString(), null,  Int.MAX_VALUE)
        }
    }

}
