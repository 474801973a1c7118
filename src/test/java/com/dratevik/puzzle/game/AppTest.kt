package com.dratevik.puzzle.game

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.dratevik.puzzle.game.activities.MainActivity
import com.dratevik.puzzle.game.activities.PuzzleActivity
import com.dratevik.puzzle.game.activities.firstPuzzleSession
import com.mixpanel.android.mpmetrics.MPConfig
import com.sun.net.httpserver.HttpServer
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the tests share: each starts as a new process would, with analytics sent to a server on this
 * machine, and drives the activities the way the app starts them.
 */
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startLikeANewProcess() {
        firstPuzzleSession = true
        Logger.mixpanel = null
        MPConfig.getInstance(app).setServerURL("http://127.0.0.1:${analytics.address.port}")
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle(100) }

    fun puzzle(intent: Intent): PuzzleActivity =
        Robolectric.buildActivity(PuzzleActivity::class.java, intent).setup().get().also { idle(100) }

    fun puzzle(assetName: String = "circle.png") =
        puzzle(Intent(app, PuzzleActivity::class.java).putExtra("assetName", assetName))

    fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    /** A tap on a tile, as the touch listener receives it. */
    fun tap(tile: View) {
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    fun PuzzleActivity.tileAt(row: Int, col: Int) = tiles!!.first { it.currentRow == row && it.currentCol == col }

    fun PuzzleActivity.blank() = tiles!!.first { it.isBlank }

    /** Each tile's index by the cell it stands on, row by row. */
    fun PuzzleActivity.board() = (0 until rows).map { r -> (0 until cols).map { c -> tileAt(r, c).index } }

    /** Puts the tiles on the given cells (tile index by cell, row by row), margins included. */
    fun PuzzleActivity.arrange(board: List<List<Int>>) {
        board.forEachIndexed { r, line ->
            line.forEachIndexed { c, index ->
                val tile = tiles!!.first { it.index == index }
                tile.currentRow = r
                tile.currentCol = c
                val params = tile.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = binding.image.left + c * tile.pieceWidth
                params.topMargin = binding.image.top + r * tile.pieceHeight
                tile.layoutParams = params
            }
        }
    }

    fun solved(rows: Int = 4, cols: Int = 4) = (0 until rows).map { r -> (0 until cols).map { c -> r * cols + c } }

    companion object {
        /** The events that reached the analytics server, as the JSON that Mixpanel sent. */
        val received = CopyOnWriteArrayList<String>()

        val analytics: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val form = URLDecoder.decode(exchange.requestBody.readBytes().decodeToString(), "UTF-8")
                received.add(Base64.getDecoder().decode(form.substringAfter("data=")).decodeToString())
                val reply = "1".toByteArray()
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            start()
        }
    }
}
