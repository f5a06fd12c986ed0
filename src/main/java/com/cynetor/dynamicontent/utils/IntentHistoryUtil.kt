package com.cynetor.dynamicontent.utils

import android.content.Intent

/**
 * This class holds no state, and the check reads only the flags of the given intent.
 */
class IntentHistoryUtil {
    /**
     * True when the activity was relaunched from the recents list with its old intent.
     */
    fun wasLaunchedFromHistory(intent: Intent): Boolean =
        (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
}
