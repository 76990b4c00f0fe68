/*
 * Feeds one RecyclerView from a mixed list of BaseModel items and draws each item with a holder
 * chosen by the item's runtime class. getItemViewType maps the item's class to a layout resource
 * ID. onCreateViewHolder turns that same ID back into an inflated view and a matching holder, and
 * onBindViewHolder hands the item and the shared click callback to that holder. The layout ID is
 * the only link between the steps, so a model class needs a case in both getItemViewType and
 * onCreateViewHolder before it can be shown.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.PaginViewHolder
import com.telveren.project.models.HaulageModel
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.location.GermanResultsItem
import com.telveren.project.models.location.LocationHitsItem
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.response.What3Suggestions
import com.telveren.project.models.user.CompanyItem
import com.telveren.project.ui.home.viewholder.DashboardViewHolder
import com.telveren.project.ui.home.viewholder.ScheduledBookingViewHolder
import com.telveren.project.ui.orderflow.viewholder.CompanyViewHolder
import com.telveren.project.ui.orderflow.viewholder.GermanAddressViewHolder
import com.telveren.project.ui.orderflow.viewholder.HaulageViewHolder
import com.telveren.project.ui.orderflow.viewholder.LocationTitle
import com.telveren.project.ui.orderflow.viewholder.LocationTitleViewHolder
import com.telveren.project.ui.orderflow.viewholder.LocationViewHolder
import com.telveren.project.ui.orderflow.viewholder.SavedAddressViewHolder
import com.telveren.project.ui.orderflow.viewholder.SubServicesViewHolder
import com.telveren.project.ui.orderflow.viewholder.ViewAllRecentLocation
import com.telveren.project.ui.orderflow.viewholder.ViewHolderViewAllRecentLocation
import com.telveren.project.ui.orderflow.viewholder.What3SuggestionViewHolder
import com.telveren.project.ui.orderflow.viewholder.What3WordsTitle
import com.telveren.project.ui.orderflow.viewholder.What3WordsTitleViewHolder

/**
 * Keeps a reference to the caller's list and reads sizes and items from it on every call, so
 * RecyclerView picks up changes to that list only after the caller sends a notify call. One
 * OnClick instance serves every row.
 */
class JobFlowAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    /**
     * The row count equals the list size, so an empty list shows no rows and no holder is ever
     * created.
     */
    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Returns a layout resource ID as the view type, testing the item against each case from top
     * to bottom and taking the first match. For example, a LocationHitsItem at position 3 yields
     * R.layout.view_holder_location_search_item, which onCreateViewHolder inflates and wraps in a
     * LocationViewHolder. Because the tests use is, a subclass of a listed model gets that model's
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = when {
            itemList[position] is DetailsOfLocationItem -> R.layout.view_holder_location_item
            itemList[position] is ServicesItem -> R.layout.view_holder_new_services_item
            itemList[position] is OrderListItem -> R.layout.view_holder_dashboard_item
            itemList[position] is SubServicesItem -> R.layout.view_holder_sub_services_item
            itemList[position] is LocationHitsItem -> R.layout.view_holder_location_search_item
            itemList[position] is PaginationModel -> R.layout.viewholder_pagination
            itemList[position] is LocationTitle -> R.layout.viewholder_title_location
            itemList[position] is ViewAllRecentLocation -> R.layout.viewholder_view_all_recent_locations
            itemList[position] is BookingListItem -> R.layout.view_holder_sheduled_booking_item
            itemList[position] is HaulageModel -> R.layout.view_holder_haulage
            itemList[position] is What3WordsTitle -> R.layout.viewholder_title_what3
            itemList[position] is What3Suggestions -> R.layout.view_holder_what3_search_item
            itemList[position] is CompanyItem -> R.layout.view_holder_company_item
            itemList[position] is GermanResultsItem -> R.layout.view_holder_german_address_item

            else -> {
                // RecyclerView.Adapter returns 0 by default here, and no branch of
                // onCreateViewHolder matches 0, so an item of an unlisted class ends in the
                // exception thrown there.
                super.getItemViewType(position)
            }
        }

        return viewType
    }

    /**
     * Builds a holder for a view type that getItemViewType produced. RecyclerView reuses the
     * result for later items of the same type, so per-item content belongs in bindData rather than
     * in the holder's construction.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {

        return when (viewType) {
            R.layout.view_holder_location_item -> {
                // The view type doubles as the layout to inflate. attachToRoot is false because
                // RecyclerView adds the view itself, while parent still supplies the layout
                // params.
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                // Because generic arguments are erased, only the BaseViewHolder part of this cast
                // is checked at runtime. Correct binding relies on getItemViewType sending only
                // DetailsOfLocationItem rows to this layout, and every branch below follows the
                // same pattern.
                SavedAddressViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_dashboard_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                DashboardViewHolder(view) as BaseViewHolder<BaseModel>
            }

            R.layout.viewholder_pagination -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                PaginViewHolder(view) as BaseViewHolder<BaseModel>
            }


            R.layout.view_holder_location_search_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                LocationViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_title_location -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                LocationTitleViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_view_all_recent_locations -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                ViewHolderViewAllRecentLocation(view) as BaseViewHolder<BaseModel>
            }

            R.layout.view_holder_sheduled_booking_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                ScheduledBookingViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_sub_services_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SubServicesViewHolder(view) as BaseViewHolder<BaseModel>
            }

            R.layout.view_holder_haulage -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                HaulageViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_title_what3 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                What3WordsTitleViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_what3_search_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                What3SuggestionViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_company_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                CompanyViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_german_address_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                GermanAddressViewHolder(view) as BaseViewHolder<BaseModel>
            }

            else -> {
                // Reached for view type 0 or for any layout ID without a branch above. The
                // exception is not caught here.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }

    }

    /**
     * Looks the item up by position and passes it to bindData together with the shared onClick.
     * The holder, not the adapter, decides which views show the data and how the callback is
     * wired.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        val model = itemList[position]
        holder.bindData(model, onClick)
    }


}
