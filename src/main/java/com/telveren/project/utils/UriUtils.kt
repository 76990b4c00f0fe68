package com.telveren.project.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object UriUtils {
    private const val IMAGE_TYPE = "image/*"
    private const val PDF_FILE_TYPE = "application/pdf"

    fun getPath(context: Context, uri: Uri): Pair<String?, String?> {
        var fileType: String? = PDF_FILE_TYPE

        // isDocumentUri is tested before the scheme checks because document Uris also use the
        // content scheme; in the other order they would all take the plain content branch.
        val absolutePath: String? = when {
            // DocumentProvider
            DocumentsContract.isDocumentUri(context, uri) -> when {
                // ExternalStorageProvider
                isExternalStorageDocument(uri) -> {

                    val docId = DocumentsContract.getDocumentId(uri)
                    // A docId such as primary:Download/a.pdf splits into the volume primary and
                    // the relative path Download/a.pdf. A primary docId with no colon makes
                    // split[1] throw.
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]

                    // Only the primary volume is mapped, to the external storage directory; any
                    // other volume gives a null path and a null type.
                    if ("primary".equals(type, ignoreCase = true)) {
                        "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    } else {
                        fileType = null
                        null
                    }
                }
                // DownloadsProvider
                isDownloadsDocument(uri) -> {
                    // getFilePath throws if the query returns no cursor. A missing row returns
                    // null, which leaves the path null while the type stays PDF.
                    val fileName = getFilePath(context, uri)
                    fileName?.let {
                        Uri.withAppendedPath(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath), it).toString()
                    }
                }
                // MediaProvider
                isMediaDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]

                    // A docId such as image:42 selects the images table and passes 42 as the _id
                    // argument below.
                    val contentUri = when (type) {
                        "image" -> {
                            fileType = IMAGE_TYPE
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        }
                        "video" -> {
                            fileType = null
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        }
                        "audio" -> {
                            fileType = null
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        else -> {
                            fileType = null
                            // A null content URI skips the getDataColumn query and yields null.
                            null
                        }
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])

                    contentUri?.let { getDataColumn(context, it, selection, selectionArgs) }
                }
                else -> {
                    fileType = null
                    null
                }
            }
            // MediaStore (and general)
            "content".equals(uri.scheme, ignoreCase = true) -> getDataColumn(context, uri, null, null)
            // File
            "file".equals(uri.scheme, ignoreCase = true) -> uri.path
            else -> {
                fileType = null
                null
            }
        }

        return Pair(absolutePath, fileType)
    }

    /**
     * Reads the _data column of the first row and returns null when the cursor is null or empty,
     * or has no such column. The finally closes the cursor on every path.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection: Array<String> = arrayOf(column)

        try {
            // A null uri fails the !! with a NullPointerException, which the
            // IllegalArgumentException catch does not handle.
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex: Int = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } catch (e: IllegalArgumentException) {
            return null
        } finally {
            cursor?.close()
        }
        return null
    }

    fun getFilePath(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
        try {
            // A null cursor fails the !! and the NullPointerException reaches the caller; the
            // finally block still runs, with nothing to close.
            cursor = context.contentResolver.query(uri, projection, null, null, null)!!
            // Note it's called "Display Name". This is
            // provider-specific, and might not necessarily be the file name.
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * Authorities are compared exactly, so these checks are case-sensitive.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean = "com.android.externalstorage.documents" == uri.authority

    private fun isDownloadsDocument(uri: Uri): Boolean = "com.android.providers.downloads.documents" == uri.authority

    private fun isMediaDocument(uri: Uri): Boolean = "com.android.providers.media.documents" == uri.authority

}
