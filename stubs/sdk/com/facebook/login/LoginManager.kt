// Stand-in for Facebook Login: logging in returns, through the fragment's onActivityResult on
// the main thread, the profile a test has set in `profile` (id, first_name, last_name, email);
// with none set the login is cancelled. A CallbackManager given to registerCallback hands that
// result to the callback: onSuccess with a token for the profile, or onCancel.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import org.json.JSONObject

class LoginManager private constructor() {

    @Suppress("UNUSED_PARAMETER")
    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        val resultCode = if (profile != null) Activity.RESULT_OK else Activity.RESULT_CANCELED
        @Suppress("DEPRECATION")
        Handler(Looper.getMainLooper()).post { fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null) }
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.register(LOGIN_REQUEST_CODE) { resultCode, _ ->
            val signedIn = profile
            if (resultCode == Activity.RESULT_OK && signedIn != null) {
                callback.onSuccess(LoginResult(AccessToken(signedIn.optString("id"), signedIn)))
            } else {
                callback.onCancel()
            }
        }
    }

    companion object {
        private const val LOGIN_REQUEST_CODE = 0xFB01
        private val instance = LoginManager()

        /** The Facebook profile the login screen would sign in; set by a test. */
        @JvmStatic
        var profile: JSONObject? = null

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
