/*
 * Shows the chapters of one manga in a four-column grid, taking the screen title from the extra
 * "t" and building the request URL from the extra "id". The chapter list is fetched asynchronously
 * with OkHttp. The callback keeps only each entry's chapter id, reverses the list and posts a
 * Capitoli adapter to the UI thread. Network and parse failures both end in onFailure, which only
 * logs and sets no adapter.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the chapters of the manga in the extras "t" (title) and "id" as a grid, first chapter first.
 */
class Manga : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manga)
        title = intent.getStringExtra("t")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(applicationContext, 4)

        val request = Request.Builder()
                .url("https://www.mangaeden.com/api/manga/" + intent.getStringExtra("id") + "/")
                .build()
        OkHttpClient().newCall(request).enqueue(object: Callback{
            override fun onResponse(call: Call?, response: Response?) {
                try {
                    // Example: chapters [[2,…,"op-2"],[1,…,"op-1"]] yields ["op-2","op-1"] and,
                    // after the reverse, ["op-1","op-2"], so grid cell 0 holds chapter 1.
                    val chapters = JSONObject(response?.body()?.string()).getJSONArray("chapters")
                    val capitoli = arrayListOf<String>()
                    for(i in 0 until chapters.length()){
                        // Each entry is [number, date, title, chapter id].
                        capitoli.add(chapters.getJSONArray(i).get(3).toString())
                    }
                    // The response lists the newest chapter first.
                    capitoli.reverse()
                    runOnUiThread {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = Capitoli(capitoli)
                    }
                } catch (e: JSONException) {
                    // Wrapping the JSONException sends both network and JSON failures down one
                    // logging path.
                    onFailure(call, IOException(e))
                }
            }

            override fun onFailure(call: Call?, e: IOException?) {
                println("Failed to execute request")
                e?.printStackTrace()
            }
        })
    }
}
