/*
 * Enumerates analytics parameter keys for items, money amounts, checkout steps and transactions.
 * Each constant is paired with a snake_case string equal to its lowercased name.
 */
package com.cynetor.vncore.types

enum class Param(param: String) {
    CONTENT_TYPE("content_type"),
    CURRENCY("currency"),
    COUPON("coupon"),
    ITEM_CATEGORY("item_category"),
    ITEM_ID("item_id"),
    ITEM_NAME("item_name"),
    ITEM_VARIANT("item_variant"),
    PRICE("price"),
    QUANTITY("quantity"),
    CHECKOUT_STEP("checkout_step"),
    CHECKOUT_OPTION("checkout_option"),
    TRANSACTION_ID("transaction_id"),
    AFFILIATION("affiliation"),
    VALUE("value"),
    TAX("tax"),
    SHIPPING("shipping");
}
