/*
 * Hosts the order flow's child screens inside the containerOrderFlow frame and restyles the
 * frame's top margin and the back and close icons whenever onScreenUpdated reports a new screen.
 * Once the activity is created, init reads the arguments and adds the first child screen, passing
 * along only the "service_item" parcelable. Later screens come through addFullScreen or one of the
 * addScreen overloads on the child fragment manager. Each of these tells the current child it is
 * being unloaded, flushes pending transactions, then replaces or adds the new screen and may put
 * it on the back stack. The close button pops the activity's own back stack, not this container's
 * child stack.
 */
package com.telveren.project.ui.orderflow

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.BaseParentFragment
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil

import timber.log.Timber

class OrderFlowContainerFragment : BaseParentFragment() {


    /**
     * The style is chosen by the fragment's simple class name. For example,
     * "SavedLocationsFragment" gets zero margins and dark blue icons, while any other name, such
     * as "BottomAddressListFragment", gets a 64dp top margin and white icons. Renaming one of the
     * three matched classes moves it to the else branch without any error.
     */
    override fun onScreenUpdated(fragment: Fragment) {

        Timber.d("ScreenUpdated:${fragment}")
        Timber.d("Size :${fragment.view?.height},${requireView().findViewById<FrameLayout>(R.id.containerOrderFlow).width}")
        val presentFragmentName = fragment.javaClass.simpleName

        // The cast requires the frame's parent to supply margin-capable layout params. The same
        // object is changed and then assigned back so that the frame lays itself out again with
        // the new margin.
        val layoutParams =
            requireView().findViewById<FrameLayout>(R.id.containerOrderFlow).layoutParams as ViewGroup.MarginLayoutParams


        if (StringUtil.isEqual(presentFragmentName, "LocationSearchFragment")
            || StringUtil.isEqual(presentFragmentName, "SavedLocationsFragment")
            || StringUtil.isEqual(presentFragmentName, "FirstOrderLocationFragment")
        ) {

            // MULTIPLY tints the icon's own pixels by the colour, so transparent areas stay
            // transparent.
            requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.darker_blue),
                PorterDuff.Mode.MULTIPLY
            )
            requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.darker_blue),
                PorterDuff.Mode.MULTIPLY
            )
            layoutParams.setMargins(0, 0, 0, 0)
            requireView().findViewById<FrameLayout>(R.id.containerOrderFlow)
                .layoutParams = layoutParams


        } else {
            layoutParams.setMargins(
                0,
                CommonUtil.convertDpToPixel(context, 64).toInt(),
                0,
                0
            )
            requireView().findViewById<FrameLayout>(R.id.containerOrderFlow)
                .layoutParams = layoutParams


            requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.white),
                PorterDuff.Mode.MULTIPLY
            )
            requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.white),
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Every transaction in this class targets this id, so the frame is the single slot the child
     * screens share.
     */
    override fun getContainerId() = R.id.containerOrderFlow


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_orderflow_container, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back goes to the base class's handleBackPress, and close goes to handleClose below.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack)
            .setOnClickListener { handleBackPress() }
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose)
            .setOnClickListener { handleClose() }
    }

    private fun handleClose() {
        // This uses the activity's fragment manager, so it pops the activity-level entry that
        // holds this whole container, not just one child step.
        activity?.supportFragmentManager?.popBackStack()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here, after onViewCreated, so the container view already exists when the first
        // child is added.
        init()

    }

    private fun init() {
        // If there are no arguments, nothing is added and the container stays empty.
        arguments?.apply {

            // A fresh Bundle keeps the child's arguments apart from this fragment's own. A missing
            // "service_item" is forwarded as null.
            val bundle = Bundle()
            bundle.putParcelable("service_item", getParcelable("service_item"))

            // getBoolean returns false when the key is absent, so BottomAddressListFragment is the
            // default first screen.
            if (getBoolean("is first time")) {
                addFragment(
                    FirstOrderLocationFragment().apply {
                        arguments = bundle
                    },
                    true, "FirstOrderLocationFragment"
                )
            } else {
                addFragment(
                    BottomAddressListFragment().apply {
                        arguments = bundle
                    }, true, "BottomAddressListFragment"
                )
            }
        }

    }

    /**
     * Always replaces, so the previous child is removed rather than left underneath the new one.
     */
    fun addFullScreen(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String
    ) {
        val curFrag = getCurrentFragment()
        curFrag?.onUnLoaded()

        // Flushes earlier commits first, so this transaction is applied after them rather than
        // interleaving with them.
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(getContainerId(), baseFragment)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // Commits even after state has been saved, but the change can be lost if the activity is
        // later restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * With a back stack, hidePre picks replace (previous child removed) or add (new child stacked
     * over the previous view). Without a back stack, it always replaces and hidePre is ignored.
     */
    fun addScreen(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String,
        hidePre: Boolean
    ) {
        val curFrag = getCurrentFragment()
        curFrag?.onUnLoaded()
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()

        if (addToBackStack) {

            if (hidePre) {
                transaction.replace(getContainerId(), baseFragment)
            } else {
                transaction.add(getContainerId(), baseFragment)
            }
            transaction.addToBackStack(tag).commitAllowingStateLoss()
        } else {
            transaction.replace(getContainerId(), baseFragment).commitAllowingStateLoss()
        }

    }


    fun addScreen(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String,
        hidePre: Boolean,
        sharedView: View
    ) {
        val curFrag = getCurrentFragment()
        curFrag?.onUnLoaded()
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()

        if (addToBackStack) {

            // The shared element is registered only when the view has a non-empty transition name,
            // since the transaction needs that name to pair views.
            if (!TextUtils.isEmpty(ViewCompat.getTransitionName(sharedView)))
                transaction.addSharedElement(
                    sharedView,
                    ViewCompat.getTransitionName(sharedView)!!
                )

            if (hidePre) {
                transaction.replace(getContainerId(), baseFragment)
            } else {
                transaction.add(getContainerId(), baseFragment)
            }
            transaction.addToBackStack(tag).commitAllowingStateLoss()
        } else {
            // In this branch the view's transitionName is passed without the emptiness check used
            // above.
            transaction.replace(getContainerId(), baseFragment)
                .addSharedElement(sharedView, sharedView.transitionName)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Unlike the other overloads, hidePre and addToBackStack act independently here. A null map
     * adds no shared elements, and each key is used as the transition name for its view.
     */
    fun addScreen(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String,
        hidePre: Boolean,
        sharedView: Map<String, View>?
    ) {
        val curFrag = getCurrentFragment()
        curFrag?.onUnLoaded()
        childFragmentManager.executePendingTransactions()
        val transaction = childFragmentManager.beginTransaction()
        sharedView?.apply {
            for (element in entries) {
                transaction.addSharedElement(element.value, element.key)
            }
        }

        if (hidePre) {
            transaction.replace(getContainerId(), baseFragment)
        } else {
            transaction.add(getContainerId(), baseFragment)
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }

        transaction.commitAllowingStateLoss()
    }

    fun setBackgroundColor(color: Int) {

        // requireView throws if the view is gone, so this may only be called while the view
        // exists.
        requireView().findViewById<FrameLayout>(R.id.containerOrderFlow)?.apply {
            setBackgroundColor(color)
        }

    }
}
