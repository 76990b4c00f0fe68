/*
 * Hosts the home screen. On first creation it reads an optional "type" extra from the launching
 * intent, passes it to a new HomeFragment as an argument and adds that fragment to the home
 * container. Separately, it fetches the Firebase instance token and saves it in preferences.
 * Fragments that this activity and SideMenuFragment add go through the base class's fragment
 * methods, which use this container id.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.WindowManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.skarp.project.R
import com.telveren.project.base.BaseActivity
import com.telveren.project.base.BaseFragment
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.utils.StringUtil

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class TelverenHomeActivity : BaseActivity() {

    private val dashBoardViewModel: DashBoardViewModel by viewModel()

    override fun replaceFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {

    }

    override fun addFragment(
        baseFragment: BaseFragment,
        addToBackStack: Boolean,
        tag: String,
        hidePre: Boolean
    ) {
        // Both overrides forward to the base methods, moving the tag and back-stack flag into the
        // base method's argument order.
        super.addFragment(baseFragment, tag, addToBackStack, hidePre)
    }

    override fun addFragment(baseFragment: BaseFragment, addToBackStack: Boolean, tag: String) {
        super.addFragment(baseFragment, tag, addToBackStack)
    }

    override fun getCurrentFragment(): BaseFragment {
        return getCurrentVisibleFragment()
    }

    override val containerId: Int
        get() = R.id.home_activity_container

    private var notificationType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applies the fade-in and fade-out animations to the transition into this activity.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val newInt = intent
        val extras = newInt.extras
        if (extras != null) {
            if (extras.containsKey("type")) {
                // This is read only when the key is present. Otherwise notificationType stays "",
                // and HomeFragment receives that as its type.
                notificationType = newInt.getStringExtra("type")!!
            }
        }
        // Handle possible data accompanying notification message.
        if (savedInstanceState == null) {
            // Skipped on recreation, because the fragment manager restores existing fragments and
            // adding HomeFragment again would stack a second copy.
            initHomeScreen(notificationType)
        }

    }

    private fun initHomeScreen(notificationType: String) {
        // The token arrives asynchronously. On failure it is only logged and nothing is stored; on
        // success it is saved under FIREBASE_ID.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.d(task.exception, "getInstanceId failed")
                return@OnCompleteListener
            }

            // Get new Instance ID token
            val token = task.result?.token!!

            // Log
            val msg = getString(R.string.msg_token_fmt, token)
            Timber.d("fcm message" + msg)
            telverenPreference.writeString("FIREBASE_ID", token)
        })

        val homeFragment: HomeFragment = HomeFragment()
        val bundle = Bundle()
        bundle.putString("type", notificationType)
        homeFragment.arguments = bundle
        // The arguments follow the base method's fragment, tag, flag order, so HomeFragment is
        // added without a back-stack entry.
        addFragment(homeFragment, "HomeFragment", false)
    }

    fun isCurrentUser(id: Int): Boolean {
        // The id is turned into a string and compared with the stored USER_ID; for example, 42
        // matches only when the preference holds "42".
        return StringUtil.isEqual(id.toString(), telverenPreference.getString("USER_ID"))
    }

    /**
     * Koin resolves this lazily, so onCreate can use it even though it is declared at the end of
     * the class.
     */
    private val telverenPreference: TelverenPreference by inject()
}
