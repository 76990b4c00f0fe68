/*
 * Hosts the three intro pages in a ViewPager2, with next and skip buttons, and tells pages when
 * they become selected or deselected. The adapter is built in onActivityCreated, which runs after
 * onViewCreated, so the view lookups find the pager. The same fragment instances are shared by the
 * adapter and the page-change callback, so onDidLoad and onUnLoaded reach the pages being
 * displayed. Back closes the whole intro activity.
 */
package com.telveren.project.ui.orderintro

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.ViewPagerFadeInFadeOutTransition
import com.telveren.project.constants.AnimTypes
import com.telveren.project.ui.home.TelverenHomeActivity

class FragmentIntroTutorial : BaseFragment() {
    /**
     * Index of the last selected page, used to unload it when another page is chosen; starts at
     * the first page.
     */
    private var selectedPos: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_intro_tutorial,
        container,
        false
    )


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initOrderIntroAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MaterialButton>(R.id.textViewNext).setOnClickListener {
            handleNextClick()
        }

        view.findViewById<MaterialButton>(R.id.textViewSkip).setOnClickListener {
            moveToHomeScreen()
        }

    }


    private fun initOrderIntroAdapter() {
        // Keys 0 to 2 are the page positions used by the adapter and by the callback below.
        val fragments: SparseArray<FragmentOrderInroBase> = SparseArray()
        fragments.append(0, FragmentIntroOrder())
        fragments.append(1, FragmentIntroDelivery())
        fragments.append(2, FragmentIntroConfirmation())

        val adapter = OrderIntroAdapter(this, fragments)
        // Each page records its own index; the adapter sets it again when it creates the page.
        for (item in 0 until fragments.size()) {
            fragments[item].screenPosition = item
        }
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.setPageTransformer(
            ViewPagerFadeInFadeOutTransition()
        )
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The new page is loaded before the old one is unloaded; when the position
                    // equals selectedPos, as for a first selection of page 0, the unload is
                    // skipped so the page is not unloaded right after loading.
                    fragments[position].onDidLoad()
                    if (selectedPos != position) {
                        fragments[selectedPos].onUnLoaded()
                    }
                    selectedPos = position
                    // Page 2 is the confirmation page, which has its own continue button, so next
                    // and skip are hidden there and shown again when paging back.
                    if (selectedPos == 2) {
                        view?.findViewById<MaterialButton>(R.id.textViewNext)?.isVisible = false
                        view?.findViewById<MaterialButton>(R.id.textViewSkip)?.isVisible = false
                    } else {
                        view?.findViewById<MaterialButton>(R.id.textViewNext)?.isVisible = true
                        view?.findViewById<MaterialButton>(R.id.textViewSkip)?.isVisible = true

                    }
                }
            }
        )
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.adapter = adapter
        // With three pages and a limit of 3, every page stays alive from any position, so
        // onDidLoad always finds its view.
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.offscreenPageLimit = 3
    }

    private fun moveToHomeScreen() {
        activity?.apply {
            startActivity(Intent(this, TelverenHomeActivity::class.java))
            activity?.finish()
        }
    }

    /**
     * Advances one page, for example from 1 to 2; ViewPager2 clamps a target past the last page,
     * and if the view is null the safe-called setter does nothing.
     */
    private fun handleNextClick() {
        val index = view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.currentItem
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.currentItem = index?.plus(1) ?: 0
    }

    /**
     * Steps back one page. On page 0 the target -1 clamps to 0.
     */
    private fun handlePrevClick() {
        val index = view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.currentItem
        view?.findViewById<ViewPager2>(R.id.viewPagerOrderIntro)?.currentItem = index?.minus(1) ?: 0
    }

    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    /**
     * Back closes the intro activity instead of stepping to the previous page.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    override fun getAnimDuration(): Long = 300L
}
