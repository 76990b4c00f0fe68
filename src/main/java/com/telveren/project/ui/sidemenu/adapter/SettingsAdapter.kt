/*
 * Draws a settings list from a flat list that mixes headers, plain items, toggle items and
 * dividers. getItemViewType maps each class to a layout resource id. onCreateViewHolder inflates
 * that id and wraps it in its holder, and onBindViewHolder forwards the item with the shared
 * onClick to bindData. Adding a row kind needs a branch in both when blocks with the same layout
 * id.
 */
package com.telveren.project.ui.sidemenu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RecyclerViewDivideViewHolder
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.user.SettingsHeaderItem
import com.telveren.project.models.user.SettingsItem
import com.telveren.project.models.user.SettingsToggleItem
import com.telveren.project.ui.sidemenu.viewholder.SettingsHeaderViewHolder
import com.telveren.project.ui.sidemenu.viewholder.SettingsItemViewHolder
import com.telveren.project.ui.sidemenu.viewholder.SettingsToggleViewHolder

/**
 * Nothing here copies or edits itemList; changing it and sending change notifications are the
 * caller's job.
 */
class SettingsAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when (viewType) {
            R.layout.view_holder_settings_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SettingsItemViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_settings_header -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SettingsHeaderViewHolder(view) as BaseViewHolder<BaseModel>
            }
            // Toggle rows use their own layout and holder, separate from plain SettingsItem rows.
            R.layout.view_holder_settings_toggle_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SettingsToggleViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_recycler_view_divider -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                RecyclerViewDivideViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    /**
     * Classes are tested in order and the first match wins, which matters only if a model extends
     * more than one listed class. Unlisted classes fall to the default 0 and throw on creation.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]

        return when (item) {
            is SettingsItem -> R.layout.view_holder_settings_item
            is SettingsHeaderItem -> R.layout.view_holder_settings_header
            is SettingsToggleItem -> R.layout.view_holder_settings_toggle_item
            is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider

            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }
}
