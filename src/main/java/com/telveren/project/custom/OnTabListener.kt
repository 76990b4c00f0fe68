/*
 * Callbacks that report a tab being selected or deselected, by position and name.
 */
package com.telveren.project.custom

interface OnTabListener {
    fun onTabSelected(pos: Int, name: String)
    fun onTabDeSelected(pos: Int, name: String)
}
