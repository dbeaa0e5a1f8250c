/*
 * Loads the full title list from the MangaEden list endpoint and shows it in a vertical
 * RecyclerView, with a button that starts Cerca. The request runs asynchronously through OkHttp.
 * Its callback parses the JSON into two index-aligned lists, titles and ids, and only then
 * switches to the UI thread to hand both to Adapter. A failed request or an unparsable body ends
 * in onFailure, which only logs, so the list stays empty.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Shows every manga of the list; a row opens Manga and the button opens the search.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<Button>(R.id.buttonCerca).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(Intent(this@MainActivity, Cerca::class.java))
            }
        })

        val request = Request.Builder().url("https://www.mangaeden.com/api/list/1/").build()
        OkHttpClient().newCall(request).enqueue(object: Callback{
            override fun onResponse(call: Call?, response: Response?) {
                try {
                    // A body that is not JSON, such as an HTML error page, throws JSONException
                    // here and is routed to onFailure.
                    val json = JSONObject(response?.body()?.string()).getJSONArray("manga")
                    val manga = arrayListOf<String>()
                    val id = arrayListOf<String>()
                    // Example: {"manga":[{"i":"naruto","t":"Naruto"}]} gives manga ["Naruto"] and
                    // id ["naruto"], so position i in both lists is the same entry.
                    for(i in 0 until json.length()){
                        manga.add(json.getJSONObject(i).get("t").toString())
                        id.add(json.getJSONObject(i).get("i").toString())
                    }
                    // Views may only be touched on the main thread, and this callback runs on
                    // OkHttp's own thread.
                    runOnUiThread {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = Adapter(manga, id)
                    }
                } catch (e: JSONException) {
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
