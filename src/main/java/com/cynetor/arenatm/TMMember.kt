/*
 * Turns the SDK's member record into an app value whose id and email are never null, while the
 * name parts may be.
 */
package com.cynetor.arenatm

import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo

/**
 * A signed-in Ticketmaster member as the app keeps it.
 */
data class TMMember(
    val memberId: String,
    val firstName: String?,
    val lastName: String?,
    val email: String
) {
    val id: String
        get() = memberId

    /**
     * Skips only nulls: "Ann" with a null last name gives "Ann", and both null gives "". An empty
     * first name is kept, so "" and "Lee" give " Lee".
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    companion object {
        fun from(memberInfo: MemberInfo): TMMember =
            TMMember(
                memberId = memberInfo.memberId.orEmpty(),
                firstName = memberInfo.firstName,
                lastName = memberInfo.lastName,
                email = memberInfo.email.orEmpty()
            )
    }
}
