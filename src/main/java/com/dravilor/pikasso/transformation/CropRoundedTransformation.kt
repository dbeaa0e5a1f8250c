/*
 * Rounds a bitmap's corners for Picasso: a same-size transparent output gets a round rectangle,
 * inset by margin on every side, that is filled with a clamped shader of the source.
 */
package com.dravilor.pikasso.transformation

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.RectF
import android.graphics.Shader.TileMode.CLAMP

import com.squareup.picasso.Transformation

/** @Picasso [Transformation] that crops image corners. */
class CropRoundedTransformation(
    private val radius: Float,
    private val margin: Float
) : Transformation {

    /**
     * Lets callers pass whole pixel sizes, which are converted to Float unchanged.
     */
    constructor(radius: Int, margin: Int) : this(radius.toFloat(), margin.toFloat())

    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, ARGB_8888)
        with(Canvas(result)) {
            // The shader is not shifted, so the margin trims the image edges instead of shrinking
            // it. With margin 10, a 100x100 source keeps pixels 10 to 90 in place and leaves the
            // outer band transparent.
            val rect = RectF(
                margin,
                margin,
                (source.width - margin),
                (source.height - margin)
            )

            with(Paint(ANTI_ALIAS_FLAG)) {
                isAntiAlias = true
                shader = BitmapShader(source, CLAMP, CLAMP)
                drawRoundRect(rect, radius, radius, this)
            }
        }
        source.recycle()
        return result
    }

    /**
     * Both parameters are in the key, so different radii or margins are cached apart.
     */
    override fun key(): String = "CropRoundedTransformation(radius=$radius, margin=$margin)"
}
