/*
 * Feeds one RecyclerView with five kinds of rows: menu entries, a personal-details header,
 * notifications, permissions and a pagination row. The view type of each position is the layout
 * resource ID picked from the item's class. onCreateViewHolder inflates that ID and builds the
 * matching holder, and onBindViewHolder passes the item and the shared click callback on. The list
 * is held by reference and never notified here, so whoever edits it must call the notify methods.
 */
package com.telveren.project.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.PaginViewHolder
import com.telveren.project.models.MenuItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.NotificationItem
import com.telveren.project.models.response.PermissionDataItem
import com.telveren.project.models.user.PersonalDetails
import com.telveren.project.ui.home.viewholder.NotificationViewHolder
import com.telveren.project.ui.home.viewholder.PermissionViewHolder
import com.telveren.project.ui.home.viewholder.SideMenuHeaderViewHolder
import com.telveren.project.ui.home.viewholder.SideMenuItemViewHolder

class SideMenuAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        // Every branch uses the incoming view type as the layout to inflate, so the IDs here must
        // stay identical to those returned by getItemViewType. The casts are unchecked and depend
        // on that pairing; a layout added on one side only ends in the exception below.
        when (viewType) {
            R.layout.view_holder_notifications_item -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return NotificationViewHolder(v) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_permission_item -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return PermissionViewHolder(v) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_side_menu_header -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return SideMenuHeaderViewHolder(v) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_side_menu_item -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return SideMenuItemViewHolder(v) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return PaginViewHolder(
                    v
                ) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        // The checks run top to bottom and the first one that matches wins. For example, a
        // PersonalDetails item always gets the header layout, and a MenuItem gets the side-menu
        // row.
        return when {
            item is MenuItem -> {
                R.layout.view_holder_side_menu_item
            }
            item is PersonalDetails -> {
                R.layout.view_holder_side_menu_header
            }
            item is NotificationItem -> {
                R.layout.view_holder_notifications_item
            }
            item is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            item is PermissionDataItem -> {
                R.layout.view_holder_permission_item
            }
            else -> {
                // Unlisted classes fall back to the default type 0, which no branch in
                // onCreateViewHolder accepts, so they throw there.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The holder receives the item at this position along with the shared callback, and it decides
     * how to draw and react to clicks.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }
}
