package com.cynetor.dynamicontent.ui.fragments

/**
 * Argument keys for the sub-page title and page name.
 */
private const val ARG_TITLE = "title"
private const val ARG_PAGE_NAME = "page"

private const val TAG = "SubPageFragment"
