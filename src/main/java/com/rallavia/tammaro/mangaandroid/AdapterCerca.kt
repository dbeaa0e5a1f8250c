/*
 * Backs the search results list that Cerca fills with matching titles and their ids. Index i of
 * listaManga and index i of listaID describe the same manga, and the row count is taken from
 * listaManga. Tapping a row starts Manga with that pair, just as the main list does.
 */
package com.rallavia.tammaro.mangaandroid

import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

class AdapterCerca(private val listaManga: ArrayList<String>, private val listaID: ArrayList<String>) : RecyclerView.Adapter<AdapterCerca.MangaHolder>() {

    class MangaHolder(v: View) : RecyclerView.ViewHolder(v){
        private var view: View = v

        /**
         * Called whenever a holder is bound or reused. A new listener is set each time, so it
         * always carries the current row's values.
         */
        fun bindManga(manga:String, id: String){
            val textView = view.findViewById<TextView>(R.id.item)
            textView.text = manga
            view.findViewById<TextView>(R.id.item).setOnClickListener(object: View.OnClickListener{
                override fun onClick(clickedView: View?) {
                    val context = itemView.context
                    val showDetailActivityIntent = Intent(context, Manga::class.java)
                    showDetailActivityIntent.putExtra("t", manga)
                    showDetailActivityIntent.putExtra("id", id)
                    // Writes the id and title to standard output before launching.
                    println(id)
                    println(manga)
                    itemView.context.startActivity(showDetailActivityIntent)
                }

            })
        }

    }

    override fun onBindViewHolder(holder: MangaHolder, position: Int) {
        // The id list is indexed by the same position as the title, so both lists must keep the
        // same order.
        val id: String = listaID[position]
        val manga: String = listaManga[position]
        holder.bindManga(manga, id)
    }

    override fun getItemCount(): Int {
        return listaManga.size
    }

    /**
     * Inflates with the parent for layout parameters only. Attaching is left to RecyclerView.
     */
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaHolder {
        val inflatedView = parent.inflate(R.layout.cella, false)
        return MangaHolder(inflatedView)

    }
}
