/*
 * Holds one booking or job record that Gson fills from a JSON response and that can cross Android
 * component boundaries as a Parcelable. Most fields map to snake_case JSON keys through
 * @SerializedName, and every field is nullable with a null default, so a missing key leaves the
 * field null. writeToParcel flattens the fields in declaration order, and Creator.createFromParcel
 * reads them back in that same order as positional constructor arguments. The two sequences must
 * stay in lockstep. Nullable numbers, nested objects and object lists carry a 0/1 presence flag
 * before their data.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class BookingDetailsItem(

    @SerializedName("driver_number")
    val driverNumber: String? = null,

    @SerializedName("transaction_cost")
    val transactionCost: Int? = null,

    @SerializedName("save_date")
    val saveDate: String? = null,

    @SerializedName("driver_id")
    val driverId: Int? = null,

    @SerializedName("driver_last_name")
    val driverLastName: String? = null,

    @SerializedName("appointment_status")
    val appointmentStatus: Int? = null,

    @SerializedName("latitude")
    val latitude: String? = null,

    @SerializedName("discount")
    val discount: String? = null,

    @SerializedName("appointment_id")
    val appointmentId: String? = null,

    @SerializedName("exchanged_by")
    val exchangedBy: String? = null,

    @SerializedName("job_start_time")
    val jobStartTime: Long? = null,

    @SerializedName("order_job_status")
    val orderJobStatus: Int? = null,

    @SerializedName("manager_last_name")
    val managerLastName: String? = null,

    @SerializedName("job_address")
    val jobAddress: String? = null,

    @SerializedName("parent_service_name")
    val parentServiceName: String? = null,

    @SerializedName("manager_first_name")
    val managerFirstName: String? = null,

    @SerializedName("service_id")
    val serviceId: Int? = null,

    @SerializedName("waste_transfer_document")
    val wasteTransferDocument: String? = null,

    @SerializedName("is_paid")
    val isPaid: Int? = null,

    @SerializedName("bookedby")
    val bookedby: String? = null,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("haulage")
    val haulage: Int? = null,

    @SerializedName("service_rate")
    val serviceRate: Double? = null,

    @SerializedName("longitude")
    val longitude: String? = null,

    @SerializedName("extended_job_id")
    val extendedJobId: Int? = null,

    @SerializedName("image")
    val image: String? = null,

    @SerializedName("comments")
    val comments: List<CommentsItem?>? = null,

    @SerializedName("service_name")
    val serviceName: String? = null,

    @SerializedName("job_end_time")
    val jobEndTime: Long? = null,

    @SerializedName("address_id")
    val addressId: Int? = null,

    @SerializedName("postcode")
    val postcode: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("job_waste")
    val jobWaste: List<String>? = null,

    @SerializedName("driver_first_name")
    val driverFirstName: String? = null,

    @SerializedName("job_status")
    val jobStatus: String? = null,

    @SerializedName("payment_type")
    val paymentType: Int? = null,

    @SerializedName("purchase_order")
    val purchaseOrder: String? = null,

    @SerializedName("job_id")
    val jobId: Int? = null,

    @SerializedName("parent_id")
    val parentId: Int? = null,

    @SerializedName("manager_number")
    val managerNumber: String? = null,

    @SerializedName("stages")
    val stages: String? = null,

    @SerializedName("customer_user_id")
    val customerUserId: Int? = null,

    @SerializedName("extra_service_name")
    val extraServiceName: String? = null,

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("postcode_outward")
    val postCodeOut: String? = null,

    @SerializedName("driver_location")
    val driverLocation: DriverLocation? = null,

    val quantity: Int? = null,
    val serviceCost: Int? = null,
    @SerializedName("job_images")
    val images: List<JobImageItem?>? = null,
) : BaseModel, Parcelable {
    // Returns 0, declaring that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes every field in declaration order, with no tags or field names. The reader therefore
    // recovers each value only by its position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverNumber)
        // Nullable Int, Long and Double fields use a presence flag. A null writes only 0. A value
        // such as 250 writes 1 and then 250. The Creator reads the flag first and reads the value
        // only when the flag is non-zero, so the flag keeps later fields aligned.
        if (transactionCost == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(transactionCost)
        }
        // Strings need no flag here, because Parcel.writeString records null itself and readString
        // returns it as null.
        parcel.writeString(saveDate)
        if (driverId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(driverId)
        }
        parcel.writeString(driverLastName)
        if (appointmentStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(appointmentStatus)
        }
        parcel.writeString(latitude)
        parcel.writeString(discount)
        parcel.writeString(appointmentId)
        parcel.writeString(exchangedBy)
        // The times are Longs, so they use writeLong, and the Creator must answer with readLong.
        // Reading them with readInt would shift every later field.
        if (jobStartTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(jobStartTime)
        }
        if (orderJobStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderJobStatus)
        }
        parcel.writeString(managerLastName)
        parcel.writeString(jobAddress)
        parcel.writeString(parentServiceName)
        parcel.writeString(managerFirstName)
        if (serviceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serviceId)
        }
        parcel.writeString(wasteTransferDocument)
        if (isPaid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isPaid)
        }
        parcel.writeString(bookedby)
        parcel.writeString(firstName)
        if (haulage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(haulage)
        }
        // serviceRate is the only Double. It is paired with readDouble in the Creator.
        if (serviceRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(serviceRate)
        }
        parcel.writeString(longitude)
        if (extendedJobId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(extendedJobId)
        }
        parcel.writeString(image)
        // Lists of objects are written as a presence flag, then the size, then a per-element flag
        // followed by that element's own data. For example, [a, null] writes 1, 2, 1, a's fields,
        // 0. A null list writes only 0.
        if (comments == null) {
            parcel.writeInt(0)
        } else {
            val commentsValues = comments
            parcel.writeInt(1)
            parcel.writeInt(commentsValues.size)
            for (commentsValue in commentsValues) {
                if (commentsValue == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // Each comment writes its own fields. The Creator reads them back with
                    // CommentsItem.CREATOR, so that class's write and read order must also match.
                    commentsValue.writeToParcel(parcel, flags)
                }
            }
        }
        parcel.writeString(serviceName)
        if (jobEndTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(jobEndTime)
        }
        if (addressId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(addressId)
        }
        parcel.writeString(postcode)
        parcel.writeString(lastName)
        // writeStringList handles a null list itself, without a separate flag. The Creator reads
        // it back with createStringArrayList, which returns null for that case.
        parcel.writeStringList(jobWaste)
        parcel.writeString(driverFirstName)
        parcel.writeString(jobStatus)
        if (paymentType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(paymentType)
        }
        parcel.writeString(purchaseOrder)
        if (jobId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(jobId)
        }
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(parentId)
        }
        parcel.writeString(managerNumber)
        parcel.writeString(stages)
        if (customerUserId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(customerUserId)
        }
        parcel.writeString(extraServiceName)
        parcel.writeString(orderId)
        parcel.writeString(postCodeOut)
        // driverLocation writes a presence flag, then its own fields. The Creator reads them back
        // through DriverLocation.CREATOR.
        if (driverLocation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            driverLocation.writeToParcel(parcel, flags)
        }
        // quantity and serviceCost come last among the scalar fields. They are read back just
        // before the images list.
        if (quantity == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(quantity)
        }
        if (serviceCost == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(serviceCost)
        }
        // Uses the same layout as comments: a list flag, a size, then a flag per element before
        // each JobImageItem's own data.
        if (images == null) {
            parcel.writeInt(0)
        } else {
            val imagesValues = images
            parcel.writeInt(1)
            parcel.writeInt(imagesValues.size)
            for (imagesValue in imagesValues) {
                if (imagesValue == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    imagesValue.writeToParcel(parcel, flags)
                }
            }
        }
    }

    // Rebuilds the object by calling the primary constructor with positional arguments. Each
    // argument consumes exactly the values that writeToParcel wrote for that property, in the same
    // order. A missing or extra read misaligns every field after it.
    class Creator : Parcelable.Creator<BookingDetailsItem> {
        override fun createFromParcel(parcel: Parcel): BookingDetailsItem {
            return BookingDetailsItem(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // Reads the element count, presizes the list to it, and then reads one
                    // presence flag per element. A 0 flag adds null, which keeps list positions
                    // the same as when written.
                    val commentsList = parcel.readInt()
                    ArrayList<CommentsItem?>(commentsList).apply {
                        for (i in 0 until commentsList) {
                            add(
                                if (parcel.readInt() == 0) null else CommentsItem.CREATOR.createFromParcel(
                                    parcel
                                )
                            )
                        }
                    }
                },
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else DriverLocation.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else {
                    // Mirrors the comments reader for job images, using JobImageItem.CREATOR for
                    // each non-null element.
                    val imagesList = parcel.readInt()
                    ArrayList<JobImageItem?>(imagesList).apply {
                        for (i in 0 until imagesList) {
                            add(
                                if (parcel.readInt() == 0) null else JobImageItem.CREATOR.createFromParcel(
                                    parcel
                                )
                            )
                        }
                    }
                }
            )
        }

        /**
         * Supplies a null-filled array of the requested size for Parcel code that reads arrays of
         * this type.
         */
        override fun newArray(size: Int): Array<BookingDetailsItem?> {
            return arrayOfNulls(size)
        }
    }

    // Android finds a Parcelable's creator through a public static field named CREATOR.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookingDetailsItem> = Creator()
    }
}
