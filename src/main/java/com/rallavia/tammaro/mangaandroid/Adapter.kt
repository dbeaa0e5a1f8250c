/*
 * Shows manga titles in a RecyclerView and opens the Manga screen when one is tapped. Two parallel
 * lists are read at the same index: listaManga gives the row text and listaID the id. Because of
 * this they must stay aligned and equally long, while the item count follows listaManga alone.
 * Each row inflates cella and is filled in by MangaHolder.bindManga.
 */
package com.rallavia.tammaro.mangaandroid

import android.content.Intent
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

class Adapter(private val listaManga: ArrayList<String>, private val listaID: ArrayList<String>) : RecyclerView.Adapter<Adapter.MangaHolder>() {

    class MangaHolder(v: View) : RecyclerView.ViewHolder(v){
        private var view: View = v

        /**
         * Runs on every bind, including for recycled holders, and replaces the click listener so
         * that it captures this row's title and id.
         */
        fun bindManga(manga:String, id: String){
            val textView = view.findViewById<TextView>(R.id.item)
            textView.text = manga
            view.findViewById<TextView>(R.id.item).setOnClickListener(object: View.OnClickListener{
                override fun onClick(clickedView: View?) {
                    val context = itemView.context
                    val showDetailActivityIntent = Intent(context, Manga::class.java)
                    // Manga receives the title under "t" and the id under "id".
                    showDetailActivityIntent.putExtra("t", manga)
                    showDetailActivityIntent.putExtra("id", id)
                    itemView.context.startActivity(showDetailActivityIntent)
                    Log.d("RecyclerView", "CLICK!")
                }

            })
        }

    }

    override fun onBindViewHolder(holder: MangaHolder, position: Int) {
        // Reads both lists at position, so listaID needs at least as many entries as listaManga.
        val id: String = listaID[position]
        val manga: String = listaManga[position]
        holder.bindManga(manga, id)
    }

    override fun getItemCount(): Int {
        return listaManga.size
    }

    /**
     * This member extension exists only inside the adapter. It passes the parent for layout
     * parameters but does not attach the view, because RecyclerView adds rows itself.
     */
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MangaHolder {
        val inflatedView = parent.inflate(R.layout.cella, false)
        return MangaHolder(inflatedView)

    }
}
