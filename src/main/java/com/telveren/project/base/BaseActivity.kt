/*
 * Gives each screen activity one fragment container and forwards error toasts, busy progress and
 * success dialogs to UiUtils. addFragment adds on top of the current fragment instead of replacing
 * it, so earlier fragments stay attached and can optionally be hidden. After a back press pops the
 * stack, onDidLoad is called on the fragment that becomes current.
 */
package com.telveren.project.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telveren.project.common.TelverenError
import com.telveren.project.utils.UiUtils

/**
 * Hosts BaseFragments in containerId; back presses go to the top fragment first.
 */
abstract class BaseActivity : AppCompatActivity(), FragmentCommunicator {

    abstract val containerId: Int

    fun addFragment(baseFragment: BaseFragment, tag: String, addToBackStack: Boolean) {
        addFragment(baseFragment, tag, addToBackStack, false)
    }

    fun addFragment(baseFragment: BaseFragment, tag: String, addToBackStack: Boolean, hidePre: Boolean) {
        val currentFragment = supportFragmentManager.findFragmentById(containerId)
        val transaction = supportFragmentManager.beginTransaction().add(containerId, baseFragment, tag)
        if (currentFragment != null && hidePre) {
            transaction.hide(currentFragment)
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // Commits even after the activity has saved its state; such a transaction can be lost if
        // the activity is then recreated.
        transaction.commitAllowingStateLoss()
    }

    fun getCurrentVisibleFragment(): BaseFragment {
        // Throws when the container is empty or holds a fragment that is not a BaseFragment.
        return supportFragmentManager.findFragmentById(containerId) as BaseFragment
    }

    fun showError(telverenError: TelverenError) {
        showError(telverenError.errorMessage)
    }

    fun showError(errorMessage: String) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
    }

    fun showBusyProgress() {
        UiUtils.showBusyProgress(this)
    }

    fun hideBusyProgress() {
        UiUtils.hideBusyProgress()
    }

    fun showSuccessDialog(heading: String, description: String) {
        UiUtils.showSuccessDialog(this, heading, description)
    }

    fun showDialog() {
        showBusyProgress()
    }

    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(containerId)
        // A BaseFragment returning true has handled the press itself, so the activity neither pops
        // nor finishes.
        if (currentFragment is BaseFragment && currentFragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
        (supportFragmentManager.findFragmentById(containerId) as? BaseFragment)?.takeIf { it !== currentFragment }?.onDidLoad()
    }
}
