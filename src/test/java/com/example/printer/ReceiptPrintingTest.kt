package com.example.printer

import android.app.Application
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothManager
import android.hardware.usb.*
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.printer.PrinterConnectionType.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowUsbDeviceConnection
import java.io.File
import java.math.BigDecimal

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ReceiptPrintingTest.UsbConnection::class])
class ReceiptPrintingTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every captured job is decoded with this charset, so the expected strings below are written
     * as the printer bytes read through code page 858.
     */
    private val cp858 = charset("IBM00858")
    private val cut = "\u001dVB\u0000"

    @get:Rule
    val tmp = TemporaryFolder()

    /** Keeps the USB connection the app opens, to read what it wrote. */
    @Implements(UsbDeviceConnection::class)
    class UsbConnection : ShadowUsbDeviceConnection() {
        // Claiming an interface is the point where a connection becomes observable, so each claim
        // replaces last and the USB output can be read back later.
        @Implementation
        override fun claimInterface(intf: UsbInterface, force: Boolean) = super.claimInterface(intf, force).also { last = this }

        companion object {
            /**
             * Static, so it survives across tests and holds whichever connection claimed an
             * interface most recently.
             */
            var last: UsbConnection? = null
        }
    }

    /** The [count] jobs that [block] sends to a printer stand-in on the port it gets. */
    private fun printed(count: Int, block: (Int) -> Unit): List<String> {
        val dir = tmp.newFolder()
        StubProcess("printer_server.py", "--out", dir.path).use { stub ->
            block(stub.port)
            repeat(50) { if ("job $count" !in stub.output) Thread.sleep(100) }
        }
        // Jobs come back in the order they were sent: job-1 is the first print call made in the
        // block.
        return (1..count).map { File(dir, "job-$it.bin").readBytes().toString(cp858) }
    }

    /**
     * Takes the first columns digits of a 50-character run, so ruler(42) ends in "12" and widths
     * above 50 are cut at 50.
     */
    private fun ruler(columns: Int) = "\n" + "1234567890".repeat(5).take(columns) + "\n"

    private val order = RestaurantOrder(
        "1", "#1042", 1042, "Max Muster", OrderStatus.NEW, 1, "17,80 €", "25.05.2026 12:45", "12:50", "13:30",
        "", "Weg 1", "10115 Bonn", "0301", "a@b.de", "Ring", false, "2026-05-25", "13:30",
        "Cash", "Delivery", listOf(OrderLine("2", "Pizza", "8,90 €", "17,80 €", listOf(OrderOption("1", "Size", "Large", "1,00 €")), "well done")),
        listOf(OrderTotalLine("total", "Total", "17,80 €"))
    )

    @Test
    fun orderReceiptHoldsOrderInAppLanguageAtWidthWithFeedCutAndCopies() {
        val reservation = order.copy(
            status = OrderStatus.IN_PROGRESS, sourceType = OrderSourceType.RESERVATION, tableNumber = "7",
            reservationPayload = ReservationPayload("5", 7, 1, 4, "2026-05-30", "19:30", "", "", "", "", "", 90, 6)
        )
        // Switching the saved language between the two calls checks that each job uses the
        // language in force when it is printed.
        val (receipt, reserved) = printed(2) { port ->
            saveAppLanguage(context, AppLanguage.EN)
            // 384 dots is expected to give 32 columns, and 300 extra feed dots appear in the
            // output as two feed steps, 255 and 45.
            printOrderReceipt(context, PrinterSettings("127.0.0.1", port, 2, receiptFeedExtraDots = 300, receiptWidthDots = 384), order)
            saveAppLanguage(context, AppLanguage.IT)
            // Even with copies set to 0, the reservation job is expected to carry exactly one cut.
            printOrderReceipt(context, PrinterSettings("127.0.0.1", port, 0, INTERNAL_TCP), reservation)
        }
        // Two equal copies in code page 858, each with 255 + 45 dots of feed and a cut; 32 characters a line.
        val copy = receipt.substringBefore("\u001bJ")
        // Byte 255 reads as U+00A0 in code page 858. Splitting on feed plus cut must leave two
        // equal copies and an empty tail, so the receipt ends right after the second cut.
        assertEquals(listOf(copy, copy, ""), receipt.split("\u001bJ\u00a0\u001bJ-$cut"))
        // Each item and total line is padded to 32 columns, for example 8 for "2x Pizza" + 17
        // spaces + 7 for "17,80 €", and 9 + 17 + 6 for the option line.
        listOf(
            "\u001b@\u001bt\u0013#1042\nDelivery\n${"-".repeat(32)}\nCustomer: Max Muster\nAddress: Weg 1\n" +
                "Postcode/City: 10115 Bonn\nPhone: 0301\nEmail: a@b.de\n", "Order time: 25.05.2026 12:45\n" +
                "Time type: Pre-order 2026-05-25\n13:30\nConfirmed: 12:50\nPromised for: 13:30\n", "Items\n2x Pizza" +
                " ".repeat(17) + "17,80 €\n  + Large" + " ".repeat(17) + "1,00 €\n  > well done\n", "Total" + " ".repeat(20) +
                "17,80 €\nPayment method: Cash\n${"-".repeat(32)}\nRing\n",
        ).forEach { assertTrue(it, it in copy) }
        // Two parts after splitting means exactly one cut in the reservation job.
        assertEquals(2, reserved.split(cut).size)
        listOf("Prenotazione #1042", "Ora: 2026-05-30 19:30\nOspiti: 4\nTavolo: 7\nStato: Confermato\n")
            .forEach { assertTrue(it, it in reserved) }
    }

    @Test
    fun dailyReportOverStarThenTestPrintAndWidthTestOnceAtTheirWidth() {
        val bucket = { count: Int -> DailyReportBucket(count, BigDecimal("30.5")) }
        // The buckets map, in order, to delivery, pickup, cash and online counts, as the expected
        // lines show.
        val report = DailyReport("25.05.2026", 0, 0, 12, BigDecimal("123.4"), bucket(5), bucket(7), bucket(4), bucket(8))
        val (star, test, width) = printed(3) { port ->
            val settings = PrinterSettings("127.0.0.1", port, copies = 3)
            // Only the daily report uses the Star transport; the expected labels are German, as no
            // language is saved in this test.
            printDailyReport(context, settings.copy(connectionType = STAR_MC_PRINT3), report, "Gino", "Via 1")
            printTestReceipt(context, settings)
            // The request for 999 dots is expected to resolve to the 48-column option that the
            // width test prints.
            assertTrue(receiptWidthTestResult(context, settings.copy(receiptWidthDots = toReceiptWidthOption(999).widthDots)).isSuccess)
        }
        // The Star job opens with a code-page sequence that differs from the ESC/POS prefix that
        // the other jobs start with.
        assertTrue(star.startsWith("\u001b@\u001b\u001dt"))
        // These lines fill 42 columns, for example 16 + 18 spaces + 8 for the orders total, and 9
        // + 26 + 7 for the online line.
        listOf("Gino\nVia 1\n", "Tagesbericht 25.05.2026", "Bestellungen: 12" + " ".repeat(18) + "123,40 €",
            "Lieferung: 5", "Abholung: 7", "Bar: 4", "Online: 8" + " ".repeat(26) + "30,50 €", "\u001bd3")
            .forEach { assertTrue(it, it in star) }
        // Although the settings ask for 3 copies, the test receipt holds one cut, so it prints
        // once.
        assertEquals(2, test.split(cut).size)
        assertTrue("Testdruck\n80 mm kompatibel, 42 Zeichen" + ruler(42) in test)
        assertTrue("Breitentest\n80 mm voll, 48 Zeichen" + ruler(48) in width)
    }

    @Test
    fun builtInPrintersAreFoundAndEachTransportPrints() {
        // A printer-class interface (7) with a bulk (2) OUT endpoint (1).
        val printer = UsbInterface(0, 0, "", 7, 1, 2).apply { setEndpoints(arrayOf(UsbEndpoint(1, 2, 64, 0))) }
        val usbDevice = UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "", "", "1",
            arrayOf(UsbConfiguration(1, "", 0, 0).apply { setInterfaces(arrayOf(printer)) }), "", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "" })
        // The true flag grants permission, so discovery can open the device without a permission
        // prompt.
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usbDevice, true)
        val devices = listOf("00:11:22:AA:BB:CC" to "Receipts", "00:11:22:33:44:55" to "InnerPrinter", "00:11:22:AA:BB:DD" to "Headset")
            .map { (address, name) -> ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) } }
        // This class marks only the first bonded device as a printer; the headset must not be
        // discovered at all.
        shadowOf(devices[0]).setBluetoothClass(BluetoothClass(BluetoothClass.Device.Major.IMAGING or 0x80))
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setBondedDevices(devices.toSet())

        val sent = mutableListOf<String>()
        sent += printed(1) { port ->
            val found = discoverInternalPrinters(context, port)
            // Discovery order is internal TCP, USB, Bluetooth, then SUNMI; a providerId stands in
            // for an empty ipAddress.
            assertEquals(listOf("INTERNAL_TCP 127.0.0.1", "USB /dev/bus/usb/001/002", "BLUETOOTH 00:11:22:AA:BB:CC", "SUNMI 00:11:22:33:44:55"),
                found.map { "${it.connectionType} ${it.ipAddress.ifEmpty { it.providerId }}" })
            for (it in found) {
                printTestReceipt(context, PrinterSettings(it.ipAddress, it.port, 1, it.connectionType, it.providerId))
                when (it.connectionType) {
                    USB -> sent += UsbConnection.last!!.outgoingDataStream.drain()
                    // Robolectric hands every device the same socket until reset.
                    BLUETOOTH, SUNMI -> sent += shadowOf(devices[0].createRfcommSocketToServiceRecord(null)).outputStreamSink.drain()
                        .also { ShadowBluetoothDevice.reset() }
                    else -> {}
                }
            }
        }
        // All four transports must deliver the same 42-column test receipt, ending in a cut.
        assertEquals(4, sent.count { it.startsWith("\u001b@\u001bt\u0013Testdruck\n") && ruler(42) in it && it.endsWith(cut) })
    }

    /**
     * Reads what the in-memory stream holds right now, which is the whole job once printing has
     * returned.
     */
    private fun java.io.InputStream.drain() = ByteArray(available()).also { read(it) }.toString(cp858)

    @Test
    fun networkDiscoveryFindsListenerInTheDeviceSubnet() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, LinkProperties().apply { addLinkAddress(LinkAddress("127.0.0.1/24")) })
        // discoverNetworkPrinters takes no context, so this global must be set before calling it.
        printerDiscoveryContext = context
        StubProcess("printer_server.py", "--out", tmp.newFolder().path).use {
            assertEquals(listOf(PrinterCandidate("127.0.0.1", it.port)), discoverNetworkPrinters(it.port))
        }
    }
}
