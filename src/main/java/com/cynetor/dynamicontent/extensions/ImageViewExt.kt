/*
 * Tints an ImageView with a colour resource resolved through the given context. On API 29 and
 * above it uses BlendModeColorFilter with SRC_ATOP, and below that it uses the single-colour
 * overload.
 */
package com.cynetor.dynamicontent.extensions

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.os.Build
import android.widget.ImageView
import androidx.core.content.ContextCompat

fun ImageView.setColorFilter(context: Context, colorResId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        colorFilter = BlendModeColorFilter(
            ContextCompat.getColor(context, colorResId),
            BlendMode.SRC_ATOP
        )
    } else {
        // Below API 29 the same colour is applied with the default SRC_ATOP mode.
        setColorFilter(ContextCompat.getColor(context, colorResId))
    }
}
