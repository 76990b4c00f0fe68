/*
 * Holds a menu entry's integer icon value and its title, both nullable and set when the item is
 * built.
 */
package com.telveren.project.models

import com.telveren.project.common.BaseModel

data class MenuItem(val icon: Int?, val title: String?):BaseModel
