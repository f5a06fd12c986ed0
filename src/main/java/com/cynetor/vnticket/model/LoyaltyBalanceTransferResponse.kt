/*
 * Models a serializable loyalty balance transfer response; getTransaction returns the sender,
 * accepted or canceled transaction by kind.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires state and transfer, while the other fields fall back to their defaults when
 * absent.
 */
@Serializable
data class LoyaltyBalanceTransferResponse(
    internal val state: String,
    internal val known_recipient_account: Boolean = false,
    internal val sender_transaction: Transaction? = null,
    internal val accepted_transaction: Transaction? = null,
    private val canceled_transaction: Transaction? = null,
    internal val sending_user: SendingUser? = null,
    internal val transfer: Transfer
) {
    /**
     * Throws NullPointerException if the requested transaction is null, as it is when absent from
     * decoded input.
     */
    fun getTransaction(transaction: TransferTransaction): Transaction = when (transaction) {
        TransferTransaction.SENDER -> sender_transaction!!
        TransferTransaction.ACCEPTED -> accepted_transaction!!
        TransferTransaction.CANCELED -> canceled_transaction!!
    }
}
