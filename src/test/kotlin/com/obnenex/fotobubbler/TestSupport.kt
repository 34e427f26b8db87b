package com.obnenex.fotobubbler

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import com.obnenex.fotobubbler.presentation.feature.home.HomeActivity
import com.obnenex.fotobubbler.presentation.feature.photosearch.PhotoSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import searchserver.SearchServer
import java.nio.file.Paths

/** The search server stand-in on a free loopback port, shared by the tests of a run. */
object TestServer {
    private val server by lazy { SearchServer.start(0, Paths.get("stubs/searchserver")) }
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"
}

/** Runs the main looper until the condition holds, while background work (network, decoding) goes on. */
fun idleUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Sends one touch event with a finger at each point. */
fun touch(view: View, action: Int, vararg points: PointF, downTime: Long = SystemClock.uptimeMillis()): Boolean {
    val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].x; y = points[it].y; pressure = 1f; size = 1f } }
    val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.size, properties, coords,
        0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
    return view.dispatchTouchEvent(event).also { event.recycle() }
}

/** A tap: down and up at one point. */
fun tap(view: View, point: PointF) {
    val down = SystemClock.uptimeMillis()
    touch(view, MotionEvent.ACTION_DOWN, point, downTime = down)
    touch(view, MotionEvent.ACTION_UP, point, downTime = down)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Picks a photo as the search screen hands it back, and waits until the canvas shows it. */
fun HomeActivity.pickPhoto(url: String) {
    binding.searchButton.performClick()
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(PhotoSearchActivity::class.java.name, request.intent.component!!.className)
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(PhotoSearchActivity.ARG_IMAGE_URL, url))
}
