/*
 * Base container fragment that keeps its own stack of child fragments in childFragmentManager,
 * inside the view that getContainerId names. Callers switch children through replaceFragment or
 * the addFragment overloads, each telling the outgoing child onUnLoaded first. A back stack
 * listener then shows the new top child if it is hidden and calls its onDidLoad, and it pops this
 * container from its parent once the child stack empties. A recursive lifecycle callback reports
 * every resumed descendant to onScreenUpdated. Both listeners are registered in onActivityCreated
 * and removed in onDestroyView.
 */
package com.telveren.project.base

import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.Fade
import androidx.transition.Slide
import com.telveren.project.constants.AnimTypes
import timber.log.Timber

abstract class BaseParentFragment:BaseFragment(), FragmentCommunicator {

    private val handler = Handler { true }

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    abstract fun onScreenUpdated(fragment: Fragment)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val listener = FragmentManager.OnBackStackChangedListener {

            val currentFragment = getCurrentFragment()
            if (currentFragment!=null){
                // addFragment with hidePre hides the old child outside the back stack, so popping
                // back does not unhide it; this restores it before onDidLoad.
                if (currentFragment.isHidden) {
                   childFragmentManager.beginTransaction().show(currentFragment).commitAllowingStateLoss()
                }
            }

            getCurrentFragment()?.onDidLoad()

            // Leave this container once its own back stack is empty
            if (childFragmentManager.backStackEntryCount == 0) {
                if (parentFragmentManager != null){
                    parentFragmentManager.popBackStack()
                }
            }


        }
        backStackListener = listener
        childFragmentManager.addOnBackStackChangedListener(listener)

       // Registered recursively, so resumes of nested grandchildren also reach onScreenUpdated.
       childFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallBack, true)
    }

    abstract fun getContainerId(): Int

    override fun replaceFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {
        getCurrentFragment()?.onUnLoaded()

        getCurrentFragment()?.onUnLoaded()

        // Runs queued commits first, so the new transaction stacks on an up-to-date container.
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()

        // Transitions are set only for animated fragments, and on both the outgoing and the
        // incoming fragment.
        if (baseFragment.getAnimTypes()!=AnimTypes.NONE){
            setTransactionAnimation(transaction,baseFragment.getAnimTypes(),baseFragment)
        }

        // Without addToBackStack the replaced child cannot be restored by onBackPressed, and the
        // back stack listener does not fire for this change.
        if (addToBackStack) {
            transaction.replace(getContainerId(), baseFragment)
                .addToBackStack(tag).commitAllowingStateLoss()
        } else {
            transaction.replace(getContainerId(), baseFragment)
                .commitAllowingStateLoss()
        }

    }

    override fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {
        getCurrentFragment()?.onUnLoaded()

        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()

        if (addToBackStack) {
            transaction.add(getContainerId(), baseFragment)
                .addToBackStack(tag)
                .commit()
        } else {
            transaction.add(getContainerId(), baseFragment).commit()
        }
    }

    override fun addFragment(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String,
        hidePre: Boolean
    ) {
        // Captured before the add, so it still refers to the outgoing child when hidePre hides it.
        val currentFragment = getCurrentFragment()
        getCurrentFragment()?.onUnLoaded()

        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()

        if (baseFragment.getAnimTypes()!=AnimTypes.NONE){
            setTransactionAnimation(transaction,baseFragment.getAnimTypes(),baseFragment)
        }

        if (addToBackStack) {
            transaction.add(getContainerId(), baseFragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
        } else {
            transaction.add(getContainerId(), baseFragment)
                .commitAllowingStateLoss()
        }
        // The hide runs as its own transaction and is not put on the back stack.
        if (currentFragment!=null && hidePre){
            childFragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a
     * BaseChildFragment, so ScreenListener calls are skipped for it.
     */
    override fun getCurrentFragment(): BaseChildFragment? {
        val fragment = childFragmentManager.findFragmentById(getContainerId())
        if (fragment is BaseChildFragment) {
            return fragment
        }
        return null
    }

    /**
     * Returns true when a child entry was popped; false means the child stack was already empty
     * and the back press is unhandled here.
     */
    override fun onBackPressed(): Boolean {
        childFragmentManager.executePendingTransactions()
        return childFragmentManager.popBackStackImmediate().apply {
            if (this) {
                childFragmentManager.executePendingTransactions()
            }
        }
    }


    private val fragmentLifecycleCallBack = object :FragmentManager.FragmentLifecycleCallbacks(){

        override fun onFragmentActivityCreated(
            fm: FragmentManager,
            f: Fragment,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState)
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            onScreenUpdated(f)
        }
    }

    /**
     * Both listeners must be removed because onActivityCreated adds them again whenever the view
     * is recreated; otherwise they would run twice.
     */
    override fun onDestroyView() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallBack)
        backStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    protected  fun setTransactionAnimation(
        transaction: FragmentTransaction,
        animTypes: AnimTypes,
        enterFragment: BaseFragment?
    ) {
        // Still the outgoing child, since the transaction has not been committed yet.
        val currentFragment = getCurrentFragment()
        Timber.d("CurrentFrag:$currentFragment")
        Timber.d("transaction:$transaction")

        // Each duration comes from the fragment the transition is set on, so a fragment keeping
        // BaseFragment's getAnimDuration of 0 switches instantly; the 300 and 0 fallbacks apply
        // only when that fragment is null.
        when (animTypes) {
            AnimTypes.FADED_IN_FADE_OUT -> {
                val exitFragment = Fade().apply {
                    duration = currentFragment?.getAnimDuration() ?: 300
                }
                currentFragment?.exitTransition = exitFragment

                val enterTransition = Fade().apply {
                    duration = enterFragment?.getAnimDuration() ?: 300
                }
                enterFragment?.enterTransition = enterTransition
            }


            AnimTypes.SLIDE_IN_SLIDE_OUT -> {
                val exitTransition = Slide().apply {
                    duration = currentFragment?.getAnimDuration() ?: 0
                }
                if (currentFragment != null) {
                    currentFragment.exitTransition = exitTransition
                }

                val enterTransition: Slide = Slide().apply {
                    duration = enterFragment?.getAnimDuration() ?: 0
                }
                if (enterFragment != null) {
                    enterFragment.enterTransition = enterTransition
                }
            }

            else -> {}
        }

    }

}
