/*
 * BaseParentFragment calls onUnLoaded before switching children and onDidLoad after back stack
 * changes.
 */
package com.telveren.project.base

interface ScreenListener {

    fun onDidLoad()

    fun onUnLoaded()
}
