/*
 * Holds a fixed palette of named colors. Each hex string is parsed into an ARGB Int once, when the
 * enum is initialized. A six-digit hex string parses with full alpha. parseColor throws
 * IllegalArgumentException on a bad string, so each entry must be a valid hex color.
 */
package app.ui

import android.graphics.Color

enum class MaterialColor(val colorValue: Int) {

	RED(Color.parseColor("#f44336")),
	PINK(Color.parseColor("#e91e63")),
	PURPLE(Color.parseColor("#9c27b0")),
	DEEP_PURPLE(Color.parseColor("#673ab7")),
	INDIGO(Color.parseColor("#3f51b5")),
	BLUE(Color.parseColor("#2196f3")),
	LIGHT_BLUE(Color.parseColor("#03a9f4")),
	CYAN(Color.parseColor("#00bcd4")),
	TEAL(Color.parseColor("#009688")),
	GREEN(Color.parseColor("#4caf50")),
	LIGHT_GREEN(Color.parseColor("#8bc34a")),
	LIME(Color.parseColor("#cddc39")),
	YELLOW(Color.parseColor("#ffeb3b")),
	AMBER(Color.parseColor("#ffc107")),
	ORANGE(Color.parseColor("#ff9800")),
	DEEP_ORANGE(Color.parseColor("#ff5722")),
	BROWN(Color.parseColor("#795548")),
	GREY(Color.parseColor("#9e9e9e")),
	BLUE_GREY(Color.parseColor("#607d8b"));

}
