/*
 * Lists chapters in griglia_cella cells. A tap on a cell opens Immagini and passes that chapter's
 * string under "cap", and the item count equals the size of listaCapitoli.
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

class Capitoli(private val listaCapitoli: ArrayList<String>) : RecyclerView.Adapter<Capitoli.CapitoliHolder>() {

    class CapitoliHolder(v: View) : RecyclerView.ViewHolder(v)  {
        private var view: View = v

        /**
         * The label shows the holder's position, not cap. For example, the first chapter reads "0"
         * and the third "2". The cap string travels only in the intent.
         */
        fun bindCapitoli(cap: String){
            val textView = view.findViewById<TextView>(R.id.item)
            textView.text = position.toString()
            view.findViewById<TextView>(R.id.item).setOnClickListener(object: View.OnClickListener{
                // The intent is built when the cell is tapped, from the row view's context and the
                // cap captured at bind time.
                override fun onClick(clickedView: View?) {
                    val context = itemView.context
                    val showDetailActivityIntent = Intent(context, Immagini::class.java)
                    showDetailActivityIntent.putExtra("cap", cap)
                    context.startActivity(showDetailActivityIntent)
                }

            })
        }


    }

    override fun onBindViewHolder(holder: CapitoliHolder, position: Int) {
        // Each position maps to one chapter string, which the holder keeps for its click.
        val capitolo: String = listaCapitoli[position]
        holder.bindCapitoli(capitolo)
    }

    override fun getItemCount(): Int {
        return listaCapitoli.size
    }

    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CapitoliHolder {
        // Inflates without attaching, since RecyclerView inserts each cell itself.
        val inflatedView = parent.inflate(R.layout.griglia_cella, false)
        return CapitoliHolder(inflatedView)

    }
}
