// Stand-in for the Google Maps SDK: a plain fragment with an empty view. Its one GoogleMap is
// handed to each getMapAsync callback on the main thread once the view exists; the map then
// reports its first camera position idle.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

open class SupportMapFragment : Fragment() {

    val googleMap: GoogleMap by lazy { GoogleMap { view } }
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waiting.forEach { deliver(it) }
        waiting.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view == null) waiting.add(callback) else deliver(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(googleMap) }
        Handler(Looper.getMainLooper()).post { googleMap.settle() }
    }
}
