// Stand-in for the Google Maps SDK: a map style, kept as the JSON text of a raw resource.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        /** Reads the raw resource; a missing resource throws Resources.NotFoundException. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context?, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context!!.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
