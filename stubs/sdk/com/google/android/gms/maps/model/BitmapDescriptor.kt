// Stand-in for the Google Maps SDK: names the image a marker is drawn with.
package com.google.android.gms.maps.model

class BitmapDescriptor internal constructor(val resourceId: Int)
