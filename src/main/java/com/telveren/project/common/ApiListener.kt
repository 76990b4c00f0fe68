package com.telveren.project.common

/**
 * Reports a request outcome: a value of type T or a TelverenError.
 */
interface ApiListener<T> {
    fun onSuccess(dataModel: T)
    fun onFailure(error: TelverenError)
}
