/*
 * Provides a company search screen that debounces typed queries, fetches matches through the
 * dashboard view model and lists them in a recycler view. Tapping a company hands it to the
 * registered selection listener and goes back. Each text change records lastSearchStr and launches
 * a delayed coroutine on the fragment's main-thread scope, which fetches only if that text is
 * still the latest after the delay. The observer sends success to handleCompanyResponse, which
 * copies results into dataModelList, the list the adapter reads. Errors clear that list. Pending
 * coroutines are cancelled in onDestroyView.
 */
package com.telveren.project.ui.welcome

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.user.CompanyItem
import com.telveren.project.models.user.CompanySearchResponse
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.utils.StringUtil

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Debounce wait in milliseconds, since delay() takes milliseconds, so a search starts 300 ms after
 * the last keystroke.
 */
const val DEBOUNCE_DELAY = 300L

class CompanySearchFragment : BaseChildFragment(), CoroutineScope {
    /**
     * Parent of every coroutine launched here; onDestroyView cancels only its children, so the Job
     * stays active and launches made after the view is recreated still run.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroyView() {
        job.cancelChildren()
        super.onDestroyView()
    }

    /**
     * The latest query text, checked again after the debounce delay to tell whether a pending
     * search has gone stale.
     */
    var lastSearchStr = ""
    /**
     * The adapter holds this same list instance, so every change must be made in place and
     * followed by a notify call.
     */
    private val dataModelList = ArrayList<BaseModel>()
    private val searchResultList = ArrayList<BaseModel>()
    /**
     * Fallback rows, shown only when a search returns nothing and the query is blank.
     */
    private val localLocationList = ArrayList<BaseModel>()
    private var selectionListener: SelectionListner<BaseModel>? = null
    private val dashBoardViewModel by viewModel<DashBoardViewModel>()
    /**
     * Becomes SEARCHING on the first edit, after which later edits no longer hide the selection
     * components.
     */
    private var userAction: USER_ACTION = USER_ACTION.NONE

    enum class USER_ACTION { NONE, SEARCHING }

    private var isSaved = false

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_address_search_map, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val linearLayoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).layoutManager =
            linearLayoutManager
        // locationAdapter is a property initialized when the fragment is constructed, so it
        // already exists by the time it is attached here.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).adapter = locationAdapter
    }


    /**
     * Only CompanyItem rows react to a tap; the listener receives the literal string "tag", and
     * the back press then closes this screen.
     */
    private val locationAdapter = JobFlowAdapter(dataModelList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, position: Int, tag: String) {
            if (dataModel is CompanyItem) {
                selectionListener?.onSelect(
                    dataModel,
                    "tag"
                )
                activity?.onBackPressed()
            }
        }
    })

    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }


    override fun onPageVisible() {
        super.onPageVisible()
        // The confirm button shows only when the page appears again; on the first appearance the
        // count is 1, so it stays hidden.
        if (pageAppearanceCount > 1) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.VISIBLE
        }
    }


    override fun onUnLoaded() {
        super.onUnLoaded()
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
    }

    private fun hideSelectionComponents() {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart).visibility = View.GONE
    }


    private val locationSearchWatcher: TextWatcher = object : TelverenTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val str = editable.toString()
            Timber.d("AfterTextChange:$str")
            // Only the first edit, while the state is still NONE, hides the confirm button and the
            // heart icon.
            if (userAction != USER_ACTION.SEARCHING) {
                hideSelectionComponents()
            }
            userAction = USER_ACTION.SEARCHING
            // If the text is unchanged, for example when the watcher fires again with the same
            // content, no new search is started.
            if (!StringUtil.isEqual(str, lastSearchStr)) {
                lastSearchStr = str
                // If "a" and then "ab" are typed within 300 ms, the coroutine for "a" wakes to
                // find lastSearchStr is "ab" and drops out, so only "ab" is fetched.
                launch {
                    delay(DEBOUNCE_DELAY)
                    // Only search if the text did not change during the debounce delay
                    if (lastSearchStr == str) {
                        dashBoardViewModel.fetchCompanyInfo(lastSearchStr)
                            .observe(
                                viewLifecycleOwner, getCompanyInfoExistObserver()
                            )
                    }
                }
            }
            // The loader shows on every change, even when no new search starts; it is hidden again
            // in handleCompanyResponse or handleError.
            requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.VISIBLE
        }
    }

    /**
     * A new observer is created for each fetch and bound to viewLifecycleOwner, so it stops when
     * the view is destroyed. On success it assumes data is non-null, on error it assumes message
     * is non-null, and either null throws through !!.
     */
    internal fun getCompanyInfoExistObserver(): Observer<Resource<CompanySearchResponse>> {
        return Observer { location ->
            when (location.status) {
                RequestStatus.SUCCESS -> {
                    handleCompanyResponse(location.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(location.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleCompanyResponse(data: CompanySearchResponse) {
        searchResultList.clear()
        // A null result or a null companyItems list throws here instead of showing an empty list.
        searchResultList.addAll(data.result?.companyItems!!)
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        showHideSearchResultView(true)
        handleSearchResult()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            .addTextChangedListener(locationSearchWatcher)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            val editTextSearch = requireView().findViewById<AppCompatEditText>(R.id.editTextSearch)
            hideKeyboard(editTextSearch)
            handleBackPress()
        }
        // On ACTION_DOWN the list animation starts, then the event is passed to the field's own
        // onTouchEvent so focus and cursor placement still work.
        requireView().findViewById<AppCompatEditText>(R.id.editTextSearch).setOnTouchListener {
                v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                handleAnimations()
            }
            v?.onTouchEvent(event) ?: true
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonMapType).visibility =
            View.GONE

    }

    private fun handleSearchResult() {
        dataModelList.clear()
        dataModelList.addAll(searchResultList)
        // If the results are empty and the query is blank, the local rows are shown instead of an
        // empty list.
        if (dataModelList.isEmpty() && StringUtil.isEmpty(lastSearchStr)) {
            dataModelList.addAll(localLocationList)
        }
        locationAdapter.notifyDataSetChanged()
        if (isSaved) {
            Timber.d("chat_plus data for location")
        }
    }


    private fun handleError(message: String) {
        hideBusyProgress()
        requireView().findViewById<ProgressBar>(R.id.progressLoader).visibility = View.GONE
        // Clearing the list keeps results from an earlier query from showing next to the error.
        dataModelList.clear()
        locationAdapter.notifyDataSetChanged()
        showError(message)
    }

    private fun showHideSearchResultView(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        val originalVisibility = requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility
        // Work happens only when the visibility actually changes; runOnUiThread runs the block at
        // once if the caller is already on the UI thread.
        if (visibility != originalVisibility) {
            Timber.d("OutsideRunRecyclerViewVisibility,Original:${originalVisibility}, req:${visibility}")
            activity?.runOnUiThread {
                Timber.d("OutsidePostRecyclerViewVisibility,Original:${originalVisibility}, req:${visibility}")
                requireView().findViewById<FrameLayout>(R.id.searchResultContainer).visibility = visibility
            }
        }
    }

    private fun handleAnimations() {
        val animation2 =
            AnimationUtils.loadAnimation(context, R.anim.anim_bottom_up_search_list)
        // Waits 200 ms before the list slides up.
        animation2.startOffset = 200
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).startAnimation(animation2)
        showHideSearchResultView(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations).animate()
    }
}
