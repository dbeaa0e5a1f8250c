/*
 * Checks four bitmap transformations on small hand-built bitmaps by reading back single pixels.
 * Robolectric's native graphics mode makes Canvas drawing produce real pixels, which these
 * assertions depend on. Three of the four cases use the 30x20 striped bitmap from wide(), whose
 * centred 20x20 square is entirely green.
 */
package com.dravilor.pikasso.transformation

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformationsTest {
    /** 30x20: red up to x 5, green from x 5 to 25, blue after; a centred square holds only green. */
    private fun wide() = Bitmap.createBitmap(IntArray(30 * 20) {
        when (it % 30) { in 0..4 -> Color.RED; in 5..24 -> Color.GREEN; else -> Color.BLUE }
    }, 30, 20, ARGB_8888)

    @Test
    fun colorOverlayTintsOpaquePixelsAndKeepsTransparentOnes() {
        // The source holds one opaque white pixel and one fully transparent pixel; the overlay
        // must turn the first red and leave the second's alpha at 0.
        val source = Bitmap.createBitmap(intArrayOf(Color.WHITE, Color.TRANSPARENT), 2, 1, ARGB_8888)
        val result = ColorOverlayTransformation(Color.RED).transform(source)
        assertEquals(Color.RED, result.getPixel(0, 0))
        assertEquals(0, Color.alpha(result.getPixel(1, 0)))
    }

    @Test
    fun cropCircleDrawsTheCentredSquareAsACircle() {
        val result = CropCircleTransformation().transform(wide())
        // The side is the shorter dimension, 20. The corners lie outside the inscribed circle of
        // radius 10 and stay transparent, while (1,10) and (18,10) on the middle row fall inside
        // it.
        assertEquals(listOf(20, 20), listOf(result.width, result.height))
        assertEquals(0, Color.alpha(result.getPixel(0, 0)))
        assertEquals(0, Color.alpha(result.getPixel(19, 19)))
        assertEquals(Color.GREEN, result.getPixel(1, 10))
        assertEquals(Color.GREEN, result.getPixel(18, 10))
    }

    @Test
    fun cropRoundedLeavesTheMarginTransparent() {
        val result = CropRoundedTransformation(4, 2).transform(wide())
        // The size is unchanged. (15,1) lies one row below the top and (28,10) one column in from
        // the right edge; both must be transparent, while the centre keeps its green.
        assertEquals(listOf(30, 20), listOf(result.width, result.height))
        assertEquals(0, Color.alpha(result.getPixel(15, 1)))
        assertEquals(0, Color.alpha(result.getPixel(28, 10)))
        assertEquals(Color.GREEN, result.getPixel(15, 10))
    }

    @Test
    fun cropSquareCutsTheCentredSquareAndKeepsASquareSource() {
        val result = CropSquareTransformation().transform(wide())
        // The crop starts at x = (30-20)/2 = 5, so columns 0 and 19 of the result come from source
        // columns 5 and 24, both green.
        assertEquals(listOf(20, 20), listOf(result.width, result.height))
        assertEquals(Color.GREEN, result.getPixel(0, 10))
        assertEquals(Color.GREEN, result.getPixel(19, 10))

        val square = Bitmap.createBitmap(IntArray(100) { Color.RED }, 10, 10, ARGB_8888)
        // An already square source comes back as the same object and must not be recycled.
        assertSame(square, CropSquareTransformation().transform(square))
        assertFalse(square.isRecycled)
    }
}
