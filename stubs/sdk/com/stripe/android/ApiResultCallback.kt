// Stand-in for the Stripe Android SDK: the outcome of a Stripe call.
package com.stripe.android

interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
