/*
 * Declares the contract for uploading an order's files, with the result or error delivered through
 * ApiListener.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.upload.FileUploadResponse

interface FileUpLoadRepository {
    fun uploadFile(orderId:String,fileUpLoadInfo:List<FileInfoItem>,apiListener:ApiListener<FileUploadResponse>)
}
