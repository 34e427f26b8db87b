/*
 * Builds a linear gradient whose end points are fractions of the drawable's size and rebuilds it
 * on each resize. For example, startX 0 and endX 1 at width 200 span x from 0 to 200. Colors are
 * spaced evenly, and CLAMP repeats the edge colors past the ends.
 */
package app.ui

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable

class GradientShaderFactory(val startX: Float, val startY: Float, val endX: Float, val endY: Float, val colors: IntArray) : ShapeDrawable.ShaderFactory() {

	override fun resize(width: Int, height: Int): Shader {
		return LinearGradient(
				width.toFloat() * startX,
				height.toFloat() * startY,
				width.toFloat() * endX,
				height.toFloat() * endY,
				colors, null, Shader.TileMode.CLAMP
		)
	}

}
