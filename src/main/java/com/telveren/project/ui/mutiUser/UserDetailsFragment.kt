/*
 * Shows one corporate user's details, read from the "user_data" Parcelable argument, and lets the
 * viewer send a role change for that user. onActivityCreated sets up the list; handleData then
 * fills the text views and stores the user's id, phone and role id in fields. handleChangeRole
 * later reads those fields to build the request. The request's LiveData states lead to a log line,
 * an error message or a success message.
 */
package com.telveren.project.ui.mutiUser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.mutiUser.adapter.CorpUserListAdapter
import com.telveren.project.ui.mutiUser.models.ChangeRoleRequest
import com.telveren.project.ui.mutiUser.models.response.ChangeRoleResponse
import com.telveren.project.ui.mutiUser.models.response.CorpUserListItem
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class UserDetailsFragment: BaseChildFragment() {

    private var employeeUserId: Int? = null
    private var userPhone: String? = null
    private var userRoleIdChange: Int? = null
    private var userData: CorpUserListItem? = null
    /**
     * Backing list handed to the adapter below; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    private val purchaseOrderList: MutableList<BaseModel> = mutableListOf()

    private val telverenPreference: TelverenPreference by inject()
    private val corporateViewModel: CorporateViewModel by viewModel()

    private val purchaseOrderAdapter = CorpUserListAdapter(
        purchaseOrderList,
        object : OnClick<BaseModel> {
            // Row taps are received but ignored.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

            }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_corp_user_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonChangeRole).setOnClickListener {
            handleChangeRole()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPOList).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPOList).adapter = purchaseOrderAdapter



        // With no arguments nothing is filled in and the id fields stay null, so a later role
        // change sends nulls for the employee and role.
        arguments?.let {
            userData = it.getParcelable("user_data")

            userData.handleData()
        }
    }

    /**
     * Stores the fields that handleChangeRole reads later, then fills the screen; the role id sent
     * in a change request is the user's current roleId taken here.
     */
    private fun CorpUserListItem?.handleData() {
        userPhone = this?.mobileNumber
        employeeUserId = this?.userId
        userRoleIdChange = this?.roleId

        requireView().findViewById<AppCompatTextView>(R.id.textViewRoleName).text = this?.title
        requireView().findViewById<AppCompatTextView>(R.id.textViewName).text = "${this?.firstName} ${this?.lastName}"
        requireView().findViewById<AppCompatTextView>(R.id.textViewEmailText).text = this?.email
        requireView().findViewById<AppCompatTextView>(R.id.textViewMobileText).text = this?.mobileNumber
        requireView().findViewById<AppCompatTextView>(R.id.textViewAssignedSite).text = this?.siteAddress
        // The active order count is joined directly to the localized suffix with no added space,
        // e.g. a count of 3 shows "3" followed at once by that text.
        requireView().findViewById<AppCompatTextView>(R.id.textViewOrder).text =
            "${this?.activeOrders}${getString(R.string.activer_orders)}"

        purchaseOrderList.clear()
        purchaseOrderList.addAll(this?.purchaseOrders!!)
        purchaseOrderAdapter.notifyDataSetChanged()
    }

    private fun handleChangeRole() {
        // The acting user comes from the stored "USER_ID" preference; the target user and role
        // come from fields set by handleData.
        val changeRole = ChangeRoleRequest(telverenPreference.getString("USER_ID"), employeeUserId, userRoleIdChange)

        // A new observer is attached on each tap, tied to viewLifecycleOwner so it stops receiving
        // updates when the view is destroyed.
        corporateViewModel.changeRole(changeRole).observe(viewLifecycleOwner, changeRoleExitObserver())
    }

    private fun changeRoleExitObserver(): Observer<Resource<ChangeRoleResponse>> {
        return Observer {
            // A null resource falls to the else branch and is only logged.
            when (it?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.ERROR -> {
                    changeRoleError(it!!.message!!)
                }
                RequestStatus.SUCCESS -> {
                    handleChangeRoleResponse(it!!.data!!)
                }

                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleChangeRoleResponse(data: ChangeRoleResponse) {
        showMessage(data.description!!)
    }

    private fun changeRoleError(error: String) {
        showError(error)
    }

    override fun getAnimTypes(): AnimTypes
        = AnimTypes.FADED_IN_FADE_OUT
    override fun getAnimDuration(): Long
        = 300
}
