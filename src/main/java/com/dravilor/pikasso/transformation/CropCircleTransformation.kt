/*
 * Cuts the largest centered circle out of a bitmap: the shorter side sets a square output, a
 * clamped BitmapShader paints the source, and one filled circle keeps only the disc, leaving the
 * corners transparent.
 */
package com.dravilor.pikasso.transformation

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader.TileMode.CLAMP

import com.squareup.picasso.Transformation

import kotlin.math.min

/** @Picasso [Transformation] that crops image into a circle. */
class CropCircleTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val minSize = min(source.width, source.height)
        // These offsets center the crop: a 300x200 source gives minSize 200, dx 50 and dy 0.
        val dx = (source.width - minSize) / 2
        val dy = (source.height - minSize) / 2

        return with(Bitmap.createBitmap(minSize, minSize, ARGB_8888)) {
            val radius = minSize / 2f
            val paint = Paint()
            paint.isAntiAlias = true
            paint.shader = BitmapShader(source, CLAMP, CLAMP)
            if (dx != 0 || dy != 0) {
                // Translating by (-dx, -dy) moves the centered square to the origin. A square
                // source skips this step.
                paint.shader.setLocalMatrix(Matrix().apply { setTranslate((-dx).toFloat(), (-dy).toFloat()) })
            }
            Canvas(this).drawCircle(radius, radius, radius, paint)
            source.recycle()
            this
        }
    }

    override fun key(): String = "CropCircleTransformation()"
}
