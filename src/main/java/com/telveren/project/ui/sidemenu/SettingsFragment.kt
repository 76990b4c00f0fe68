/*
 * Builds the settings screen as one flat list of header, value, toggle and divider rows, shows it
 * in a RecyclerView through SettingsAdapter, and turns row taps into account actions. handleData
 * fills settingsItemList from stored profile preferences and string resources. The adapter holds
 * that same list instance, so the list is changed in place and the adapter is then notified. Taps
 * are dispatched by their tag to logout, account deletion, rating, the terms screen or the
 * corporate user flow. Network results arrive as LiveData observed on the view lifecycle.
 */
package com.telveren.project.ui.sidemenu

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.DeleteAccountResponse
import com.telveren.project.models.user.SettingsHeaderItem
import com.telveren.project.models.user.SettingsItem
import com.telveren.project.models.user.SettingsToggleItem
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.mutiUser.InviteEmployeeFragment
import com.telveren.project.ui.mutiUser.UserListFragment
import com.telveren.project.ui.mutiUser.models.response.CorpUserResponse
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.sidemenu.adapter.SettingsAdapter
import com.telveren.project.ui.welcome.WelcomeActivity
import com.telveren.project.utils.StringUtil.Companion.isEqual
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class SettingsFragment : BaseChildFragment() {

    /**
     * Read for the profile values, ROLE_ID and USER_ID; handleLogout wipes all of it.
     */
    private val telverenPreference by inject<TelverenPreference>()
    private val corporateViewModel: CorporateViewModel by viewModel()
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long =300

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Must stay declared above settingsAdapter: property initializers run in declaration order,
     * and the adapter takes this list when it is constructed.
     */
    private val settingsItemList = ArrayList<BaseModel>()
    /**
     * Fills the rows each time the view is created; the adapter is attached later, in
     * onActivityCreated, and sees the already filled list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        handleData()
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSettings).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSettings).adapter = settingsAdapter
    }

    private val settingsAdapter =
        SettingsAdapter(settingsItemList, object : OnClick<BaseModel> {
            // Only SettingsItem rows act on a tap, and any other model type is ignored; a tag
            // matching none of the fixed labels also does nothing.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is SettingsItem) {
                    when {
                        isEqual(
                            "LOGOUT",
                            tag
                        ) -> {
                            handleLogout()
                        }
                        isEqual(
                            "DELETE ACCOUNT",
                            tag
                        ) -> {
                            showDeleteDialogue()
                        }
                        isEqual(
                            "RATE THE APP",
                            tag
                        ) -> {
                            handleRateApp()
                        }
                        isEqual(
                            "TERMS AND CONDITIONS",
                            tag
                        ) -> {
                            val settings= TermsFragmentSettings()
                            changeScreen(settings)
                        }

                        isEqual(
                            "CORPORATE ACCOUNT",
                            tag
                        )
                        -> {
                            // Read at tap time from preferences, so the value stored when the tap
                            // happens decides, not the value stored when the list was built.
                            val userRoleId: String = telverenPreference.getString("ROLE_ID")

                            // Only role "1" may open the corporate account screens
                            if (isEqual(userRoleId, "1")) {
                                handleCorporateClick()
                            }

                        }
                    }

                }
            }
        })



    /**
     * Rebuilds the rows in a fixed order: profile header, four profile items, divider, general
     * header, promo toggle, two general items, divider, about header, then one row per remaining
     * title. Clearing first keeps rows from doubling when the view is created again. The
     * settings_items array needs at least six titles, since indices 0 to 5 are read directly.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun handleData() {

        settingsItemList.clear()
        settingsItemList.add(SettingsHeaderItem(resources.getString(R.string.profile)))
        val settingsTitleList = resources.getStringArray(R.array.settings_items)

        // Values are matched to titles by index: for example, index 0 pairs first name, a space
        // and last name with settingsTitleList[0], and index 5 pairs the language label with
        // settingsTitleList[5].
        val list = mutableListOf(
            telverenPreference.getString("FIRST_NAME") + " " + telverenPreference.getString("LAST_NAME"),
            telverenPreference.getString("MOBILE"),
            telverenPreference.getString("EMAIL"),
            "",
            "",
            resources.getString(R.string.language),
            "",
            "",
            "",
        )


        // Titles 0..3 belong to the profile section, 4..5 to general, the rest to about
        for (i in 0..3) {
            settingsItemList.add(SettingsItem(list[i], settingsTitleList[i]))
        }
        settingsItemList.add(
            RecyclerViewDividerModel(
                "",
                ""
            )
        )
        settingsItemList.add(SettingsHeaderItem(resources.getString(R.string.general)))


        settingsItemList.add(
            SettingsToggleItem(
                resources.getString(R.string.promo_messages)
            )
        )


        for (i in 4..5) {
            settingsItemList.add(SettingsItem(list[i], settingsTitleList[i]))
        }

        settingsItemList.add(
            RecyclerViewDividerModel(
                "",
                ""
            )
        )
        settingsItemList.add(SettingsHeaderItem(resources.getString(R.string.about)))
        // With exactly six titles this range is 6..5, which is empty, so only the about header
        // shows.
        for (i in 6..settingsTitleList.size - 1) {
            settingsItemList.add(SettingsItem("", settingsTitleList[i]))
        }
        // A whole-list refresh, because the list was cleared and rebuilt rather than edited row by
        // row.
        settingsAdapter.notifyDataSetChanged()
    }

    /**
     * Clears every stored preference, then starts WelcomeActivity with CLEAR_TASK and NEW_TASK, so
     * it becomes the root of a fresh task and no earlier screen stays on the back stack. Account
     * deletion ends through this same path.
     */
    private fun handleLogout() {

        telverenPreference.clear()
        val intent = Intent(activity, WelcomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        activity?.finish()

    }


    private fun handleRateApp() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.customer")
        // Ties the view intent to one installed package, so the system resolves it to that app
        // alone.
        intent.setPackage("com.android.vending")
        startActivity(intent)
    }


    /**
     * Navigates only when hosted by TelverenHomeActivity; under any other activity the call does
     * nothing. The fragment's simple class name serves as its tag.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        val activity = this.activity
        if (activity is TelverenHomeActivity) {
            val simpleName: String = baseFragment.javaClass.simpleName
            activity.addFragment(baseFragment, simpleName, true)
        }
    }


    /**
     * Routes the result by status: success goes to handleUserListSuccess, error goes to
     * handleUserListError, and loading only logs. Each tap calls getCorpUserList again and adds an
     * observer bound to the view lifecycle.
     */
    private fun handleCorporateClick() {
        corporateViewModel.getCorpUserList(-1).observe(viewLifecycleOwner, {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleUserListSuccess(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleUserListError(it.message!!)
                }
                RequestStatus.LOADING -> Timber.d("Loading State")
            }
        })
    }

    private fun handleUserListSuccess(data: CorpUserResponse) {
        // A null or empty corpUserList leads to the invite screen.
        if (data.corpUserList.isNullOrEmpty()) {
            changeScreen(InviteEmployeeFragment())
        } else {
            // The whole response, not only its list, is passed to UserListFragment as a parcelable
            // under "user_list".
            val bundle=Bundle().apply {
                putParcelable("user_list",data)
            }
            val userFragment= UserListFragment().apply {
                arguments=bundle
            }
            changeScreen(userFragment)
            Timber.d("user list"+data)
        }
    }

    /**
     * An error leads to the same invite screen as an empty list; the message is only logged.
     */
    private fun handleUserListError(errorMessage: String) {
        Timber.d("userlist error"+errorMessage)
        changeScreen(InviteEmployeeFragment())
    }

    /**
     * The dialog has no title and cannot be cancelled, so only Cancel or OK closes it. OK
     * dismisses it first, shows the busy indicator and sends the delete request for the stored
     * USER_ID. The indicator stays up through LOADING and is hidden on success or error.
     */
    private fun showDeleteDialogue() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text = resources.getString(R.string.are_you_sure_delete)
        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener{
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener{
            dialog.dismiss()
            showBusyProgress()
            dashBoardViewModel.deleteAccount(telverenPreference.getString("USER_ID")).observe(viewLifecycleOwner,
                {
                when (it.status) {
                    RequestStatus.SUCCESS -> {
                        deleteAccount(it.data!!)
                    }
                    RequestStatus.ERROR -> {
                        handleError(it.message!!)
                    }
                    RequestStatus.LOADING -> Timber.d("Loading State")
                }
            })
        }
        dialog.show()
    }

    /**
     * Hides the indicator, then reuses handleLogout to clear preferences and return to the welcome
     * screen.
     */
    private fun deleteAccount(deleteAccountResponse: DeleteAccountResponse) {
        hideBusyProgress()
        handleLogout()
    }

    /**
     * Hides the indicator shown when OK was tapped and shows the message; the user stays on
     * settings.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        showMessage(message)
    }

}
