package com.telveren.project.base

import com.telveren.project.common.ApiListener
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.network.TelverenApi
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

abstract class BaseRepository(
    val preferenceManager: TelverenPreference,
    val restService: TelverenApi) {

    protected var completableJob: CompletableJob = Job()

    /**
     * Cancels the job, and with it any call still running, unless it is already cancelled.
     */
    fun onClear() {
        Timber.d( "Repository Clear")
        if (!completableJob.isCancelled) {
            Timber.d("Repository Running Job Clearing")
            completableJob.cancel(CancellationException("Clearing the job"))
        }
    }

    /**
     * Runs [apiCall] on the IO dispatcher under completableJob and hands its answer to [onSuccess], or its
     * failure to [onFailure], on the main thread.
     */
    protected fun <T> callApi(
        apiListener: ApiListener<T>,
        onSuccess: suspend (T) -> Unit = { apiListener.onSuccess(it) },
        onFailure: suspend (Exception) -> Unit = { apiListener.onFailure(TelverenError(it)) },
        apiCall: suspend () -> T
    ) {
        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val response = apiCall()
                withContext(Dispatchers.Main) {
                    onSuccess(response)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onFailure(e)
                }
            }
        }
    }

    // Any failure of the call, other than cancellation, is mapped to an error resource
    protected suspend fun <T> doSafeApiCall(apiCall: suspend () ->T): Resource<T> {
        return try {
            Resource.success(apiCall())

        }
        catch (c: CancellationException) {
            throw c
        }
        catch (t: Throwable) {
            Timber.e(t)
            Resource.error(t.message ?: "", null)
        }
    }

}
