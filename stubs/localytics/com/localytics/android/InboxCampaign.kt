// Stand-in for the Localytics SDK's InboxCampaign (com.localytics.android): a campaign with a title,
// a summary and an optional creative address, passed between screens as a Parcelable.
package com.localytics.android

import android.os.Parcel
import android.os.Parcelable

class InboxCampaign(
    val campaignId: Long,
    val title: String?,
    val summary: String?,
    val creativeUrl: String? = null,
    var isRead: Boolean = false
) : Parcelable {
    fun hasCreative(): Boolean = !creativeUrl.isNullOrEmpty()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(campaignId)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(creativeUrl)
        dest.writeInt(if (isRead) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<InboxCampaign> {
        override fun createFromParcel(source: Parcel) = InboxCampaign(
            source.readLong(), source.readString(), source.readString(), source.readString(), source.readInt() == 1
        )

        override fun newArray(size: Int): Array<InboxCampaign?> = arrayOfNulls(size)
    }
}
