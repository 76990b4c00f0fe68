// Stand-in for the AppsFlyer SDK (ad attribution): in-app event names.
package com.appsflyer

object AFInAppEventType {
    const val PURCHASE = "af_purchase"
    const val COMPLETE_REGISTRATION = "af_complete_registration"
}
