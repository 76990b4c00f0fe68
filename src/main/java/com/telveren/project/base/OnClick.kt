/*
 * Click callback that passes the clicked item, its position and a tag.
 */
package com.telveren.project.base

interface OnClick<T> {

    fun onClick(dataModel: T, pos: Int, tag: String)

}
