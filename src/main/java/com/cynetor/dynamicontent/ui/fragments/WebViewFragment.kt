package com.cynetor.dynamicontent.ui.fragments

private const val ARG_SHOW_APP_BAR = "show_app_bar"
private const val ARG_TITLE = "title"
private const val ARG_URL = "url"
private const val ARG_SHOW_BACK_BUTTON = "shouldShowBackButton"
/**
 * Request code used to match the location permission result to its request.
 */
private const val LOCATION_PERMISSION_REQUEST_CODE = 34787
private const val TAG = "WebViewFragment"
