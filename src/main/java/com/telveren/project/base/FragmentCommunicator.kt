/*
 * Contract for a container that replaces, stacks and reports child fragments; BaseParentFragment
 * implements it with its child fragment manager.
 */
package com.telveren.project.base

interface FragmentCommunicator {

    fun replaceFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String)

    fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String)

    fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String, hidePre: Boolean)

    fun getCurrentFragment(): BaseFragment?
}
