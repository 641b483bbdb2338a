package com.example.printer

import java.io.File
import java.util.concurrent.TimeUnit

/** Finds the project's stubs/ folder from the test's working directory. */
internal val stubsDir: File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
    .map { File(it, "stubs") }.first { it.isDirectory }

/**
 * Runs one stand-in of stubs/ on a free loopback port for a test; its first output line names the
 * port ("listening on 127.0.0.1:PORT"), the rest is collected in [output].
 */
internal class StubProcess(script: String, vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", File(stubsDir, script).path, "--port", "0") + args)
        .redirectErrorStream(true).start()
    private val reader = process.inputStream.bufferedReader()
    val port: Int = Regex(""":(\d+)""").find(reader.readLine() ?: error("$script did not start"))!!.groupValues[1].toInt()
    val url = "http://127.0.0.1:$port"
    val output = StringBuffer()

    init {
        Thread { reader.forEachLine { output.append(it).append('\n') } }.apply { isDaemon = true }.start()
    }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}
