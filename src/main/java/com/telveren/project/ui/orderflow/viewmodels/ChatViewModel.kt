/*
 * Loads the stored user's chat history and turns it into one flat list of DateItemModel day
 * headers, each followed by that day's ChatListItem messages. handleChatDataResponse rebuilds
 * chatMap and chatListSorted from each fetch result. A successful sendMessage then calls
 * updateChatList, which adds the message to chatMap and posts only the new rows on
 * chatSendLiveData. The header lookup reads chatListSorted, so a fetch should come first; before
 * it, the first message sent on each day comes with a header.
 */
package com.telveren.project.ui.orderflow.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telveren.project.base.BaseViewModel
import com.telveren.project.common.ApiListener
import com.telveren.project.common.BaseModel
import com.telveren.project.common.Resource
import com.telveren.project.common.TelverenError
import com.telveren.project.constants.UserConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.orders.UserRequest
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.DateItemModel
import com.telveren.project.models.response.MessageSendResponse
import com.telveren.project.models.user.ChatListItem
import com.telveren.project.models.user.ChatUserItem
import com.telveren.project.models.user.GetChatResponse
import com.telveren.project.models.user.MessageRequest
import com.telveren.project.repository.UserLocationRepository
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

class ChatViewModel(
    private val locationDataRepository: UserLocationRepository,
    private val telverenPref: TelverenPreference
) : BaseViewModel<ActiveOrdersResponse>() {

    /**
     * Maps each day key from CalendarUtils.getDate to that day's messages. LinkedHashMap keeps
     * days in the order they were first added, which is the order the headers are flattened in.
     */
    private val chatMap = LinkedHashMap<String, MutableList<ChatListItem>>()
    private val chatListSorted = mutableListOf<BaseModel>()

    /**
     * Receives only the rows added by a successful send, either one message or a header plus a
     * message, so the observer appends them to what fetchChat delivered.
     */
    val chatSendLiveData = MutableLiveData<Resource<List<BaseModel>>>()

    /**
     * Returns a fresh LiveData on every call, which starts in loading and then gets one success or
     * error. Codes 0 and 404 both count as success and go through grouping.
     */
    fun fetchChat(): LiveData<Resource<List<BaseModel>>> {
        val chatViewModel = MutableLiveData<Resource<List<BaseModel>>>()
        chatViewModel.value = Resource.loading(null)
        val getChatRequest = UserRequest(telverenPref.getString("USER_ID"))
        locationDataRepository.getChat(getChatRequest, object : ApiListener<GetChatResponse> {
            override fun onSuccess(dataModel: GetChatResponse) {
                if (dataModel.code == 0 || dataModel.code == 404) {
                    handleChatDataResponse(dataModel, chatViewModel)
                } else
                    chatViewModel.value =
                        Resource.error(dataModel.description, null)
            }

            override fun onFailure(error: TelverenError) {
                chatViewModel.value = Resource.error(error.errorMessage, null)
            }
        })

        return chatViewModel
    }

    fun sendMessage(messageRequest: MessageRequest): LiveData<Resource<MessageSendResponse>> {
        val data = MutableLiveData<Resource<MessageSendResponse>>()
        data.value = Resource.loading(null)
        locationDataRepository.sendMessage(messageRequest, object :
            ApiListener<MessageSendResponse> {
            override fun onSuccess(dataModel: MessageSendResponse) {
                if (dataModel.code == 404 || dataModel.code == 0) {
                    data.value = Resource.success(dataModel)
                    // Runs only after the server accepted the message, so a failed send never adds
                    // a row to the chat.
                    updateChatList(messageRequest)
                } else
                    data.value =
                        Resource.error(dataModel.description!!, dataModel)
            }

            override fun onFailure(error: TelverenError) {
                data.value = Resource.error(error.errorMessage, null)
            }
        })
        return data
    }

    private fun handleChatDataResponse(
        dataModel: GetChatResponse,
        chatViewModel: MutableLiveData<Resource<List<BaseModel>>>
    ) {
        // Sorting before grouping makes each day's bucket ascending and inserts days earliest
        // first. A repeated fetch starts from empty, so it does not duplicate the history.
        chatMap.clear()
        chatListSorted.clear()
        val sortedList = dataModel.chatResult.chatList.sortedBy { it.createdAt }
        for (entry in sortedList) {
            val date = CalendarUtils.getDate(entry.createdAt)
            if (chatMap[date] == null)
                chatMap[date] = mutableListOf()
            entry.let { chatMap[date]?.add(it) }
        }
        // Example: messages at day 2 09:00, day 1 10:00 and day 1 08:00 flatten to [header day 1,
        // 08:00, 10:00, header day 2, 09:00].
        chatMap.forEach {
            chatListSorted.add(DateItemModel(it.key))
            chatListSorted.addAll(it.value)
        }
        chatViewModel.value = Resource.success(chatListSorted)
    }

    internal fun updateChatList(messageRequest: MessageRequest) {
        val tempList = mutableListOf<BaseModel>()
        // text, createdAt and imgUrl must be set on the request, and the stored USER_ID must parse
        // as an Int, or building the item throws.
        val createdAt = messageRequest.createdAt!!
        val date = CalendarUtils.getDate(createdAt)

        if (chatMap[date] == null)
            chatMap[date] = mutableListOf()

        val chatItem = ChatListItem(
            messageRequest.text!!,
            createdAt,
            messageRequest.imgUrl!!,
            ChatUserItem(
                telverenPref.getString("USER_ID").toInt(),
                telverenPref.getString("FIRST_NAME"),
                UserConstants.CHAT_ADMIN_USER_ID,
                ""
            ),
            ""
        )
        // The message goes into chatMap only; chatListSorted gains a new day's header but never
        // the message itself.
        chatMap[date]?.add(chatItem)

        // The header lookup reads chatListSorted, which fetchChat fills and a new day's header
        // joins, and compares by StringUtil.isEqual.
        val dateModel = chatListSorted.filterIsInstance<DateItemModel>()
            .filter {
                StringUtil.isEqual(
                    it.date,
                    date
                )
            }
        // Example: after a fetch with headers for days A and B, a send on B emits [message]. A
        // send on new day C emits [header C, message] and records header C, so a second send on C
        // emits only [message].
        if (dateModel.isNotEmpty())
            tempList.add(chatItem)
        else {
            chatListSorted.add(DateItemModel(date))
            tempList.add(DateItemModel(date))
            tempList.add(chatItem)

        }
        chatSendLiveData.postValue(Resource.success(tempList))
    }
}
