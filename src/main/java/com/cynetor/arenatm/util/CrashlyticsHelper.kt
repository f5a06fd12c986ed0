package com.cynetor.arenatm.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

//--------------------------------------------------------------------------------------------------
// Crashlytics Helper
//--------------------------------------------------------------------------------------------------
object CrashlyticsHelper {

    /**
     * @param message text added to the Crashlytics log
     */
    fun log(message: String) = FirebaseCrashlytics.getInstance().log(message)

}
