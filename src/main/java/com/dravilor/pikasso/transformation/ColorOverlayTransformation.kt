/*
 * Tints a bitmap with one color for Picasso: a new ARGB_8888 bitmap of the same size receives the
 * source drawn through a SRC_ATOP color filter, so an opaque color replaces each pixel's color but
 * keeps its alpha.
 */
package com.dravilor.pikasso.transformation

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.PorterDuff.Mode.SRC_ATOP
import android.graphics.PorterDuffColorFilter
import android.support.annotation.ColorInt

import com.squareup.picasso.Transformation

/** @Picasso [Transformation] that applies color to image. */
class ColorOverlayTransformation(@param:ColorInt private val color: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, ARGB_8888)
        with(Canvas(result)) {
            with(Paint(ANTI_ALIAS_FLAG)) {
                isAntiAlias = true
                colorFilter = PorterDuffColorFilter(this@ColorOverlayTransformation.color, SRC_ATOP)
                drawBitmap(source, 0f, 0f, this)
            }
        }
        // The source is recycled after drawing, and callers get only the new bitmap.
        source.recycle()
        return result
    }

    /**
     * The color is part of the key, so overlays with different colors are cached separately.
     */
    override fun key(): String = "ColorOverlayTransformation(color=$color)"
}
