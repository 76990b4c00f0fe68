// Stand-in for the AppsFlyer SDK (ad attribution): in-app event parameter names.
package com.appsflyer

object AFInAppEventParameterName {
    const val REVENUE = "af_revenue"
    const val CONTENT_TYPE = "af_content_type"
    const val CONTENT_ID = "af_content_id"
    const val CURRENCY = "af_currency"
}
