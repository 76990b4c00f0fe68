/*
 * Carries one orderable sub-service from the JSON reply to the screens, with a hand-written
 * Parcelable so it can travel in an Intent or Bundle. Gson fills the fields from their annotated
 * keys. Parcel is positional, so the secondary constructor and writeToParcel must handle the same
 * nineteen fields in the same order, with matching read and write calls. A field that is added,
 * removed or moved in one must be changed the same way in the other. Android rebuilds instances
 * through the CREATOR companion.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * A sub-service that can be ordered. channel "higgins" marks a purchase-order allowance (max
 * allowed, use so far). quantity (-1 = not added), selectionStatus and serviceNameUpend are set
 * by the app.
 */
data class SubServicesItem(
    @SerializedName("service_id")
    val serviceId: Int? = null,
    @SerializedName("service_name")
    var serviceName: String? = null,
    @SerializedName("price")
    var price: Double? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("parent_id")
    var parentId: Int? = null,
    @SerializedName("haulage")
    val haulage: Double? = null,
    @SerializedName("minimum_quantity")
    val minimumQuantity: Int? = null,
    @SerializedName("maximum_quantity")
    val maximumQuantity: Int? = null,
    @SerializedName("channel")
    val channel: String? = null,
    @SerializedName("max")
    val max: Double? = null,
    @SerializedName("use")
    val use: Int? = null,
    @SerializedName("purchase_order")
    val purchaseOrder: String? = null,
    @SerializedName("site_contact")
    val siteContact: String? = null,
    @SerializedName("deposit")
    val deposit: Int? = null,
    @SerializedName("inner_services")
    val innerServices: List<InnerServiceItem>? = null,
    @SerializedName("enable_disable")
    var enableDisable: Boolean? = true,
    var quantity: Int = -1,
    var selectionStatus: Boolean? = false,
    var serviceNameUpend: String? = null
) : BaseModel, Parcelable {
    // Reads the fields in the order writeToParcel writes them.
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(InnerServiceItem.CREATOR),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readInt(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString()
    )

    /**
     * The nullable boxed numbers and Booleans go through writeValue, which keeps null so readValue
     * can give it back. quantity is a plain Int and is paired with writeInt and readInt instead.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(serviceId)
        parcel.writeString(serviceName)
        parcel.writeValue(price)
        parcel.writeString(description)
        parcel.writeValue(parentId)
        parcel.writeValue(haulage)
        parcel.writeValue(minimumQuantity)
        parcel.writeValue(maximumQuantity)
        parcel.writeString(channel)
        parcel.writeValue(max)
        parcel.writeValue(use)
        parcel.writeString(purchaseOrder)
        parcel.writeString(siteContact)
        parcel.writeValue(deposit)
        // InnerServiceItem must be Parcelable for this call; the constructor reads the list back
        // with createTypedArrayList and InnerServiceItem.CREATOR. A null list is written as a null
        // marker and comes back as null.
        parcel.writeTypedList(innerServices)
        parcel.writeValue(enableDisable)
        // quantity is never null and keeps -1 for an item not added, so the writeInt and readInt
        // pair fits it.
        parcel.writeInt(quantity)
        parcel.writeValue(selectionStatus)
        parcel.writeString(serviceNameUpend)
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks for;
     * createFromParcel just calls the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<SubServicesItem> {
        override fun createFromParcel(parcel: Parcel): SubServicesItem {
            return SubServicesItem(parcel)
        }

        /**
         * Gives Android an array of empty slots of the requested size when it unparcels arrays of
         * this type.
         */
        override fun newArray(size: Int): Array<SubServicesItem?> {
            return arrayOfNulls(size)
        }
    }
}
