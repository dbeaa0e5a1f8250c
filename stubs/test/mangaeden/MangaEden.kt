// Stand-in for the MangaEden API and its image CDN, whose servers are gone: a MockWebServer with TLS on
// 127.0.0.1:443 that computes every answer from the catalogue a test gives it. stubs/hosts points
// www.mangaeden.com and cdn.mangaeden.com here, and serve() makes the JVM trust its certificate.
package mangaeden

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class Page(val image: String, val width: Int, val height: Int)

/** A chapter's pages, first page first. */
class Chapter(val id: String, val pages: List<Page>)

/** A manga's chapters, first chapter first. */
class Title(val id: String, val title: String, val chapters: List<Chapter>)

object MangaEden {
    private var catalogue = listOf<Title>()
    private var server: MockWebServer? = null
    private var down = false

    /**
     * Answers from [catalogue], or with an HTML error page to every request when [down]; the server starts
     * once per JVM, before the app's first OkHttpClient.
     */
    fun serve(catalogue: List<Title>, down: Boolean = false) {
        this.catalogue = catalogue
        this.down = down
        if (server != null) return
        val certificate = HeldCertificate.Builder()
                .addSubjectAlternativeName("www.mangaeden.com")
                .addSubjectAlternativeName("cdn.mangaeden.com")
                .build()
        val trustStore = File.createTempFile("mangaeden", ".p12")
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("mangaeden", certificate.certificate())
            trustStore.outputStream().use { store(it, "mangaeden".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "mangaeden")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        server = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request.path)
            }
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }

    private fun answer(path: String): MockResponse {
        if (down) return MockResponse().setResponseCode(503).setBody("<html><body>Service Unavailable</body></html>")
        val parts = path.trim('/').split("/")
        val chapters = catalogue.flatMap { it.chapters }
        val json = when {
            path == "/api/list/1/" ->
                JSONObject().put("manga", JSONArray(catalogue.map { JSONObject().put("i", it.id).put("t", it.title) }))
            path.startsWith("/api/manga/") -> catalogue.find { it.id == parts.getOrNull(2) }?.let { manga ->
                val entries = manga.chapters.mapIndexed { i, c -> JSONArray(listOf(i + 1, 0, "Capitolo ${i + 1}", c.id)) }
                JSONObject().put("title", manga.title).put("chapters", JSONArray(entries.reversed()))
            }
            path.startsWith("/api/chapter/") -> chapters.find { it.id == parts.getOrNull(2) }?.let { chapter ->
                val entries = chapter.pages.mapIndexed { i, p -> JSONArray(listOf(i, p.image, p.width, p.height)) }
                JSONObject().put("images", JSONArray(entries.reversed()))
            }
            path.startsWith("/mangasimg/") -> chapters.flatMap { it.pages }
                    .find { it.image == path.removePrefix("/mangasimg/") }?.let { return png(it) }
            else -> null
        }
        return json?.let { MockResponse().setBody(it.toString()) } ?: MockResponse().setResponseCode(404)
    }

    private fun png(page: Page): MockResponse {
        val bytes = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(page.width, page.height, BufferedImage.TYPE_INT_RGB), "png", bytes)
        return MockResponse().setBody(Buffer().write(bytes.toByteArray()))
    }
}
