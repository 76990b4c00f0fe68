/*
 * Binds one chat message into a row that holds both an outgoing and an incoming bubble, and shows
 * only one of them. bindData asks the hosting home activity whether the message's user id is the
 * current user's. It then shows the matching container and, inside it, either the image with its
 * own time label or the text with its time label, depending on whether an image URL is present.
 * Every visibility is set on each path, so a recycled row never keeps views from the message it
 * showed before. Tapping the row reports the message and its adapter position with an empty tag.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.load
import com.telveren.project.models.user.ChatListItem
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

class ChatViewHolder(view: View) : BaseViewHolder<ChatListItem>(view) {

    override fun bindData(
        dataModel: ChatListItem,
        onClick: OnClick<ChatListItem>
    ) {
        // context must be a TelverenHomeActivity or this cast throws. Messages whose userItem._id is
        // the current user's are outgoing, and the sender icon is hidden for them.
        if ((context as TelverenHomeActivity).isCurrentUser(dataModel.userItem._id)) {
            itemView.findViewById<ConstraintLayout>(R.id.clOutMessageContainer).visibility =
                View.VISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.clInMessageContainer).visibility =
                View.GONE
            itemView.findViewById<AppCompatImageView>(R.id.imageViewIcon).visibility =
                View.GONE

            // Outgoing text and time are written before the image check. The image branch below
            // then hides both views and puts the time on the label over the image instead.
            itemView.findViewById<AppCompatTextView>(R.id.textViewOutMessage).text =
                dataModel.text
            itemView.findViewById<AppCompatTextView>(R.id.textViewOutTime).text =
                CalendarUtils.getChatTime(dataModel.createdAt)

            // An image message shows the picture in place of the text bubble, so the plain time
            // label is hidden and the same time is written to the image's own label.
            if (!StringUtil.isEmpty(dataModel.img_url)) {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewOutMessage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutTimeImage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutMessage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutTime).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutTimeImage).text =
                    CalendarUtils.getChatTime(dataModel.createdAt)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewOutMessage).load(dataModel.img_url, 0)
            } else {
                // On the text-only path each image view is hidden explicitly, because a recycled
                // holder may last have shown an image message.
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutMessage).text =
                    dataModel.text
                itemView.findViewById<AppCompatImageView>(R.id.imageViewOutMessage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutTimeImage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutMessage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewOutTime).visibility =
                    View.VISIBLE
            }
        } else {
            // The incoming path mirrors the outgoing one on the in-container views, and here the
            // sender icon is shown.
            itemView.findViewById<ConstraintLayout>(R.id.clOutMessageContainer).visibility =
                View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.clInMessageContainer).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.imageViewIcon).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTime).text =
                CalendarUtils.getChatTime(dataModel.createdAt)
            itemView.findViewById<AppCompatTextView>(R.id.textViewMessage).text =
                dataModel.text

            // The same image-or-text choice as on the outgoing side, applied to the incoming
            // bubble's views.
            if (!StringUtil.isEmpty(dataModel.img_url)) {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewMessage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTimeImage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewMessage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTime).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTimeImage).text =
                    CalendarUtils.getChatTime(dataModel.createdAt)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewMessage).load(dataModel.img_url, 0)
            } else {
                // Hiding the image views here clears image state left over from a recycled
                // incoming image row.
                itemView.findViewById<AppCompatTextView>(R.id.textViewMessage).text =
                    dataModel.text
                itemView.findViewById<AppCompatImageView>(R.id.imageViewMessage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTimeImage).visibility =
                    View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewMessage).visibility =
                    View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTime).visibility =
                    View.VISIBLE
            }
        }

        // The listener is replaced on every bind, so it always reports the message currently
        // bound. adapterPosition is read at tap time, not at bind time.
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
