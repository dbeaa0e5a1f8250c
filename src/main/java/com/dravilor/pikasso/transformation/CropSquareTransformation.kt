package com.dravilor.pikasso.transformation

import android.graphics.Bitmap

import com.squareup.picasso.Transformation

import kotlin.math.min

/** @Picasso [Transformation] that crops image into a square. */
class CropSquareTransformation : Transformation {

    private var x: Int = 0
    private var y: Int = 0

    override fun transform(source: Bitmap): Bitmap {
        val size = min(source.width, source.height)
        // The offsets of the latest transform, which key() reads.
        x = (source.width - size) / 2
        y = (source.height - size) / 2

        // createBitmap can hand back the source itself; only a distinct copy triggers recycling
        // the source.
        return Bitmap.createBitmap(source, x, y, size, size)
            .takeIf { it != source }
            ?.also { source.recycle() }
            ?: source
    }

    override fun key(): String = "CropSquareTransformation(x=$x, y=$y)"
}
