/*
 * Shows a live support chat: loads the chat history through ChatViewModel, sends typed text or a
 * picked image, and appends messages that arrive by local broadcast. liveChatList is the one
 * mutable list behind the RecyclerView adapter, and every handler edits it in place, calls
 * notifyDataSetChanged and scrolls to the last item. Sending shows busy progress, builds a
 * MessageRequest from stored preferences and the input field, and observes the result to clear the
 * input or show an error. A picked image comes back in onActivityResult, is turned into a base64
 * JPEG data URI and goes through the same send path. The broadcast receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, because its handler needs the view.
 */
package com.telveren.project.ui.sidemenu

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.google.gson.Gson
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.UserConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.MessageSendResponse
import com.telveren.project.models.user.ChatListItem
import com.telveren.project.models.user.MessageRequest
import com.telveren.project.models.user.MessageUser
import com.telveren.project.ui.orderflow.viewmodels.ChatViewModel
import com.telveren.project.ui.sidemenu.adapter.LiveChatAdapter

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class LiveChatFragment : BaseChildFragment() {

    /**
     * The adapter gets this list by reference, so each change here must be followed by a notify
     * call for the screen to update. It starts with one PaginationModel placeholder, added in
     * init. A loaded history replaces it, and an error clears it.
     */
    private val liveChatList = ArrayList<BaseModel>()
    /**
     * Holds the real path of the last picked image under the key "image", and only when that path
     * can be resolved. It is only written in this file.
     */
    private val documentsPathMap = HashMap<String, String>()
    private val chatViewModel by viewModel<ChatViewModel>()
    private val telverenPreference by inject<TelverenPreference>()

    /**
     * Replaced on each send, so it always holds the most recently built request.
     */
    private var messageItem = MessageRequest()

    /**
     * Property initializers and init blocks run in the order they are declared. liveChatList
     * therefore already exists here, and the adapter below is built with the placeholder already
     * in the list.
     */
    init {
        liveChatList.add(PaginationModel("", ""))
    }

    /**
     * The click callback is empty, so tapping a chat item does nothing.
     */
    private val liveChatAdapter = LiveChatAdapter(liveChatList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

        }
    })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            val text = requireView().findViewById<AppCompatEditText>(R.id.editTexMessage)
            hideKeyboard(text)
            handleBackPress()
        }
        // A plain text send passes an empty string as the image payload.
        requireView().findViewById<AppCompatImageButton>(R.id.imageViewSend).setOnClickListener {
            handleSendClick("")
        }

        chatViewModel.fetchChat().observe(
            viewLifecycleOwner,
            getChatExistObserver()
        )
        // Unlike the history observer, this one appends results to the existing messages instead
        // of replacing them.
        chatViewModel.chatSendLiveData.observe(
            viewLifecycleOwner,
            getSendMessageObserver()
        )
        requireView().findViewById<AppCompatImageButton>(R.id.imageViewAddImage).setOnClickListener {
            pickImage()
        }
    }

    /**
     * Only data is checked, not status. Any resource that carries non-null data is appended,
     * whatever its status.
     */
    private fun getSendMessageObserver(): Observer<Resource<List<BaseModel>>> {
        return Observer { resource: Resource<List<BaseModel>>? ->
            if (resource?.data != null) {
                liveChatList.addAll(resource.data!!)
                liveChatAdapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
                    .scrollToPosition(liveChatAdapter.itemCount - 1)
            }
        }
    }

    /**
     * The private channel is "chat_" plus the stored user id, so user id 42 gives "chat_42". The
     * current input text is always included, so an image send also carries any typed text. The
     * progress shown here is hidden only by the send success or error handler.
     */
    private fun handleSendClick(base64: String) {
        val userPrivateChannelName = "chat_" + telverenPreference.getString("USER_ID")
        showBusyProgress()
        val currentTimeMillis = System.currentTimeMillis()
        val messageUser = MessageUser(
            telverenPreference.getString("FIRST_NAME"),
            telverenPreference.getString("USER_ID"),
            UserConstants.CHAT_ADMIN_USER_ID,
            userPrivateChannelName
        )

        messageItem = MessageRequest(
            currentTimeMillis, base64,
            requireView().findViewById<AppCompatEditText>(R.id.editTexMessage).text.toString(),
            messageUser
        )


        // Each send observes a new LiveData tied to the view lifecycle, so results stop arriving
        // once the view is destroyed.
        chatViewModel.sendMessage(messageItem).observe(viewLifecycleOwner, sendMessageExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout is vertical and not reversed, so the newest message is at index itemCount -
        // 1. That is why every handler scrolls to that index.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
            .run {
                layoutManager = LinearLayoutManager(this@LiveChatFragment.context, RecyclerView.VERTICAL, false)
                adapter = liveChatAdapter
            }
        val filter = IntentFilter()
        // The receiver checks the same action string again, so a sender must use exactly this
        // action.
        filter.addAction("celvas.xyz.telveren.customermessageReceived")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(messageBroadcastReceiver, filter)
    }

    private fun getChatExistObserver(): Observer<Resource<List<BaseModel>>> {
        // data on success and message on error are force-unwrapped, so a resource without them
        // throws. LOADING is only logged.
        return Observer { resource: Resource<List<BaseModel>> ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleSuccess(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)
                }
                RequestStatus.LOADING -> Timber.d("Loading State")
            }
        }
    }

    private fun sendMessageExistObserver(): Observer<Resource<MessageSendResponse>> {
        return Observer { resource: Resource<MessageSendResponse> ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleSendMessageSuccess(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleSendMessageError(resource.message!!)
                }
                RequestStatus.LOADING -> Timber.d("Loading State")
            }
        }
    }

    private fun handleSuccess(data: List<BaseModel>) {
        // An empty history counts as an error. The list, placeholder included, is cleared and the
        // no_chat string is shown.
        if (data.isNotEmpty()) {
            liveChatList.clear()
            liveChatList.addAll(data)
            liveChatAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
                .scrollToPosition(liveChatAdapter.itemCount - 1)
            Timber.d("chat list$data")
        } else {
            handleError(resources.getString(R.string.no_chat))
        }
    }

    private fun handleSendMessageSuccess(dataModel: MessageSendResponse) {
        hideBusyProgress()
        // The input is cleared only on success, so the text of a failed message stays in the field
        // for a retry.
        requireView().findViewById<AppCompatEditText>(R.id.editTexMessage).setText("")
        Timber.d("send message$dataModel")

    }

    private fun handleSendMessageError(message: String) {
        showError(message)
        hideBusyProgress()
    }


    override fun onDestroyView() {
        // Unregistering happens before super, matching the registration in onActivityCreated. The
        // receiver calls requireView, so it must not run after the view is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(messageBroadcastReceiver)
        super.onDestroyView()
    }

    // Appends chat messages pushed through the local broadcast to the list
    private val messageBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (intent != null && action == "celvas.xyz.telveren.customermessageReceived") {
                Timber.d("Data message${intent.extras}")
                // The message_data extra holds a JSON ChatListItem, which Gson parses and the code
                // appends to the end of the list.
                val messageData = intent.getStringExtra("message_data")
                val fromJson = Gson().fromJson(
                    messageData,
                    ChatListItem::class.java
                )
                liveChatList.add(fromJson)
                liveChatAdapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)
                    .scrollToPosition(liveChatAdapter.itemCount - 1)
            }
        }
    }

    private fun handleError(message: String) {
        // Clearing removes every entry, placeholder included, before the error message is shown.
        liveChatList.clear()
        liveChatAdapter.notifyDataSetChanged()
        showError(message)
    }

    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long = 300

    private fun pickImage() {
        // The picker delivers its result to this fragment's onActivityResult.
        ImagePicker.with(this)
            .crop()       //Crop image
            .compress(1024)            //Final image size will be less than 1 MB
            .maxResultSize(1080, 1080)     //Final image resolution will be less than 1080 x 1080
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch depends only on resultCode. requestCode is not checked, so any RESULT_OK
        // reaching this fragment is handled as a picked image.
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Image Uri will not be null for RESULT_OK
                val bp: Bitmap
                val fileUri = data?.data

                // The real path is stored only when FileUriUtils can resolve one. Sending still
                // goes ahead through the bitmap either way.
                FileUriUtils.getRealPath(requireContext(), fileUri!!)
                    ?.let { documentsPathMap.put("image", it) }
                try {
                    bp = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, fileUri)
                    val baos = ByteArrayOutputStream()
                    // The bitmap is re-encoded at JPEG quality 100 and then prefixed as a data
                    // URI, giving "data:image/jpeg;base64," followed by the encoded bytes.
                    // Base64.DEFAULT inserts line breaks into the encoded text.
                    bp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val byteArray: ByteArray = baos.toByteArray()

                    handleSendClick("data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT))
                } catch (e: IOException) {
                    // If loading the bitmap fails, a toast is shown and nothing is sent. Busy
                    // progress was never shown, because handleSendClick is not reached.
                    e.printStackTrace()
                    Toast.makeText(requireContext(), "Could not load the picked image", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            ImagePicker.RESULT_ERROR -> {
                // On a picker error, the error text from ImagePicker is shown as the toast.
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                // Any other result code, including a user cancel, shows this toast.
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
