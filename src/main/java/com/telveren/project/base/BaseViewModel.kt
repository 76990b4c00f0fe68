/*
 * Abstract base view model offering a getUserId that returns a constant string.
 */
package com.telveren.project.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel<T> : ViewModel(){

    fun getUserId() : String{
       return "47"
    }
}
