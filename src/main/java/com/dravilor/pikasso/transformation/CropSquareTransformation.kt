package com.dravilor.pikasso.transformation

import android.graphics.Bitmap

import com.squareup.picasso.Transformation

import kotlin.math.min

/** @Picasso [Transformation] that crops image into a square. */
class CropSquareTransformation : Transformation {

    private var width: Int = 0
    private var height: Int = 0

    override fun transform(source: Bitmap): Bitmap {
        val size = min(source.width, source.height)
        // These fields hold the x and y offsets of the latest transform, which key() reads.
        width = (source.width - size) / 2
        height = (source.height - size) / 2

        // createBitmap can hand back the source itself; only a distinct copy triggers recycling
        // the source.
        return Bitmap.createBitmap(source, width, height, size, size)
            .takeIf { it != source }
            ?.also { source.recycle() }
            ?: source
    }

    override fun key(): String = "CropSquareTransformation(width=$width, height=$height)"
}
