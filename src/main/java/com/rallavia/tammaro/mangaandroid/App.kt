/*
 * An Application subclass whose startup only runs the default onCreate.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
