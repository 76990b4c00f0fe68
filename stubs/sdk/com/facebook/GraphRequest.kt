// Stand-in for the Facebook SDK's Graph API: a "me" request answers, on the main thread, with
// the profile JSON of the token's user, limited to the "fields" parameter when one is given.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {
    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse)
    }

    var parameters: Bundle = Bundle()

    fun executeAsync() {
        val answer = accessToken?.profile?.let { profile ->
            val fields = parameters.getString("fields")?.split(",")?.map { it.trim() }
            if (fields == null) JSONObject(profile.toString())
            else JSONObject().also { json -> fields.filter { profile.has(it) }.forEach { json.put(it, profile.get(it)) } }
        }
        Handler(Looper.getMainLooper()).post { callback?.onCompleted(answer, GraphResponse(answer)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest =
            GraphRequest(accessToken, callback)
    }
}
