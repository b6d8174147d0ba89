package net.dalrevio.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Picture record passed between screens in intents; id is the URL the adapters load, and data
 * class equality lets tests compare lists.
 */
data class ModelPicture(val id: String, val category_name: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(category_name)
    }

    companion object CREATOR : Parcelable.Creator<ModelPicture> {
        /**
         * Reads in the order writeToParcel wrote, and both fields are written as non-null strings.
         */
        override fun createFromParcel(source: Parcel) = ModelPicture(source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ModelPicture>(size)
    }
}
