/*
 * Opens one chapter for reading, identified by the "cap" intent extra. onCreate marks that chapter
 * as seen under the signed-in user's node in the Firebase database and starts loading an
 * interstitial that shows itself once loaded. It then fetches the chapter's page list over HTTP
 * with OkHttp. The response callback parses the images array and reverses it, then on the UI
 * thread gives the ViewPager an ImmaginiAdapter that turns each image name into a FragmentImmagini
 * page.
 */
package com.rallavia.tammaro.mangaandroid

import android.support.annotation.RequiresApi
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.ArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class Immagini : AppCompatActivity() {
    private var mAuth: FirebaseAuth? = null
    private var mDatabase: FirebaseDatabase? = null
    private var mDatabaseReference: DatabaseReference? = null
    private lateinit var mInterstitialAd: InterstitialAd

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.immagini)
        mAuth = FirebaseAuth.getInstance()
        mDatabase = FirebaseDatabase.getInstance()
        mDatabaseReference = mDatabase!!.reference.child("Users")
        // currentUser!! throws when no user is signed in.
        val uid = mAuth!!.currentUser!!.uid
        val userReference = mDatabaseReference!!.child(uid)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.")
                }
            }
        }
        val cap = intent.getStringExtra("cap")
        // Writes under Users/<uid>/<chapter id>, so opening the same chapter again overwrites the
        // same value.
        userReference.child(cap).setValue("visto")
        val images = ArrayList<String>()
        val client = OkHttpClient()
        val request = Request.Builder()
                .url("https://www.mangaeden.com/api/chapter/" + cap + "/")
                .build()
        client.newCall(request).enqueue(object : Callback {
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onResponse(call: Call?, response: Response?) {
                val body = response?.body()?.string()
                try {
                    val img = JSONObject(body).getJSONArray("images")
                    for (i in 0 until img.length()) {
                        // Each entry of images is itself an array, and element 1 is taken as the
                        // image name handed to the fragments.
                        images.add(img.getJSONArray(i).get(1).toString())
                    }
                    // After reversing, the last entry of the response becomes page 0.
                    images.reverse()
                    // OkHttp calls onResponse on a background thread, and views may only be
                    // changed on the main thread.
                    runOnUiThread {
                        findViewById<ViewPager>(R.id.viewPager).adapter = ImmaginiAdapter(supportFragmentManager, images)
                    }
                } catch (e: JSONException) {
                    // A malformed body goes down the same path as a network error, which only logs
                    // it.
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
