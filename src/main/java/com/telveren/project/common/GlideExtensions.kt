/*
 * Shows the placeholder at once, then has Glide load the url into this ImageView with the same
 * placeholder.
 */
package com.telveren.project.common

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.load(url: String?, placeHolder: Int) {
    setImageResource(placeHolder)
    Glide.with(this.context)
        .load(url)
        .placeholder(placeHolder)
        .into(this)
}
