/*
 * Lists the four states an upload can be in.
 */
package com.telveren.project.models

enum class UploadStatus{
     NOT_STARTED,
     UPLOADING,
     FAILED,
     COMPLETED
}
