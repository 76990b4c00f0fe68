/*
 * Screen for inviting a user by mobile number with one chosen permission. onViewCreated wires the
 * back button, the number watcher and Continue, and starts the permission fetch. A successful
 * fetch appends to permissionList, the list that SideMenuAdapter shows. Continue takes the
 * permission from a checked row or the last tapped one, prefixes the number with +44, validates it
 * and calls inviteUserLink. A successful invite shows the returned description and goes back; an
 * error from either request hides progress and shows the message.
 */
package com.telveren.project.ui.mutiUser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.PermissionDataItem
import com.telveren.project.models.response.PermissionResponse
import com.telveren.project.ui.home.adapter.SideMenuAdapter
import com.telveren.project.ui.mutiUser.models.response.InviteUserLinkResponse
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_add_user.*

import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

class AddUserByLinkFragment : BaseChildFragment() {

    /**
     * Resolved through Koin on first use, which is the fetch in onViewCreated.
     */
    private val corporateViewModel: CorporateViewModel by lazy {
        getViewModel<CorporateViewModel>()
    }
    /**
     * Zero means no permission is chosen and blocks the invite. A row tap or the checked-row scan
     * replaces it.
     */
    private var permissionId: Int? = 0
    private val permissionList = ArrayList<BaseModel>()
    /**
     * Built with the same permissionList instance, so filling that list and calling
     * notifyDataSetChanged updates the rows.
     */
    private val sideMenuAdapter = SideMenuAdapter(permissionList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is PermissionDataItem) {
                permissionId = dataModel.id
                showMessage(permissionId.toString())
            }
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_user, container, false)
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Closes the roles spinner and hides the keyboard first, each only when its view is
        // present.
        imageViewBack.setOnClickListener {
            if (spinnerRoles != null) {
                spinnerRoles.dismiss()
            }

            if (editTextMobile != null) {
                hideKeyboard(editTextMobile)
            }
            handleBackPress()
        }

        CommonUtil.onChange(editTextMobile) {
            // Continue is enabled and the keyboard closed only when StringUtil.getStringLength
            // reports 10. Any other length disables the button and shows the faded background.
            if (StringUtil.getStringLength(it) == 10) {
                buttonContinue.isEnabled = true
                buttonContinue.setBackgroundResource(R.drawable.button_bg)
                hideKeyboard(editTextMobile)
            } else {
                buttonContinue.isEnabled = false
                buttonContinue.setBackgroundResource(R.drawable.button_bg_fade)

            }
            // The underline uses the primary colour while any text is entered and grey when the
            // field is empty.
            if (StringUtil.getStringLength(it) != 0) {
                viewHorizontalMobile.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            } else {
                viewHorizontalMobile.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.grey))
            }
        }

        buttonContinue.setOnClickListener {
            handleContinueClick()
        }

        corporateViewModel.fetchPermissions().observe(viewLifecycleOwner, getPermissionExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        recyclerViewPermissions.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerViewPermissions.adapter = sideMenuAdapter


    }

    private fun handleContinueClick() {
        // Each checked row overwrites permissionId, so the last checked row wins. With none
        // checked, the value from the last row tap, or 0, stays.
        for (index in 0 until permissionList.size) {
            val data = permissionList[index]
            if (data is PermissionDataItem) {
                if (data.isChecked != null && data.isChecked!!) {
                    permissionId = data.id
                }
            }
        }

        // Ten entered characters give a 13-character string starting with +44, which is the value
        // isValidPhoneNumber checks and the invite sends.
        val finalPhoneNumber = "+44" + editTextMobile.text.toString()
        if (StringUtil.isEqual("0", permissionId.toString())) {
            showMessage(getString(R.string.not_valid_permission))
        } else {
            if (CommonUtil.isValidPhoneNumber(finalPhoneNumber)) {
                showBusyProgress()
                editTextMobile.error = null
                showBusyProgress()
                corporateViewModel.inviteUserLink(permissionId!!, finalPhoneNumber)
                    .observe(viewLifecycleOwner, inviteUserExistObserver(finalPhoneNumber))
            } else {
                editTextMobile.error = getString(R.string.not_valid_phone_number)
            }
        }

    }

    /**
     * LOADING shows progress again. SUCCESS and ERROR expect data and message to be non-null,
     * since the !! calls throw otherwise.
     */
    private fun inviteUserExistObserver(phoneNumber: String): Observer<Resource<InviteUserLinkResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleInviteUserResponse(it.data!!, phoneNumber)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> showBusyProgress()
            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleInviteUserResponse(data: InviteUserLinkResponse, phoneNumber: String) {
        showMessage(data.description!!)
        hideBusyProgress()
        handleBackPress()
    }

    /**
     * LOADING is only logged here, so the permission fetch shows no busy indicator.
     */
    private fun getPermissionExistObserver(): Observer<Resource<PermissionResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleOrderResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading")
            }
        }
    }

    private fun handleOrderResponse(data: PermissionResponse) {
        // Items are appended, not replaced, so each SUCCESS delivery adds its permissions after
        // any already in the list.
        permissionList.addAll(data.permissionData!!)
        sideMenuAdapter.notifyDataSetChanged()
    }
}
