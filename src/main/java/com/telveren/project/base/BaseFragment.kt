/*
 * Base fragment that forwards error, message, busy-progress, dialog and back-press requests to a
 * BaseActivity host, and offers keyboard helpers for views. As a ScreenListener it counts each
 * load and then calls onPageVisible, so subclasses react in onPageVisible. Subclasses override
 * getAnimTypes and getAnimDuration, which BaseParentFragment reads when animating a transaction.
 */
package com.telveren.project.base

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.AnimTypes

abstract class BaseFragment:Fragment(), ScreenListener {

    /**
     * Returns false when the back press is not consumed; BaseParentFragment overrides it to pop
     * its own child stack.
     */
    open fun onBackPressed(): Boolean {
        return false
    }


    protected fun showError(telverenError: TelverenError){
        if (activity is BaseActivity){
            (activity as BaseActivity).showError(telverenError)
        }
    }

    protected fun showError(errorMessage:String){
        if (activity is BaseActivity){
            (activity as BaseActivity).showError(errorMessage)
        }
    }

    protected fun showMessage(errorMessage: String){
        if (activity is BaseActivity){
           (activity as BaseActivity).showError(errorMessage)
        }
    }

    protected fun handleBackPress() {
        activity?.onBackPressed()
    }

    fun showBusyProgress() {
        (activity as BaseActivity?)?.showBusyProgress()
    }

    fun showSuccessDialog(heading:String,description:String) {
        (activity as BaseActivity?)?.showSuccessDialog(heading,description)
    }

    fun hideBusyProgress() {
        (activity as BaseActivity?)?.hideBusyProgress()
    }



    open fun getAnimTypes(): AnimTypes {
        return AnimTypes.NONE
    }

    /**
     * The counter is raised before onPageVisible runs, so the first visible call sees
     * pageAppearanceCount of 1.
     */
    override fun onDidLoad() {
        pageAppearanceCount++
        onPageVisible()
    }

    override fun onUnLoaded() {

    }

    protected var pageAppearanceCount : Int = 0

    open fun getAnimDuration(): Long {
        return 0L
    }

    protected open fun onPageVisible() {

    }

    fun showDialog() {
        (activity as BaseActivity?)?.showDialog()
    }




    /**
     * Renames the JVM method so it does not clash with the View.hideKeyboard extension, whose
     * signature also takes a single View.
     */
    @JvmName("hideKeyboardOf")
    protected fun hideKeyboard(view: View) = view.hideKeyboard()

    protected fun View.hideKeyboard() {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
    }

    protected fun View.showKeyboard() {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Requests input for this view
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

}
