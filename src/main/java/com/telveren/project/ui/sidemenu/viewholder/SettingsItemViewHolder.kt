/*
 * Binds one settings row whose look depends on its adapter position. Most rows show the title,
 * subtitle and arrow, while positions 10 to 14 hide parts or restyle the title. The title's
 * original colors and text transformation are captured once, when the holder is built, and
 * restored at the start of every bind. This keeps styling set for one position from sticking to a
 * recycled row shown at another. Taps report the item with its title as the tag.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.user.SettingsItem
import com.telveren.project.utils.CommonUtil

class SettingsItemViewHolder(view: View) : BaseViewHolder<SettingsItem>(view) {

    /**
     * These values are read from the freshly inflated layout, before any bind has changed the
     * style.
     */
    private val defaultTitleColors = itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).textColors
    private val defaultTitleTransformation = itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).transformationMethod

    override fun bindData(dataModel: SettingsItem, onClick: OnClick<SettingsItem>) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text = dataModel.title
        itemView.findViewById<AppCompatTextView>(R.id.textViewName).text = dataModel.subTitle
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).setTextColor(defaultTitleColors)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).transformationMethod = defaultTitleTransformation
        itemView.findViewById<AppCompatTextView>(R.id.textViewName).visibility = View.VISIBLE
        itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreArrow).visibility = View.VISIBLE

        // Positions count every row in the hosting adapter's list, so inserting or reordering rows
        // changes which items get these styles.
        when (adapterPosition) {
            14 -> {
                itemView.findViewById<AppCompatTextView>(R.id.textViewName).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.scarlet
                    )
                )
            }
            13 -> {
                // Turning off all caps replaces the transformation method, which the reset above
                // restores on the next bind.
                itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).isAllCaps = false
                itemView.findViewById<AppCompatTextView>(R.id.textViewName).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreArrow).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_c7
                    )
                )
                // The item's own title is overwritten here by the app version label and the
                // version string.
                itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text = context.resources.getString(
                    R.string.app_version
                ) + " " + CommonUtil.getAppVersion(context)
            }

            in 10 .. 12 -> {
                itemView.findViewById<AppCompatTextView>(R.id.textViewName).visibility = View.GONE
            }
        }


        itemView.setOnClickListener { onClick.onClick(dataModel, adapterPosition, dataModel.title!!) }
    }
}
