/*
 * A search screen: pressing the button downloads the full manga list with OkHttp, keeps the
 * entries whose title contains the typed text, and shows them through AdapterCerca. The OkHttp
 * callback does not run on the main thread, so the lists are built there and only the adapter swap
 * is posted with runOnUiThread. Each press uses a new client and new lists and replaces the
 * previous adapter.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class Cerca : Activity() {

    /**
     * Reassigned after every successful search. It stays uninitialized until the first one.
     */
    lateinit var adapter: AdapterCerca
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cerca)
        title = "Ricerca"
        // The layout manager is set once here, and adapters attached later reuse it.
        linearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        val url = "https://www.mangaeden.com/api/list/1/"


        findViewById<Button>(R.id.buttonCerca).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Each press gets fresh lists, so results never carry over from an earlier search.
                val manga = arrayListOf<String>()
                val id = arrayListOf<String>()
                val client = OkHttpClient()

                val request = Request.Builder().url(url).build()
                client.newCall(request).enqueue(object: Callback{
                    @RequiresApi(Build.VERSION_CODES.KITKAT)
                    override fun onResponse(call: Call?, response: Response?) {
                        // string() reads the whole response body into memory before parsing.
                        val body = response?.body()?.string()
                        try {
                            // Expects a top-level "manga" array whose objects carry "t" and "i"; a
                            // missing key or a body that is not JSON is handled as a failed request.
                            val json = JSONObject(body).getJSONArray("manga")
                            for(i in 0 until json.length()){
                                val line = json.getJSONObject(i).get("t").toString()
                                val ricerca = findViewById<EditText>(R.id.cercareTesto).text
                                // The match is case-sensitive, and an empty search text matches
                                // every title.
                                if(line.contains(ricerca)){
                                    // The id and the title are added together, so the two lists
                                    // stay index-aligned for AdapterCerca.
                                    id.add(json.getJSONObject(i).get("i").toString())
                                    manga.add(json.getJSONObject(i).get("t").toString())
                                }
                            }
                            println(manga.toString())
                            // Setting the adapter touches views, so it has to happen on the main
                            // thread.
                            runOnUiThread(object: Runnable{
                                override fun run() {
                                    adapter = AdapterCerca(manga, id)
                                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                                }

                            })
                        } catch (e: JSONException) {
                            // JSON errors are wrapped in an IOException and sent through
                            // onFailure. Network and parse failures therefore end up in the same
                            // logging path.
                            onFailure(call, IOException(e))
                        }
                    }

                    override fun onFailure(call: Call?, e: IOException?) {
                        // A failure only logs, and the list keeps whatever adapter it had before.
                        println("Failed to execute request")
                        e?.printStackTrace()
                    }

                })
            }

        })

    }
}
