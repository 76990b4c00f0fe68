// Stand-in for the dhaval2404 ImagePicker library: start() returns, through the fragment's
// onActivityResult on the main thread, the file a test has set in `pickedFile` (RESULT_OK with
// its file Uri as the data), or RESULT_CANCELED when none is set. The crop, size and resolution
// settings are kept but the file is returned as it is.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.io.File

object ImagePicker {
    const val RESULT_ERROR = 64
    const val EXTRA_ERROR = "extra.error"
    private const val REQUEST_CODE = 0x1A6E

    /** The file the picker would return; set by a test. */
    @JvmStatic
    var pickedFile: File? = null

    @JvmStatic
    fun with(fragment: Fragment): Builder = Builder(fragment)

    /** The error message a RESULT_ERROR result carries. */
    @JvmStatic
    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error"

    class Builder internal constructor(private val fragment: Fragment) {
        var crop = false; private set
        var maxSizeKb = 0; private set
        var maxWidth = 0; private set
        var maxHeight = 0; private set

        fun crop(): Builder = apply { crop = true }
        fun compress(maxSize: Int): Builder = apply { maxSizeKb = maxSize }
        fun maxResultSize(width: Int, height: Int): Builder = apply { maxWidth = width; maxHeight = height }

        fun start() {
            val file = pickedFile
            val data = file?.let { Intent().setData(Uri.fromFile(it)) }
            val resultCode = if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED
            @Suppress("DEPRECATION")
            Handler(Looper.getMainLooper()).post { fragment.onActivityResult(REQUEST_CODE, resultCode, data) }
        }
    }
}
