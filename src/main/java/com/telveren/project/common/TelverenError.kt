/*
 * Carries an error text and code as an Exception; built from a Throwable, it takes its message or
 * else toString(), and the HTTP status of an HttpException or else -1.
 */
package com.telveren.project.common

import retrofit2.HttpException

class TelverenError(
    val errorMessage: String,
    val errorCode: Int
) : java.lang.Exception() {

    constructor(throwable: Throwable) : this(
        errorMessage = throwable.message ?: throwable.toString(),
        errorCode = if (throwable is HttpException) throwable.code() else -1
    )
}
