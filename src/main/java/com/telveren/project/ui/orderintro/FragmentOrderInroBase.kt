/*
 * Base for the intro pages, holding the page index, which stays -1 until it is assigned, and an
 * optional action listener.
 */
package com.telveren.project.ui.orderintro

import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick

abstract class FragmentOrderInroBase : BaseFragment() {
    var screenPosition: Int = -1
    private var onActionClick: OnClick<FragmentOrderInroBase>? = null

    fun setActionListener(onClick: OnClick<FragmentOrderInroBase>) {
        this.onActionClick = onClick
    }
}
