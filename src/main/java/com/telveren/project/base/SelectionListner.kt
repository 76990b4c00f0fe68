/*
 * Selection callback that passes the chosen item and a tag string.
 */
package com.telveren.project.base

interface SelectionListner<T> {

    fun onSelect(dataModel: T, tag: String)

}
