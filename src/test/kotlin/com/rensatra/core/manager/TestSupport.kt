package com.rensatra.core.manager

import android.os.Looper
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.catalyst.CatalystServer

/** The Catalyst stand-in at the address that the app's setting names, with the shipped data. */
fun catalystServer() = CatalystServer(8089, File("stubs/catalyst/catalyst-data.json"))

/** Runs the main looper until [done] holds, while the io threads talk to the stand-in. */
fun waitUntil(done: () -> Boolean) {
    // The deadline is 30 s, and polls run every 10 ms.
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Checked after done(), so a condition met on the final pass still passes.
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}
