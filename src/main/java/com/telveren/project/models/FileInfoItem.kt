/*
 * @Parcelize generates the parcel code for a file's name and content type and for its mutable
 * upload status and error.
 */
package com.telveren.project.models

import android.os.Parcelable

import com.telveren.project.common.BaseModel

import kotlinx.parcelize.Parcelize

@Parcelize
data class FileInfoItem (val name: String, val contentType: String = "", var uploadStatus: UploadStatus=UploadStatus.NOT_STARTED, var exception: java.lang.Exception?=null) : BaseModel,Parcelable
