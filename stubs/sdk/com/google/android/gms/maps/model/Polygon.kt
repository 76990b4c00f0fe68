// Stand-in for the Google Maps SDK: a shape on a map. The app only ever removes one (it never
// adds any), so this holds only that removal.
package com.google.android.gms.maps.model

class Polygon internal constructor() {
    var isRemoved = false; private set

    fun remove() {
        isRemoved = true
    }
}
