/*
 * Shows a corporate account's users, passed in as a parcelable argument, in a vertical
 * RecyclerView, and routes each row action. Taps on a CorpUserListItem row are sorted by tag:
 * contact opens the dialer, remove sends a request to CorporateViewModel, and any other tag opens
 * the user details screen. The back button and the add-user button are wired in onViewCreated,
 * while the list data and the adapter are attached later in onActivityCreated. A successful
 * removal shows the server's description and leaves this screen.
 */
package com.telveren.project.ui.mutiUser

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.PaginationModel
import com.telveren.project.ui.mutiUser.adapter.CorpUserListAdapter
import com.telveren.project.ui.mutiUser.models.response.CorpUserListItem
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.models.response.RemoveUserResponse
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.utils.StringUtil
import org.koin.android.viewmodel.ext.android.getViewModel
import timber.log.Timber

class UserListFragment : BaseChildFragment() {
    /**
     * Shared by reference with userListAdapter, so rows change only by mutating this list and then
     * notifying the adapter.
     */
    private val userList = arrayListOf<BaseModel>()
    private var userListData:CorpUserResponse?=null

    /**
     * Until handleData runs, the list holds a single pagination placeholder, so the adapter shows
     * one pagination row; handleData clears it.
     */
    init {
        userList.add(PaginationModel("",""))
    }

    private val corporateViewModel: CorporateViewModel by lazy {
        getViewModel<CorporateViewModel>()
    }
    /**
     * Only CorpUserListItem rows react; a click on the pagination placeholder or on any other
     * model is ignored.
     */
    private val userListAdapter =
        CorpUserListAdapter(userList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is CorpUserListItem) {
                    when {
                        StringUtil.isEqual("CONTACT", tag) -> {
                            handleContact(dataModel.mobileNumber!!)
                        }
                        StringUtil.isEqual("REMOVE", tag) -> {
                            handleRemoveUser(dataModel)
                        }
                        else -> {
                            // Any tag other than CONTACT or REMOVE, including an empty one, opens
                            // the details screen.
                            handleUserSelection(dataModel)
                        }
                    }
                }

            }
        })


    override fun getAnimDuration(): Long {
        return 300
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_corp_user_listing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabAddUser).setOnClickListener {
            handleFabAddUser()
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When arguments exist, they must carry a CorpUserResponse under user_list, or the
        // non-null assertion throws; without arguments the list keeps its placeholder.
        arguments?.let {
            userListData = it.getParcelable<CorpUserResponse>("user_list")
            handleData(userListData!!)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewUserList).adapter = userListAdapter

    }

    /**
     * Replaces the whole list, placeholder included, with the response's users; a null
     * corpUserList throws, and an empty one leaves the list blank.
     */
    private fun handleData(data: CorpUserResponse) {
        userList.clear()
        userList.addAll(data.corpUserList!!)
        userListAdapter.notifyDataSetChanged()
        Timber.d("notification list" + data.toString())
    }

    private fun handleFabAddUser() {
        // Nothing is opened when the host activity is not a BaseActivity; the same holds for
        // handleUserSelection.
        val fragment = AddUserByLinkFragment()
        if (activity is BaseActivity)
            (activity as BaseActivity).addFragment(
                fragment,
                "OtpFragment",
                true
            )
    }


    private fun handleUserSelection(dataModel: CorpUserListItem) {
        val args = Bundle()
        args.putParcelable("user_data", dataModel)
        val fragment = UserDetailsFragment()
        fragment.arguments = args
        if (activity is BaseActivity)
            (activity as BaseActivity).addFragment(
                fragment,
                "UserDetailsFragment",
                true
            )
    }

    private fun handleContact(phoneNumber:String) {
        val call = Uri.parse("tel:$phoneNumber")
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed.
        val surf = Intent(Intent.ACTION_DIAL, call)
        startActivity(surf)

    }


    private fun handleRemoveUser(dataModel: CorpUserListItem) {
        // Observing with viewLifecycleOwner ties the result to this view; each remove tap starts a
        // new request with its own observer.
        corporateViewModel.removeUser(dataModel.userId!!).observe(viewLifecycleOwner,
        removeUserExitObserver())
    }

    private fun removeUserExitObserver(): Observer<Resource<RemoveUserResponse>> {
        // A SUCCESS status shows the returned description and goes back; ERROR shows the message;
        // LOADING and a null status only log.
        return Observer { t ->
            when (t?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading")

                }
                RequestStatus.SUCCESS -> {
                    handleRemoveUserResponse(t.data!!)

                }
                RequestStatus.ERROR -> {
                    changeRoleError(t.message!!)

                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }


    private fun handleRemoveUserResponse(data: RemoveUserResponse) {
           showMessage(data.description!!)
           handleBackPress()
    }

    private fun changeRoleError(error:String) {
        showError(error)
    }

}
