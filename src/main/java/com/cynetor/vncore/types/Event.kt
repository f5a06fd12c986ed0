/*
 * Enumerates analytics event kinds, such as cart, checkout, purchase, login and sign-up steps.
 * Each constant is given a snake_case string that spells its own name in lowercase.
 */
package com.cynetor.vncore.types

enum class Event(event: String) {
    ADD_PAYMENT_INFO("add_payment_info"),
    ADD_TO_CART("add_to_cart"),
    ADD_TO_WISHLIST("add_to_wishlist"),
    APP_OPEN("app_open"),
    BEGIN_CHECKOUT("begin_checkout"),
    CAMPAIGN_DETAILS("campaign_details"),
    ECOMMERCE_PURCHASE("ecommerce_purchase"),
    LOGIN("login"),
    PURCHASE_REFUND("purchase_refund"),
    SELECT_CONTENT("select_content"),
    SIGN_UP("sign_up"),
    SPEND_VIRTUAL_CURRENCY("spend_virtual_currency"),
    VIEW_ITEM("view_item"),
    VIEW_ITEM_LIST("view_item_list"),
    REMOVE_FROM_CART("remove_from_cart"),
    CHECKOUT_PROGRESS("checkout_progress"),
    SET_CHECKOUT_OPTION("set_checkout_option"),
    USER_PROPERTY("user_property");
}
