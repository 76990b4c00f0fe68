/*
 * Hosts four child screens in a ViewPager2 that only a custom bottom bar can switch, and starts
 * the background work the home screen needs. onViewCreated requests services, new services, promos
 * and account status from the shared DashBoardViewModel. onActivityCreated reads the "type"
 * argument, builds the pager, asks for notification permission, sets up Firebase Remote Config and
 * sends the device id. Service results store a SKIP_ID preference, and account status may open the
 * company screen or a blocking credit or billing dialog. Once the promo request ends, whether it
 * succeeds or fails, the "type" argument picks a screen to open.
 */
package com.telveren.project.ui.home

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AppConstants
import com.telveren.project.custom.CustomBottomBar
import com.telveren.project.custom.OnTabListener
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.AccountStatusResponse
import com.telveren.project.models.response.GetNewServicesResponse
import com.telveren.project.models.response.GetServicesResponse
import com.telveren.project.models.response.PromosResponse
import com.telveren.project.models.response.UpdateDeviceIdResponse
import com.telveren.project.ui.home.adapter.HomePagerAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.NewServicesFragment
import com.telveren.project.ui.sidemenu.LiveChatFragment
import com.telveren.project.ui.sidemenu.RechargeCreditFragment
import com.telveren.project.utils.StringUtil
import java.util.concurrent.ExecutionException
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * handleTabSelection matches these tab names as string literals, so the two must be kept equal.
 */
const val PROMOS = "PROMOS"
const val ACTIVE_ODER = "ACTIVE_ORDER" // ACTIVE ORDER
const val ANALYTICS = "ANALYTICS"
const val BOOKING = "BOOKINGS"

/**
 * The request code sent with requestPermissions and checked again in onRequestPermissionsResult.
 */
const val NOTIFICATION_PERMISSION_REQUEST = 100

class HomeFragment : BaseFragment() {
    /**
     * Maps pager index to child screen. HomePagerAdapter and handlePageSelection use the same
     * keys, 0 to 3, the latter to send onUnLoaded and onDidLoad.
     */
    private val homeFragmentList = SparseArray<BaseFragment>()
    private var homePagerAdapter: HomePagerAdapter? = null
    val telverenPreference: TelverenPreference by inject()
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    /**
     * Set true in onActivityCreated and cleared when UpdateCompanyFragment opens. That screen
     * therefore opens at most once per onActivityCreated, even if account status arrives again.
     */
    private var companyBoolean=false
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Stays empty when there are no arguments, and then no screen is opened after the promo
     * request.
     */
    private var notificationType: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If arguments exist they must contain "type", or the !! throws. Observers bound to
        // viewLifecycleOwner receive nothing until the view is started, which comes after this
        // method. So the promo and account handlers see notificationType and companyBoolean as set
        // here.
        if (arguments != null) {
            notificationType = arguments?.getString("type")!!
        }

        companyBoolean=true

        initHomeScreen()
        // With swiping disabled, pages change only through the bottom bar's tab listener.
        view!!.findViewById<ViewPager2>(R.id.viewPagerHome).isUserInputEnabled = false
        view!!.findViewById<CustomBottomBar>(R.id.bottomTabBar).tabListener = (object : OnTabListener {
            override fun onTabSelected(pos: Int, name: String) {
                handleTabSelection(pos, name)
            }

            override fun onTabDeSelected(pos: Int, name: String) {
                Timber.d("DeSelectedTab:" + pos + ",Name:" + name)
            }
        })


        // Overwrites the stored VAT string with this fixed value each time onActivityCreated runs.
        telverenPreference.writeString("VAT", "1.2")

