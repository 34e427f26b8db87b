/*
 * Fixed quality levels, each percent within 0 to 100, from 38 for Low up to 100 for Maximum.
 */
package app.export

sealed class SaveQuality(val percent: Int) {
    object Low : SaveQuality(38)
    object Medium : SaveQuality(61)
    object High : SaveQuality(76)
    object Maximum : SaveQuality(100)
}
