/*
 * Feeds a ViewPager one FragmentImmagini per image name, in list order. FragmentStatePagerAdapter
 * can destroy pages that are off screen, and it calls getItem again when one is revisited.
 */
package com.rallavia.tammaro.mangaandroid

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import java.util.ArrayList

class ImmaginiAdapter(fragmentManager: FragmentManager, private val images: ArrayList<String>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return FragmentImmagini.newInstance(images[position])
    }

    override fun getCount(): Int {
        return images.size
    }
}