        initFirebaseRemoteConfig()


    }


    /**
     * A minimum fetch interval of zero makes every fetch ask the server instead of reusing a
     * cached result. The XML defaults apply until fetched values are activated.
     */
    private fun initFirebaseRemoteConfig() {
        FirebaseApp.initializeApp(requireContext())

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        try {
            // fetchAndActivate completes asynchronously, and task.result is true when newly
            // fetched values were activated. The outcome is only logged.
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Timber.d("Config params updated: $updated")


                } else {
                    Timber.d("Config params updated:")

                }
            }

        } catch (e: ExecutionException) {
            Timber.d("exception: $e")
        }
        Timber.d("firebase instance id "+telverenPreference.getString("FIREBASE_ID"))
        // Sends the stored USER_ID and FIREBASE_ID without waiting for the config fetch. The
        // result only reaches the log through getUpdateDeviceId.
        dashBoardViewModel
            .updateDeviceId(telverenPreference.getString("USER_ID"),telverenPreference.getString("FIREBASE_ID"))
            .observe(viewLifecycleOwner, getUpdateDeviceId())
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatImageView>(R.id.imageViewServices).setOnClickListener {
            handleServices()
        }
        // These are four separate requests, each with its own observer, and they can finish in any
        // order.
        dashBoardViewModel
            .fetchServices()
            .observe(viewLifecycleOwner, getServicesExistObserver())

        dashBoardViewModel
            .fetchNewServices()
            .observe(viewLifecycleOwner, getNewServicesExistObserver())

        dashBoardViewModel.fetchPromos(0)
            .observe(viewLifecycleOwner, getPromosExistObserver())
        dashBoardViewModel
            .checkAccountStatus()
            .observe(viewLifecycleOwner, getAccountStatus())

    }

    /**
     * Opens NewServicesFragment, but only when TelverenHomeActivity is the host.
     */
    private fun handleServices() {
        val fragment = NewServicesFragment()
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(fragment, "NewServicesFragment", true)
        }
    }

    private fun handleNotification() {

        val liveChatFragment = LiveChatFragment()
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(liveChatFragment, "LiveChatFragment", true)
        }


    }

    /**
     * Maps tab names to pager indices: ACTIVE_ORDER to 0, BOOKINGS to 1, ANALYTICS to 2 and PROMOS
     * to 3. Any other name leaves the pager as it is.
     */
    private fun handleTabSelection(pos: Int, name: String) {
        Timber.d("SelectedItem:" + name + ",Pos:" + pos)
        when (name) {
            "ACTIVE_ORDER" -> {
                handlePageSelection(0)
            }
            "BOOKINGS" -> {
                handlePageSelection(1)
            }
            "ANALYTICS" -> {
                handlePageSelection(2)
            }
            "PROMOS" -> {
                handlePageSelection(3)
            }
        }
    }

    /**
     * The current item is read before switching because it tells which page gets onUnLoaded. For
     * example, on page 0, choosing ANALYTICS moves to 2 without animation, then calls onUnLoaded
     * on ActiveOrderFragment and onDidLoad on AnalyticsFragment. Choosing the current page does
     * nothing.
     */
    private fun handlePageSelection(index: Int) {
        val currentItem = requireView().findViewById<ViewPager2>(R.id.viewPagerHome).currentItem
        if (currentItem != index) {
            requireView().findViewById<ViewPager2>(R.id.viewPagerHome).setCurrentItem(index, false)
            homeFragmentList.get(currentItem).onUnLoaded()
            homeFragmentList.get(index).onDidLoad()
        }
    }


    /**
     * The keys must match the indices in handleTabSelection, and the adapter gets this same
     * SparseArray.
     */
    private fun initHomeScreen() {
        val activeOrderFragment = ActiveOrderFragment()
        val bookingFragment = BookingFragment()
        val analyticsFragment = AnalyticsFragment()
        val promosFragment = PromosFragment()
        homeFragmentList.put(0, activeOrderFragment)
        homeFragmentList.put(1, bookingFragment)
        homeFragmentList.put(2, analyticsFragment)
        homeFragmentList.put(3, promosFragment)
        homePagerAdapter = HomePagerAdapter(this, homeFragmentList)
        requireView().findViewById<ViewPager2>(R.id.viewPagerHome).adapter = homePagerAdapter

        showNotificationPermission()
    }

    private fun showNotificationPermission() {
        // Asks for POST_NOTIFICATIONS only while the fragment is added and the permission is not
        // granted. The answer comes back in onRequestPermissionsResult under
        // NOTIFICATION_PERMISSION_REQUEST.
        if (isAdded && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS),NOTIFICATION_PERMISSION_REQUEST)


        }
    }

    /**
     * LOADING is only logged. SUCCESS needs non-null data and ERROR a non-null message, since both
     * are unwrapped with !!. The message is shown through showError.
     */
    private fun getServicesExistObserver(): Observer<Resource<GetServicesResponse>> {
        return Observer { servicesResponseResource ->
            when (servicesResponseResource?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.SUCCESS -> {
                    handleOrderResponse(servicesResponseResource.data!!)
                }
                RequestStatus.ERROR -> handleError(servicesResponseResource.message!!)

                else -> {
                }
            }

        }
    }

    /**
     * Handled like getServicesExistObserver, except that success goes to handleNewServiceResponse.
     */
    private fun getNewServicesExistObserver(): Observer<Resource<GetNewServicesResponse>> {
        return Observer { servicesResponseResource ->
            when (servicesResponseResource?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.SUCCESS -> {
                    handleNewServiceResponse(servicesResponseResource.data!!)
                }
                RequestStatus.ERROR -> handleError(servicesResponseResource.message!!)

                else -> {
                }
            }

        }
    }

    /**
     * Stores the first service's id as SKIP_ID, and a null or empty list leaves the stored value
     * alone. handleNewServiceResponse writes the same key, so the response that arrives last
     * decides the value.
     */
    private fun handleOrderResponse(data: GetServicesResponse) {
        if (data.servicesList != null && data.servicesList.isNotEmpty()) {
            Timber.d("data" + data.servicesList.size)
            telverenPreference.writeString("SKIP_ID", data.servicesList.get(0).id.toString())
        }
    }

    private fun handleNewServiceResponse(data: GetNewServicesResponse) {
        if (data.serviceResult != null) {
            // Takes the second sub entry of the first serviceData element. If serviceData is
            // missing or has fewer than two sub entries, nothing is written.
            data.serviceResult?.serviceData?.getOrNull(0)?.sub?.getOrNull(1)?.let { entry ->
                telverenPreference.writeString("SKIP_ID", entry.serviceId.toString())
            }


        }
    }

    private fun handleError(message: String) {
        showError(message)
    }

    private fun handleAccountError(message: String) {
        showError(message)
    }


    private fun getAccountStatus(): Observer<Resource<AccountStatusResponse>> {
        return Observer { accountStatusResponseResource ->
            when (accountStatusResponseResource?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
                RequestStatus.SUCCESS -> {
                    handleAccountStatusResponse(accountStatusResponseResource.data!!)
                }
                RequestStatus.ERROR -> handleAccountError(accountStatusResponseResource.message!!)
                else -> {
                }
            }
        }
    }

    /**
     * The company check runs first. With an empty COMPANY_NUMBER, MPAYSTATUS true and
     * companyBoolean still set, UpdateCompanyFragment opens once.
     */
    private fun handleAccountStatusResponse(data: AccountStatusResponse) {
        if (StringUtil.isEqual(
                telverenPreference.getString("COMPANY_NUMBER"),
                ""
            ) && telverenPreference.getBoolean("MPAYSTATUS") && companyBoolean
        ) {
            companyBoolean=false

            handleAddCompany()
        }
        // USER_BLOCKED stores false and shows the credit dialog, and code 0 stores true. Any other
        // code leaves account_status as it was.
        when (data.code) {
            AppConstants.USER_BLOCKED -> {
                telverenPreference.writeBoolean("account_status", false)
                showCreditDialogue()
            }
            0 -> {
                telverenPreference.writeBoolean("account_status", true)
            }
        }

        // This check does not depend on the code, so a blocked account with billingFlag "0" gets
        // both dialogs.
        if (StringUtil.isEqual(data.result?.billingFlag, "0")) {
            showBillingDialogue()
        }
    }

    private fun handleAddCompany() {
        changeScreen(UpdateCompanyFragment())
    }

    override fun onResume() {
        super.onResume()


    }


    /**
     * Adds the given screen under the fixed tag "BaseFragment", only when TelverenHomeActivity is
     * the host.
     */
    private fun changeScreen(bookingConfirmationFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                bookingConfirmationFragment,
                "BaseFragment",
                true
            )
        }

    }

    /**
     * The dialog cannot be cancelled, so the user leaves it only through Pay, which opens
     * RechargeCreditFragment, or Cancel, which sends the app to the home screen.
     */
    private fun showCreditDialogue() {

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_credit_due)
        val callUsText = SpannableString(resources.getString(R.string.call_us))
        // Colours characters 11 through 24 of the call_us string, since the end index 25 is
        // exclusive. The string must be at least 25 characters long, or setSpan throws.
        callUsText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            11,
            25,
            0
        ) // set color
        dialog.findViewById<AppCompatTextView>(R.id.textViewCall).setText(
            callUsText
        )
        dialog.findViewById<AppCompatButton>(R.id.buttonPay).setOnClickListener {
            dialog.dismiss()
            val rechargeCreditFragment = RechargeCreditFragment()
            if (activity is TelverenHomeActivity) {
                (activity as TelverenHomeActivity).addFragment(
                    rechargeCreditFragment,
                    rechargeCreditFragment.javaClass.simpleName,
                    true
                )
            }

        }
        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener {
            dialog.dismiss()
            // ACTION_MAIN with CATEGORY_HOME in a new task brings up the launcher. The app moves
            // to the background but is not finished.
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        }
        dialog.show()

    }

    /**
     * Reuses the credit-due layout, replacing the heading, description and button text and hiding
     * the call text. Pay opens AddBillingAddressFragment, and Cancel only closes the dialog.
     */
    private fun showBillingDialogue() {

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_credit_due)
        dialog.findViewById<AppCompatTextView>(R.id.textViewHeading).text =
            resources.getString(R.string.no_billing)

        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text =
            resources.getString(R.string.update_billing)

        dialog.findViewById<AppCompatTextView>(R.id.textViewCall).visibility = View.GONE
        dialog.findViewById<AppCompatButton>(R.id.buttonPay).text =
            resources.getString(R.string.update)
        dialog.findViewById<AppCompatButton>(R.id.buttonPay).setOnClickListener {
            dialog.dismiss()
            val rechargeCreditFragment = AddBillingAddressFragment()
            if (activity is TelverenHomeActivity) {
                (activity as TelverenHomeActivity).addFragment(
                    rechargeCreditFragment,
                    rechargeCreditFragment.javaClass.simpleName,
                    true
                )
            }

        }
        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener {
            dialog.dismiss()


        }
        dialog.show()

    }

    override fun onDidLoad() {
        super.onDidLoad()
    }

    private fun getPromosExistObserver(): Observer<Resource<PromosResponse>> {
        return Observer { promoResponseResource ->
            when (promoResponseResource?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    handlePromosResponse(promoResponseResource.data!!)

                }
                RequestStatus.ERROR -> {
                    handleErrorPromo(promoResponseResource.message!!)
                }
                else -> {
                }
            }
        }
    }

    private fun handlePromosResponse(data: PromosResponse) {


        // The indicator is shown unless promoList is present and empty. For example, 3 promos or a
        // null list shows it, while 0 promos leaves it as laid out.
        if (!(data.promoList != null && data.promoList.size == 0)) {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewPromoIndicator).visibility =
                View.VISIBLE
        }

        // Open the screen requested by the notification type passed in the arguments
        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "100"
            )
        ) {
            // The type values exclude each other, so at most one screen opens. "100" selects bar
            // index 4, "50" opens NewServicesFragment and "20" opens LiveChatFragment.
            view!!.findViewById<CustomBottomBar>(R.id.bottomTabBar).setTabSelection(4)
        }
        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "50"
            )
        ) {
            handleServices()
        }

        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "20"
            )
        ) {
            handleNotification()
        }


    }

    /**
     * Repeats the routing of handlePromosResponse but leaves the indicator alone and shows no
     * error, so the requested screen still opens when promos fail to load.
     */
    private fun handleErrorPromo(message: String) {
        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "100"
            )
        ) {
            view!!.findViewById<CustomBottomBar>(R.id.bottomTabBar).setTabSelection(4)
        }

        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "50"
            )
        ) {
            handleServices()
        }

        if (!StringUtil.isEmpty(notificationType) && StringUtil.isEqual(
                notificationType,
                "20"
            )
        ) {
            handleNotification()
        }
    }


    /**
     * The outcome of the device id update is only logged, and nothing on screen depends on it.
     */
    private fun getUpdateDeviceId(): Observer<Resource<UpdateDeviceIdResponse>> {
        return Observer { promoResponseResource ->
            when (promoResponseResource?.status) {
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    handleUpdateIdResponse(promoResponseResource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleErrorUpdateId(promoResponseResource.message!!)
                }
                else -> {
                }
            }
        }
    }
    /**
     * Only a grant is logged. A denial, or an empty result array from a cancelled request, is
     * ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            NOTIFICATION_PERMISSION_REQUEST -> if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.d("Notification Permission granted")
            }

        }
    }
    private fun handleUpdateIdResponse(updateDeviceIdResponse: UpdateDeviceIdResponse) {
Timber.d("update device id success"+updateDeviceIdResponse.description)
    }

    private fun handleErrorUpdateId(message: String) {
        Timber.d("update device id Error"+message)

    }

}
