// Stand-in for Firebase Instance ID: one id and token per install, made at first use and kept in
// the app's shared preferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() {
            val prefs = FirebaseApp.getInstance().applicationContext
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
            synchronized(this) {
                if (!prefs.contains("id")) {
                    prefs.edit()
                        .putString("id", UUID.randomUUID().toString())
                        .putString("token", UUID.randomUUID().toString().replace("-", ""))
                        .apply()
                }
            }
            return Task.forResult(InstanceIdResult(prefs.getString("id", null)!!, prefs.getString("token", null)!!))
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
