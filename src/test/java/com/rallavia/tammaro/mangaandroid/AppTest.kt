/*
 * Drives the app's activities under Robolectric the way a user would: filling fields, clicking
 * views and checking the toasts and started intents. Screens that use the network are answered by
 * MangaEden.serve with the small catalogue below. Each of those tests later switches the server to
 * down and reopens the screen to check that an error response does not crash the app. Because
 * OkHttp answers on its own threads, the helpers poll the main looper until a condition holds
 * instead of idling once. Accounts are created through the FirebaseAuth instance the activities
 * obtain, and creating an account also signs it in.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import mangaeden.Chapter
import mangaeden.MangaEden
import mangaeden.Page
import mangaeden.Title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Every screen of the app, as its users reach it; accounts go through the FirebaseAuth stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * getInstance returns one shared object, the same one Register's own getInstance call
     * receives, so accounts created here are visible to the screens.
     */
    private val auth = FirebaseAuth.getInstance()
    /**
     * The catalogue has two titles. One Piece has two chapters, and its first chapter has two
     * pages, enough to check the order of both chapters and pages.
     */
    private val catalogue = listOf(
            Title("one-piece", "One Piece", listOf(
                    Chapter("op-1", listOf(Page("op/1a.png", 60, 90), Page("op/1b.png", 60, 90))),
                    Chapter("op-2", listOf(Page("op/2a.png", 60, 90))))),
            Title("naruto", "Naruto", listOf(Chapter("na-1", listOf(Page("na/1a.png", 60, 90))))))

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * requests started in onCreate are already under way when this returns.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper for at most [millis] while [busy] holds. */
    private fun idleWhile(millis: Long, busy: () -> Boolean) {
        // Each round advances the looper's clock by 50 ms and sleeps 10 ms of real time so
        // background threads can post their results. Reaching the deadline just returns and leaves
        // the verdict to the caller.
        val end = System.currentTimeMillis() + millis
        while (busy() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to ten seconds, then fails the assertion if the condition still does not
        // hold.
        idleWhile(10_000) { !done() }
        assertTrue(done())
    }

    /** Clicks the view and returns the intent it starts, which must open [type]. */
    private fun click(activity: Activity, view: View, type: Class<*>): Intent {
        view.performClick()
        // Runs whatever the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    /** Fills the fields, presses the button and returns the toast it shows, or else the activity it starts. */
    private fun submit(activity: Activity, button: Int, vararg fields: Pair<Int, String>): String? {
        // Fields not named keep their text from earlier calls, so a test can change only the
        // password between submits.
        for ((id, text) in fields) activity.findViewById<EditText>(id).setText(text)
        // Clearing earlier toasts keeps a toast from a previous submit from being returned again.
        ShadowToast.reset()
        activity.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A toast takes precedence over a started activity; null means neither happened.
        return ShadowToast.getTextOfLatestToast() ?: shadowOf(activity).nextStartedActivity?.component?.className
    }

    /** Runs [start] and fails if a thread dies of an uncaught exception within two seconds, as that kills the app. */
    private fun assertNoCrash(start: () -> Unit) {
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is restored in finally, so later tests keep the normal behaviour
        // even when start throws.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        try {
            start()
            // Polls only while no crash has been seen, so a crash ends the wait early and the full
            // two seconds pass only on success.
            idleWhile(2_000) { crash == null }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(crash)
    }

    /**
     * Only laid-out rows count as children, and each one is assumed to be a TextView.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun loginOpensMainActivityOnlyWithTheRightPassword() {
        auth.createUserWithEmailAndPassword("mario@example.com", "segreta")
        val login = open(Login::class.java)
        assertEquals("Devi scrivere tutti i dettagli richiesti.",
                submit(login, R.id.btn_login, R.id.et_email to "mario@example.com", R.id.et_password to ""))
        // The e-mail stays from the previous submit; only the password changes, first to a wrong
        // value, then to the right one.
        assertEquals("Autenticazione fallita.", submit(login, R.id.btn_login, R.id.et_password to "sbagliata"))
        assertEquals(MainActivity::class.java.name, submit(login, R.id.btn_login, R.id.et_password to "segreta"))
    }

    @Test
    fun forgotPasswordSendsTheEmailOnlyToARegisteredUser() {
        auth.createUserWithEmailAndPassword("anna@example.com", "segreta")
        val login = open(Login::class.java)
        // The intent started by tapping the forgot-password text is reused to open ForgotPassword,
        // as the system would.
        val forgot = open(ForgotPassword::class.java,
                click(login, login.findViewById(R.id.tv_forgot_password), ForgotPassword::class.java))
        assertEquals("Hai dimenticato di scrivere l' e-mail.", submit(forgot, R.id.btn_submit))
        assertEquals("L' e-mail scritta non porta ad alcun utente registrato.",
                submit(forgot, R.id.btn_submit, R.id.et_email to "nessuno@example.com"))
        assertEquals("E-mail inviata.", submit(forgot, R.id.btn_submit, R.id.et_email to "anna@example.com"))
        // submit returned the toast first, so the start of Login is still queued and can be read
        // here.
        assertEquals(Login::class.java.name, shadowOf(forgot).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerSignsInANewAccountOnly() {
        auth.createUserWithEmailAndPassword("luigi@example.com", "segreta")
        val before = auth.currentUser!!.uid
        val login = open(Login::class.java)
        val register = open(Register::class.java,
                click(login, login.findViewById(R.id.btn_register_account), Register::class.java))
        assertEquals("Devi scrivere tutti i dettagli richiesti.",
                submit(register, R.id.btn_register, R.id.et_email to "luigi@example.com", R.id.et_password to ""))
        assertEquals("Registrazione fallita.", submit(register, R.id.btn_register, R.id.et_password to "altra"))
        assertEquals(before, auth.currentUser!!.uid)
        // The password field still holds "altra"; a new e-mail succeeds, and the signed-in uid
        // changes to the new account.
        assertEquals(MainActivity::class.java.name,
                submit(register, R.id.btn_register, R.id.et_email to "peach@example.com"))
        assertNotEquals(before, auth.currentUser!!.uid)
    }

    @Test
    fun mainActivityListsEveryTitleAndOpensMangaAndTheSearch() {
        MangaEden.serve(catalogue)
        val main = open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows appear only after the HTTP answer has been parsed and the adapter posted.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("One Piece", "Naruto"), titles(list))
        val manga = click(main, list.getChildAt(1), Manga::class.java)
        assertEquals("Naruto", manga.getStringExtra("t"))
        assertEquals("naruto", manga.getStringExtra("id"))
        click(main, main.findViewById(R.id.buttonCerca), Cerca::class.java)
        // From here on, every request gets a 503 HTML page, and opening the screen again must not
        // kill the app.
        MangaEden.serve(catalogue, down = true)
        assertNoCrash { open(MainActivity::class.java) }
    }

    @Test
    fun searchShowsTheTitlesThatContainTheText() {
        MangaEden.serve(catalogue)
        val cerca = open(Cerca::class.java)
        val list = cerca.findViewById<RecyclerView>(R.id.recyclerView)
        cerca.findViewById<EditText>(R.id.cercareTesto).setText("Pie")
        cerca.findViewById<View>(R.id.buttonCerca).performClick()
        // "Pie" matches only "One Piece" among the two titles.
        idleUntil { list.childCount > 0 }
        assertEquals(listOf("One Piece"), titles(list))
        val manga = click(cerca, list.getChildAt(0), Manga::class.java)
        assertEquals("One Piece", manga.getStringExtra("t"))
        assertEquals("one-piece", manga.getStringExtra("id"))
        MangaEden.serve(catalogue, down = true)
        assertNoCrash { cerca.findViewById<View>(R.id.buttonCerca).performClick() }
        // A failed search leaves the previous results on screen.
        assertEquals(listOf("One Piece"), titles(list))
    }

    @Test
    fun mangaShowsItsChaptersFirstChapterFirst() {
        MangaEden.serve(catalogue)
        val manga = open(Manga::class.java, Intent().putExtra("t", "One Piece").putExtra("id", "one-piece"))
        assertEquals("One Piece", manga.title)
        val grid = manga.findViewById<RecyclerView>(R.id.recyclerView)
        // The server lists chapters newest first, so finding op-1 in cell 0 confirms that Manga
        // reverses the list.
        idleUntil { grid.childCount == 2 }
        assertEquals("op-1", click(manga, grid.getChildAt(0), Immagini::class.java).getStringExtra("cap"))
        assertEquals("op-2", click(manga, grid.getChildAt(1), Immagini::class.java).getStringExtra("cap"))
        MangaEden.serve(catalogue, down = true)
        assertNoCrash { open(Manga::class.java, manga.intent) }
    }

    @Test
    fun immaginiMarksTheChapterSeenAndShowsItsPagesFirstPageFirst() {
        MangaEden.serve(catalogue)
        // Picasso's content provider is set up by hand before the activity loads page images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        auth.createUserWithEmailAndPassword("lettore@example.com", "segreta")
        val immagini = open(Immagini::class.java, Intent().putExtra("cap", "op-1"))
        // The chapter is marked seen as soon as the activity opens, under the current user's uid.
        assertEquals("visto", FirebaseDatabase.getInstance().values["Users/" + auth.currentUser!!.uid + "/op-1"])
        val pager = immagini.findViewById<ViewPager>(R.id.viewPager)
        idleUntil { pager.adapter != null }
        val pages = pager.adapter as ImmaginiAdapter
        // The server sends the pages in reverse, yet the adapter must list them first page first.
        assertEquals(listOf("op/1a.png", "op/1b.png"), (0 until pages.count).map { pages.getItem(it).arguments!!.getString("img") })
        val image = pager.findViewById<ImageView>(R.id.image)
        // Waits until the first page's image has been fetched and set on the view.
        idleUntil { image.drawable != null }
        MangaEden.serve(catalogue, down = true)
        assertNoCrash { open(Immagini::class.java, Intent().putExtra("cap", "op-2")) }
    }
}
