package com.cynetor.vnticket.model

/**
 * This enum represents the different roles that can be assigned for a
 * transfer transaction item.
 */
enum class TransferTransaction {
    /**
     * Order matters if ordinal values are stored or compared.
     */
    SENDER,
    ACCEPTED,
    CANCELED
}
