package com.cynetor.dynamicontent

/**
 * Scheme names matched in VNWebViewClient, which itself compares against literals.
 */
private const val SCHEME_PHONE = "tel"
private const val SCHEME_MAIL_TO = "mailto"
