/*
 * Shows one page image of a chapter. newInstance stores the image name in the fragment's arguments
 * and in the shared companion field. onCreateView inflates the page layout, and onViewCreated
 * appends the name to a fixed base address. Picasso then fetches the image, fits it to the
 * ImageView and center-crops it.
 */
package com.rallavia.tammaro.mangaandroid

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class FragmentImmagini : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment, container, false)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each page keeps its own image name; the shared value is only a fallback
        val image = arguments?.getString("img") ?: img
        Picasso.get()
                .load("https://cdn.mangaeden.com/mangasimg/" + image)
                .fit()
                .centerCrop()
                .into(view.findViewById<ImageView>(R.id.image), object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception) {

                    }
                })
    }

    companion object {

        var img: String? = null

        /**
         * Each call overwrites img, so after several pages exist the shared field holds the last
         * name given. The arguments bundle is kept by the framework when the fragment is
         * re-created.
         */
        fun newInstance(img: String): FragmentImmagini {
            this.img = img
            val fragment = FragmentImmagini()
            fragment.arguments = Bundle().apply { putString("img", img) }
            return fragment
        }
    }


}
