/*
 * Shows the user's saved addresses in a RecyclerView, fed by the LiveData that
 * JobFlowViewModel.fetchSavedAddress returns. onViewCreated wires the back and add-new buttons,
 * starts observing and may fade in the content, and onActivityCreated attaches the adapter.
 * savedList is shared by reference with the adapter, so every response handler mutates it in place
 * and then notifies the adapter. Tapping add-new pushes AddNewSavedLocationFragment onto the home
 * activity.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.AddressLocationResponse
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import timber.log.Timber

/**
 * Per-child fade-in time in milliseconds for animateView, separate from the 300 ms that
 * getAnimDuration reports to the base class.
 */
private const val SCREEN_ANIM_DURATION = 500L

class SavedAddressesFragment : BaseChildFragment() {
    private val jobFlowViewModel by lazy {
        getViewModel<JobFlowViewModel>()
    }

    /**
     * The adapter holds this same list, so changes must be followed by a notify call; it starts
     * with one PaginationModel entry that is shown until the first response clears it.
     */
    private val savedList = arrayListOf<BaseModel>().apply {
        add(PaginationModel("", ""))
    }

    private val savedAddressAdapter = JobFlowAdapter(savedList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {


        }
    })

    /**
     * When true, onViewCreated fades in the children of the saved-address container.
     */
    private var isAnimRequired = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewAddNew).setOnClickListener {
            handleAddNewAddress()
        }

        // Bound to viewLifecycleOwner, so the observer is removed when this fragment's view is
        // destroyed.
        jobFlowViewModel.fetchSavedAddress().observe(viewLifecycleOwner, getSavedAddressExistObserver())
        if (isAnimRequired) {
            animateView(requireView().findViewById<ConstraintLayout>(R.id.containerSavedAddress))
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saved_address, container, false)
    }

    private fun animateView(mainView: View) {
        // Only direct children are faded; each is set to alpha 0 and animated to 1 over 500 ms,
        // all starting together, and a non-ViewGroup argument is left untouched.
        if (mainView is ViewGroup) {
            (0 until mainView.childCount)
                    .map { mainView.getChildAt(it) }.forEach {
                        it.alpha = 0f
                        it.animate().alpha(1f).setDuration(SCREEN_ANIM_DURATION).start()

                    }
        }
    }

    /**
     * Runs after onCreateView, so requireView returns the inflated layout here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSavedAddress).adapter = savedAddressAdapter
    }


    //Getters
    private fun getSavedAddressExistObserver(): Observer<Resource<AddressLocationResponse>> {
        return Observer {

            // SUCCESS assumes non-null data and ERROR a non-null message, since the !! operator
            // throws otherwise; any other status is ignored.
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleSavedAddressResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }

                else -> {
                    //do nothing
                }
            }


        }
    }


    private fun handleSavedAddressResponse(data: AddressLocationResponse) {
        // Clearing first drops the placeholder and any earlier result, so the list holds exactly
        // the returned locations, or throws if detailsOfLocation is null.
        savedList.clear()
        savedList.addAll(data.detailsOfLocation!!)
        savedAddressAdapter.notifyDataSetChanged()

    }

    /**
     * On failure the list is emptied, including the placeholder, before the message is shown.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        savedList.clear()
        savedAddressAdapter.notifyDataSetChanged()
        showError(message)

    }

    private fun handleAddNewAddress() {
        val fragment = AddNewSavedLocationFragment()
        // The new screen is added only when the host is TelverenHomeActivity. Otherwise the tap does
        // nothing.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(fragment, fragment.javaClass.simpleName, true)
        }

    }

    override fun onDidLoad() {
        super.onDidLoad()
        // Registers another observer on a fresh fetchSavedAddress call; any observer still
        // attached replaces the list each time it receives a result.
        jobFlowViewModel.fetchSavedAddress().observe(viewLifecycleOwner, getSavedAddressExistObserver())
    }

    //Override

    override fun getAnimDuration(): Long {
        // Duration in milliseconds that this fragment reports to the base class for its
        // transition.
        return 300
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }
}
