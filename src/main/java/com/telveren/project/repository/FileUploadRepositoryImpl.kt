/*
 * Uploads local files together with an order id as one multipart request and reports the outcome
 * to an ApiListener. File parts are built on the calling thread. A coroutine on Dispatchers.IO,
 * joined with completableJob, then sends them through restService and switches to Dispatchers.Main
 * before calling onSuccess or onFailure.
 */
package com.telveren.project.repository

import com.telveren.project.base.BaseRepository
import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.upload.FileUploadResponse
import com.telveren.project.network.TelverenApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class FileUploadRepositoryImpl(
    preferenceManager: TelverenPreference,
    telverenApi: TelverenApi
) : BaseRepository(preferenceManager, telverenApi), FileUpLoadRepository {

    override fun uploadFile(
        orderId: String,
        fileUpLoadInfo: List<FileInfoItem>,
        apiListener: ApiListener<FileUploadResponse>
    ) {
        val fileList: ArrayList<MultipartBody.Part> = ArrayList()

        fileUpLoadInfo.forEach {
            // Each FileInfoItem's name is treated as a filesystem path, not a display name.
            val file = prepareFilePart(it.name, it.contentType)
            if(file!=null){
                fileList.add(file)
            }
        }

        CoroutineScope(Dispatchers.IO + completableJob).launch {
            try {
                val orderIdRequest = createPartFromString(orderId)

                val response = restService.uploadFiles(orderIdRequest!!, fileList)
                withContext(Dispatchers.Main) {
                    apiListener.onSuccess(response)
                }


            } catch (e: Exception) {
                // Any exception from building the order-id part or from the upload call ends up
                // here and is wrapped in TelverenError on the main thread.
                withContext(Dispatchers.Main) {
                    apiListener.onFailure(TelverenError(e))
                }
            }
        }

    }
    private fun createPartFromString(requestId: String): RequestBody? {
        return requestId
            .toRequestBody("text/Plain".toMediaTypeOrNull())
    }

    /**
     * A contentType such as "image/png" parses to a media type, but an unparseable one like "png"
     * gives null and leaves the part untyped. Each part goes under the field files[] with the
     * path's last segment as its filename, so dir/photo.jpg is sent as photo.jpg.
     */
    private fun prepareFilePart(filePath: String, contentType: String): MultipartBody.Part {
        val file = File(filePath)
        // create RequestBody instance from file
        val requestFile = file
                .asRequestBody(contentType.toMediaTypeOrNull())

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData("files[]", file.getName(), requestFile)
    }
}
