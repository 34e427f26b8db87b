/*
 * Groups how a Bitmap is saved: compress format, quality, MIME type and file extension.
 */
package app.export

import android.graphics.Bitmap

data class SaveOptions(
    val format: Bitmap.CompressFormat,
    val quality: SaveQuality,
    val mimeType: String,
    val extension: String
)
