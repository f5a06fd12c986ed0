package com.cynetor.arena_android

/**
 * Log tag for the main activity's log lines.
 */
private const val TAG = "MainActivity.TAGS"
