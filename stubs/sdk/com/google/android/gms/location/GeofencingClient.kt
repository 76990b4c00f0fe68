// Stand-in for the Google Play services geofencing client. The app only makes one and adds no
// fences, so it has no members.
package com.google.android.gms.location

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class GeofencingClient(context: Context)
