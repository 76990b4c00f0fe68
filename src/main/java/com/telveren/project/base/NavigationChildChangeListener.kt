/*
 * Callback that receives a BaseChildFragment when a container item changes.
 */
package com.telveren.project.base

interface NavigationChildChangeListener {
    fun containerItemChanged(childItem: BaseChildFragment)
}
