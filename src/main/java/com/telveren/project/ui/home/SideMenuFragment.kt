/*
 * Builds the side menu: a header row with the signed-in user's details read from preferences, then
 * one row for each title in a string array, with the title array and icon array chosen by the
 * stored MPAYSTATUS flag. All rows live in one list that the adapter shares, so handleData refills
 * that list and then notifies the adapter. Taps come back through a single OnClick callback that
 * switches on the row's tag and opens the matching screen in the home activity. Some entries are
 * blocked when the stored country is Germany, and the header's credit tap first loads the
 * corporate user list to choose a screen.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.MenuItem
import com.telveren.project.models.user.PersonalDetails
import com.telveren.project.ui.home.adapter.SideMenuAdapter
import com.telveren.project.ui.mutiUser.InviteEmployeeFragment
import com.telveren.project.ui.mutiUser.UserListFragment
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.sidemenu.CreditFragment
import com.telveren.project.ui.sidemenu.InviteFragment
import com.telveren.project.ui.sidemenu.LiveChatFragment
import com.telveren.project.ui.sidemenu.NotificationFragment
import com.telveren.project.ui.sidemenu.SavedAddressesFragment
import com.telveren.project.ui.sidemenu.SettingsFragment
import com.telveren.project.ui.sidemenu.WalletHomeFragment
import com.telveren.project.utils.StringUtil

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class SideMenuFragment : BaseChildFragment() {

    /**
     * Backing list for the adapter. It must be declared before sideMenuAdapter because properties
     * initialize in order and the adapter captures this same instance.
     */
    private val menuItemList: ArrayList<BaseModel> = ArrayList()
    private val telverenPreference: TelverenPreference by inject()

    private val corporateViewModel: CorporateViewModel by viewModel()

    private val sideMenuAdapter: SideMenuAdapter =
        SideMenuAdapter(menuItemList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

                // The header row answers two tags: "close_side_menu" goes back, and "CREDIT
                // ACCOUNT" starts the corporate flow. Any other header tag is ignored.
                if (dataModel is PersonalDetails) {
                    if (StringUtil.isEqual("close_side_menu", tag)) {
                        handleBackPress()
                    }else{
                        if (StringUtil.isEqual("CREDIT ACCOUNT", tag)){
                            handleCorporateClick()
                        }
                    }
                } else {

                    // Tags must match these literals exactly; a tag that is not listed does
                    // nothing.
                    when (tag) {
                        "SETTINGS" -> {
                            changeScreen(
                                SettingsFragment()
                            )
                        }
                        "WALLET" -> {
                            // Wallet, saved addresses, invite friends and credit account all use
                            // this check. When the COUNTRY preference equals the germany string, a
                            // not-available message is shown instead of the screen.
                            if (telverenPreference.getString("COUNTRY")
                                    .equals(resources.getString(R.string.germany))
                            ) {
                                showMessage(resources.getString(R.string.not_avalable))
                            } else {
                                changeScreen(WalletHomeFragment())
                            }
                        }
                        "SAVED ADDRESSES" -> {
                            if (telverenPreference.getString("COUNTRY")
                                    .equals(resources.getString(R.string.germany))
                            ) {
                                showMessage(resources.getString(R.string.not_avalable))
                            } else {
                                changeScreen(
                                    SavedAddressesFragment()
                                )
                            }
                        }
                        "LIVE CHAT" -> {
                            changeScreen(LiveChatFragment())

                        }

                        "NOTIFICATIONS" -> {
                            changeScreen(NotificationFragment())
                        }

                        "INVITE FRIENDS" -> {
                            if (telverenPreference.getString("COUNTRY")
                                    .equals(resources.getString(R.string.germany))
                            ) {
                                showMessage(resources.getString(R.string.not_avalable))
                            } else {
                                changeScreen(InviteFragment())
                            }
                        }
                        "CREDIT ACCOUNT" -> {
                            // Unlike the header's credit tap, this row opens CreditFragment
                            // directly without loading corporate users.
                            if (telverenPreference.getString("COUNTRY").equals(resources.getString(R.string.germany))
                            ) {
                                showMessage(resources.getString(R.string.not_avalable))
                            } else {
                                changeScreen(CreditFragment())
                            }
                        }
                    }
                }

            }

        })


    /**
     * Gives this fragment a slide-in from the right that lasts 300 ms.
     */
    override fun getAnimTypes(): AnimTypes
        = AnimTypes.SLIDE_LEFT_FROM_RIGHT
    override fun getAnimDuration(): Long
        = 300L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_side_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list is filled here, and the adapter is attached later in onActivityCreated. Because
        // the adapter reads the same list, it shows these rows once it is attached.
        handleData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both lookups depend on the view that onCreateView returned, which exists by the time
        // onActivityCreated runs.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewSideMenu).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewSideMenu).adapter = sideMenuAdapter
    }

    /**
     * This does nothing unless the host is TelverenHomeActivity. The fragment's simple class name is
     * used as its tag.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                baseFragment,
                baseFragment.javaClass.simpleName,
                true
            )
        }
    }


    private fun handleData() {
        val isMpayActive = telverenPreference.getBoolean("MPAYSTATUS")
        // Clearing first keeps repeated calls from duplicating rows, and it keeps the header at
        // position 0.
        menuItemList.clear()
        menuItemList.add(
            PersonalDetails(
                telverenPreference.getString("EMAIL"),
                telverenPreference.getString("FIRST_NAME"),
                0,
                telverenPreference.getString("LAST_NAME"),
                telverenPreference.getString("MOBILE"),
                "",
                telverenPreference.getString("PROFILE_PIC"),
                telverenPreference.getString("ROLE_ID"),
                telverenPreference.getString("MANAGER_FNAME"),
                telverenPreference.getString("MANAGER_LNAME")
            )
        )

        // Icons are paired with titles by index, so menu_titles_mp may hold at most these 7
        // entries and menu_titles at most 6, in the same order as the icons. The MPay set adds
        // credit_account at index 3.
        val listIconMpay = intArrayOf(
            R.drawable.menu_notifications,
            R.drawable.menu_address,
            R.drawable.menu_card,
            R.drawable.credit_account,
            R.drawable.menu_invite,
            R.drawable.menu_settings,
            R.drawable.menu_live_chat
        )

        val listIconNonMpay = intArrayOf(
            R.drawable.menu_notifications,
            R.drawable.menu_address,
            R.drawable.menu_card,
            R.drawable.menu_invite,
            R.drawable.menu_settings,
            R.drawable.menu_live_chat
        )
        // For example, with MPAYSTATUS true and seven titles, the list ends up with 8 rows: the
        // header plus seven items.
        if (isMpayActive) {
            val listTitles = resources.getStringArray(R.array.menu_titles_mp)
            for (i in listTitles.indices) {
                menuItemList.add(MenuItem(listIconMpay[i], listTitles.get(i)))
            }
        } else {
            val listTitles = resources.getStringArray(R.array.menu_titles)
            for (i in listTitles.indices) {
                menuItemList.add(MenuItem(listIconNonMpay[i], listTitles.get(i)))
            }
        }
        sideMenuAdapter.notifyDataSetChanged()
    }

    private fun handleCorporateClick() {
        // Each tap starts a new observation with -1 as the argument. Results are tied to the view
        // lifecycle, so they stop arriving once the view is destroyed.
        corporateViewModel.getCorpUserList(-1).observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    // SUCCESS expects non-null data and ERROR expects a non-null message; if
                    // either is null, the call throws here. LOADING only logs.
                    handleUserListSuccess(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleUserListError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        })
    }

    private fun handleUserListSuccess(data: CorpUserResponse) {
        // An empty list opens the invite screen. A null list compares null with 0, which is false,
        // so it falls through to the user list screen.
        if (data.corpUserList?.size == 0) {
            changeScreen(InviteEmployeeFragment())
        } else {
            val bundle = Bundle()
            // The whole response is handed to UserListFragment under the "user_list" key, so
            // CorpUserResponse has to be Parcelable.
            bundle.putParcelable("user_list", data)
            var fragment = UserListFragment()
            fragment.arguments = bundle
            changeScreen(fragment)
            Timber.d("user list" + data)

        }
    }

    private fun handleUserListError(message: String) {
        Timber.d("userlist error" + message)
        // An error is handled the same way as an empty list and opens the invite screen.
        changeScreen(InviteEmployeeFragment())
    }
}
