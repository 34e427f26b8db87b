/*
 * Holds two color ints and a selection flag, unselected by default.
 */
package app.export

data class ColorSwatch(
    val primaryColor: Int,
    val secondaryColor: Int,
    val selected: Boolean = false
)
