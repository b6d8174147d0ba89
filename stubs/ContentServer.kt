/* Stand-in for the content server: serves a folder on 127.0.0.1; each sub-folder a category, each PNG a picture. */
package stub.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/**
 * A query of "latest" or "category" (after any "fungsi=") gets a JSON list of pictures, newest
 * first, or of categories; other requests get the file at their path, on a port the system picks.
 */
class ContentServer(root: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val host = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val categories by lazy { root.listFiles()!!.filter(File::isDirectory).sorted() }
            val pictures by lazy {
                categories.flatMap { it.listFiles()!!.filter { f -> f.extension == "png" }.sorted() }.sortedByDescending { it.lastModified() }
            }
            val url = { file: File -> host + "/" + file.relativeTo(root).path }
            val data = when (exchange.requestURI.query?.substringAfter("fungsi=")) {
                "latest" -> pictures.map { mapOf("url_file" to url(it), "category_name" to it.parentFile.name) }
                "category" -> categories.map { dir ->
                    mapOf("category_name" to dir.name, "category_image" to url(pictures.first { it.parentFile == dir }),
                        "packagename" to File(dir, "packagename").readText())
                }
                else -> null
            }
            val body = data?.let { Gson().toJson(mapOf("data" to it)).toByteArray() }
                ?: File(root, exchange.requestURI.path).readBytes()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }
}
