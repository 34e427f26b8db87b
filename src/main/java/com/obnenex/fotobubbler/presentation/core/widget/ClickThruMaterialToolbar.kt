/*
 * Toolbar that, while isClickThruEnabled is true, reports touches unhandled, letting them pass to
 * views underneath.
 */
package com.obnenex.fotobubbler.presentation.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.appbar.MaterialToolbar

class ClickThruMaterialToolbar(context: Context, attrs: AttributeSet) : MaterialToolbar(context, attrs) {
    var isClickThruEnabled = true

    /**
     * When click-through is disabled, the event is processed and always consumed.
     */
    override fun onTouchEvent(event: MotionEvent?) = if (isClickThruEnabled) {
        false
    } else {
        super.onTouchEvent(event)
        true
    }
}
