package com.cynetor.dynamicontent

/**
 * Log tag for this file; it is private, so it does not clash with other TAG constants in the
 * package.
 */
private const val TAG = "ContentViewModel"
