package com.telveren.project.ui.orderflow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.google.android.material.radiobutton.MaterialRadioButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.adapter.OrderTypeAdapter
import com.telveren.project.utils.UriUtils
import org.koin.android.ext.android.inject
import timber.log.Timber

// Animation duration and gallery request code
private const val ANIM_DURATION = 700L
/**
 * Must match the request code checked in onActivityResult, or picked files are ignored.
 */
private const val REQUEST_CODE_GALLERY = 100

class BottomPlantHireFragment : BaseChildFragment() {

    //List to hold selected subservices
    private var selectedSubServiceList = arrayListOf<BaseModel>()

    // List to store selected document paths
    private var documentPathList: ArrayList<FileInfoItem> = arrayListOf()

    // Transition for elements entering the screen
    private val selectedServiceItemEnterTransition = TransitionSet()

    // Inject TelverenPreference using Koin for dependency injection
    private val telverenPreference: TelverenPreference by inject()

    //adapter to show selected subservices
    private val selectedServicesAdapter: OrderTypeAdapter =
        OrderTypeAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

            }
        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val enterTransition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
        enterTransition.setDuration(ANIM_DURATION)
        selectedServiceItemEnterTransition.addTransition(enterTransition)
        // Each name passed in from the previous screen becomes a target, so the shared-element
        // move matches the views that carried those names there.
        arguments?.getStringArray("transitionName")?.forEach {
            selectedServiceItemEnterTransition.addTarget(it)
        }
        // Set in onCreate so the transition is in place before the view is created and the enter
        // transition starts.
        sharedElementEnterTransition = selectedServiceItemEnterTransition
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_plant_hire_licence, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handle initial data setup
        handleData()

        // Handle clicks on closing the fragment
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            handleBackPress()
        }

        // Handle click on the "Confirm" button
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleOrderTypeClick()
        }

        // Handle insurance selection (Have or No insurance)
        handleInsuranceSelection()

        // Animate UI components for visual feedback
        animateComponents()

        // Retrieve saved insurance preference or handle default state
        val haveInsuranceValue = telverenPreference.getInt("have_insurance")
        // Restores the last saved choice; any other stored value leaves the layout defaults.
        // handleInsuranceUI writes the same value back.
        when (haveInsuranceValue) {
            0 -> {
                // No insurance
                handleInsuranceUI(View.GONE, false, haveInsuranceValue)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
            }

            1 -> {
                // Have insurance
                handleInsuranceUI(View.VISIBLE, true, haveInsuranceValue)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
            }

            else -> {}
        }

        // Handle file selection through button click
        requireView().findViewById<AppCompatButton>(R.id.buttonUploadImage)
            .setOnClickListener {
                handlePermission()
            }
    }

    /**
     * The list is wired here, after onViewCreated has filled selectedSubServiceList, so the first
     * layout already has rows.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set up RecyclerView with LayoutManager and adapter
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).adapter =
            selectedServicesAdapter

        // Observe RecyclerView layout to handle transitions when the view is inflated
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices)?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // findViewByPosition returns null until rows are laid out, so this waits for the
                // first layout with children, then removes itself so it runs only once.
                override fun onGlobalLayout() {
                    if ((requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices)?.childCount
                            ?: 0) > 0
                    ) {
                        // Remove the listener once the view is laid out
                        (requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices))?.viewTreeObserver?.removeOnGlobalLayoutListener(
                            this
                        )
                        // Apply enter transition for the layout
                        applyEnterAnimation()
                    }
                }
            })
    }

    // Apply the enter animation for the selected subservices
    private fun applyEnterAnimation() {
        // Retrieve the arguments passed to the fragment
        val args = arguments
        val transitionNames = args?.getStringArray("transitionName") // Get the transition names

        val transitionNameCount = transitionNames?.size ?: 0 // Count of transitionNames

        // Get the RecyclerView that displays the selected subservices
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices)

        val layoutManager = recyclerView?.layoutManager // Get the layout manager for RecyclerView

        if (layoutManager != null) {
            var transitionNameIndex = 0 // Initialize index for transition names
            // Names are handed out in order to SubServicesItem rows only, skipping dividers.
            // Example: rows [divider, A, B, divider] with names ["x", "y"] give A "x" and B "y".
            for (i in 0 until selectedSubServiceList.size) {
                if (transitionNameIndex >= transitionNameCount) break // Ensures index does not exceed available transitionNames

                val viewHolder =
                    layoutManager.findViewByPosition(i) ?: continue // Get the view at position i
                val data = selectedSubServiceList[i] // Get the data item at position i

                if (data is SubServicesItem) {
                    viewHolder.transitionName =
                        transitionNames?.get(transitionNameIndex) // Set transition name
                    selectedServiceItemEnterTransition.addTarget(viewHolder) // Add to enter transition
                    transitionNameIndex++ // Move to next transition name
                }
            }
        }
    }

    // Animate UI components with fade-in effect
    private fun animateComponents() {
        // Every direct child of clInsuranceContainer starts at alpha 0 and fades in over
        // ANIM_DURATION.
        val numChildren =
            requireView().findViewById<ConstraintLayout>(R.id.clInsuranceContainer).childCount
        val children = ArrayList<View>()
        for (i in 0 until numChildren) {
            val child = requireView().findViewById<ConstraintLayout>(R.id.clInsuranceContainer)
                .getChildAt(i)
            children.add(child)
        }

        // Exclude certain components from the animation
        children.remove(requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices))
        children.remove(requireView().findViewById<AppCompatTextView>(R.id.textViewPlace))
        children.remove(requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart))

        // Apply the fade-in animation to each child view
        for (child in children) {
            child.alpha = 0f
            child.animate()
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start()
        }
    }

    /**
     * Does nothing when the fragment has no arguments.
     */
    private fun handleOrderTypeClick() {
        // Create a new instance of BottomCalendarFragment and pass the arguments
        // as well as document list path received from this screen
        arguments?.let {
            val data = Bundle()
            data.putParcelable("order_data", it.getParcelable("order_data"))
            // Adds every file picked so far, across all picks on this screen.
            data.putParcelableArrayList("image_data", documentPathList)
            val fragment = BottomCalendarFragment()
            // The bundle and the list view carry the same name, so the next screen can match this
            // list as its shared element.
            data.putString("transitionName", "selectedServices") // Set transition name
            ViewCompat.setTransitionName(
                requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices),
                "selectedServices"
            ) // Apply transition name to recycler view component

            fragment.arguments = data

            // Handle fragment navigation or transition
            val orderFlowFragment = parentFragment
            // Navigates only when hosted inside OrderFlowContainerFragment; any other parent
            // ignores the tap.
            if (orderFlowFragment is OrderFlowContainerFragment) {
                val view = requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices)
                orderFlowFragment.addScreen(fragment, true, "BottomCalendarFragment", true, view)
            }
        }
    }

    // Handle the arguments passed and add to list
    private fun handleData() {
        // Cleared first so repeated calls do not duplicate rows.
        selectedSubServiceList.clear()
        val args = arguments
        val orderFlowModel = args?.getParcelable<OrderFlowModel>("order_data")

        //show delivery area
        requireView().findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            "${orderFlowModel?.locationItem?.line1} ${orderFlowModel?.locationItem?.county}"

        // Filter items if quantity exceeds or equals the minimum required
        val secondList =
            orderFlowModel?.serviceItem?.services?.filter { it.quantity >= it.minimumQuantity!! }

        // The list always starts and ends with a divider, so it has two rows even when no service
        // qualifies.
        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        // Add the filtered items between the two dividers, if there are any
        if (!secondList.isNullOrEmpty())
            selectedSubServiceList.addAll(
                secondList
            )

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        // Update names and notify adapter
        selectedSubServiceList.forEach {
            if (it is SubServicesItem) {
                // Applied to every listed service before the adapter is refreshed.
                it.serviceNameUpend = ""
            }
        }

        //notify adapter to update views
        selectedServicesAdapter.notifyDataSetChanged()
    }

    // Handle insurance radio button UI and logic
    private fun handleInsuranceSelection() {
        requireView().findViewById<ConstraintLayout>(R.id.clHaveInsuranceContainer)
            .setOnClickListener {
                // Choosing "have" disables Confirm until a file is picked (see onActivityResult)
                // and shows the upload controls.
                handleInsuranceUI(View.VISIBLE, true, 1)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg_fade)
            }

        requireView().findViewById<ConstraintLayout>(R.id.clNoInsuranceContainer)
            .setOnClickListener {
                // Choosing "no" hides the upload controls and enables Confirm straight away.
                handleInsuranceUI(View.GONE, false, 0)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
            }
    }

    // Update UI based on insurance selection
    private fun handleInsuranceUI(visibility: Int, status: Boolean, isLicence: Int) {
        requireView().findViewById<MaterialRadioButton>(R.id.radioLicence).isChecked = status
        requireView().findViewById<MaterialRadioButton>(R.id.radioDeposit).isChecked = !status
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = !status
        requireView().findViewById<AppCompatTextView>(R.id.textViewImageSize).visibility = visibility
        requireView().findViewById<AppCompatButton>(R.id.buttonUploadImage).visibility = visibility

        // Save the selected insurance status in the preferences
        telverenPreference.writeInt("have_insurance", isLicence)
    }

    // Launch the document picker
    private fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true) // Allow multiple file selection
        // The intent is sent as ACTION_GET_CONTENT, which replaces the action given to the
        // constructor. EXTRA_ALLOW_MULTIPLE stays, so a result may hold clipData.
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "*/*" // Accept any file type
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    // Handle storage permission check
    private fun handlePermission() {
        Dexter
            .withActivity(activity)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // The picker opens only when every permission is granted. A denial or a null
                    // report does nothing.
                    report?.let {
                        if (it.areAllPermissionsGranted()) {
                            openGalleryForImage()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continue permission request
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { }
            .check()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handle result after selecting image(s)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GALLERY && data != null) {
            requireView().findViewById<AppCompatButton>(R.id.buttonUploadImage)
                .text = resources.getString(R.string.update_file)

            // Multiple picks arrive in clipData. A single pick may come only in data.data.
            if (data.clipData != null) {
                val clipData = data.clipData
                clipData?.let {
                    // Handle multiple selected images
                    for (i in 0 until it.itemCount) {
                        val uri = it.getItemAt(i).uri
                        val imagePath = UriUtils.getPath(requireContext(), uri)
                        Timber.d("imagePath$imagePath")
                        // Entries with no resolved path are skipped.
                        if (imagePath != null && imagePath.first != null)
                            // New files are appended, so later picks add to earlier ones.
                            documentPathList.add(
                                FileInfoItem(
                                    imagePath.first!!,
                                    imagePath.second ?: ""
                                )
                            )
                    }
                    // Update UI with selected document names
                    if (documentPathList.isNotEmpty()) {
                        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                            .setBackgroundResource(R.drawable.button_bg)
                        // Confirm is enabled only once at least one file is stored.
                        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled =
                            true

                        var names = ""
                        for (i in 0 until documentPathList.size) {
                            // Each name is prefixed with " , ". Example: a.pdf and b.pdf give " ,
                            // a.pdf , b.pdf".
                            names = "$names , ${documentPathList[i].name}"
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.textViewImageSize).text =
                            names
                        requireView().findViewById<AppCompatTextView>(R.id.textViewImageSize)
                            .setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.puke_yellow
                                )
                            )
                    }
                }
            } else {
                // Handle single selected image
                data.data?.let { uri ->
                    val imagePath = UriUtils.getPath(requireContext(), uri)
                    Timber.d("imagePath$imagePath")
                    if (imagePath != null && imagePath.first != null)
                        documentPathList.add(
                            FileInfoItem(
                                imagePath.first!!,
                                imagePath.second ?: ""
                            )
                        )
                    // In the single-file branch, Confirm is enabled only once at least one file is stored.
                    if (documentPathList.isNotEmpty()) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                        .setBackgroundResource(R.drawable.button_bg)
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                    requireView().findViewById<AppCompatTextView>(R.id.textViewImageSize).text =
                        documentPathList.last().name
                    requireView().findViewById<AppCompatTextView>(R.id.textViewImageSize)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.puke_yellow
                            )
                        )
                    }
                }
            }
        }
    }

    // Get the animation type for this screen
    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT

    // Get the animation duration
    override fun getAnimDuration(): Long {
        // Screen swap duration. It is separate from ANIM_DURATION, which times the shared-element
        // move and fade-in.
        return 300
    }
}
