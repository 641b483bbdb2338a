/*
 * Builds receipt text for orders, daily reports and test rulers, wraps it to the paper's character
 * width, encodes it in code page 858 and sends it to a printer. Each entry point fills a Receipt
 * and hands its lines to printLines. printLines builds a StarPRNT job for STAR_MC_PRINT3 and an
 * ESC/POS job otherwise, then sends it over TCP, USB or Bluetooth RFCOMM according to the
 * connection type. Copies are repeated inside one job, and daily reports and ruler prints always
 * force a single copy. Send failures surface as exceptions thrown by error, check or socket I/O.
 */
package com.example.printer

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.usb.UsbManager
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/** The widths the printer dialog offers; font A is 12 dots wide. */
internal val RECEIPT_WIDTH_OPTIONS = listOf(
    ReceiptWidthOption(384, "58 mm (384 Punkte)", "58 mm (384 dots)", "58 mm (384 punti)"),
    ReceiptWidthOption(512, "80 mm kompatibel (512 Punkte)", "80 mm compatible (512 dots)", "80 mm compatibile (512 punti)"),
    ReceiptWidthOption(576, "80 mm voll (576 Punkte)", "80 mm full (576 dots)", "80 mm pieno (576 punti)"),
)

/**
 * Values become receiptFeedExtraDots, which feedSteps splits into commands; each value listed here
 * fits a single step.
 */
internal val RECEIPT_FEED_OPTIONS = listOf(
    ReceiptFeedOption(0, "Kein Extra-Vorschub", "No extra feed", "Nessun avanzamento extra"),
    ReceiptFeedOption(60, "Wenig (+60 Punkte)", "Little (+60 dots)", "Poco (+60 punti)"),
    ReceiptFeedOption(120, "Mittel (+120 Punkte)", "Medium (+120 dots)", "Medio (+120 punti)"),
    ReceiptFeedOption(240, "Viel (+240 Punkte)", "Much (+240 dots)", "Molto (+240 punti)"),
)

/** Like ReceiptWidthOption.shortLabel, any unknown width counts as full 80 mm. */
internal fun toReceiptWidthOption(widthDots: Int): ReceiptWidthOption =
    RECEIPT_WIDTH_OPTIONS.firstOrNull { it.widthDots == widthDots } ?: RECEIPT_WIDTH_OPTIONS.last()

/**
 * Every label passes its three strings to AppLanguage.text in German, English, Italian order, as
 * everywhere else in this file.
 */
internal fun receiptLabels(language: AppLanguage): ReceiptLabels = language.run {
    ReceiptLabels(
        reservation = text("Reservierung", "Reservation", "Prenotazione"),
        customer = text("Kunde", "Customer", "Cliente"),
        address = text("Adresse", "Address", "Indirizzo"),
        postcodeCity = text("PLZ/Ort", "Postcode/City", "CAP/Città"),
        orderTime = text("Bestellzeit", "Order time", "Ora ordine"),
        timeType = text("Zeitart", "Time type", "Tipo orario"),
        asap = text("So schnell wie möglich", "As soon as possible", "Il prima possibile"),
        preorder = text("Vorbestellung", "Pre-order", "Preordine"),
        confirmed = text("Bestätigt", "Confirmed", "Confermato"),
        promisedTime = text("Zugesagt für", "Promised for", "Promesso per"),
        phone = text("Telefon", "Phone", "Telefono"),
        email = text("E-Mail", "Email", "Email"),
        items = text("Artikel", "Items", "Articoli"),
        noItems = text("Keine Artikel", "No items", "Nessun articolo"),
        paymentMethod = text("Zahlungsart", "Payment method", "Metodo di pagamento"),
        time = text("Zeit", "Time", "Ora"),
        guests = text("Gäste", "Guests", "Ospiti"),
        table = text("Tisch", "Table", "Tavolo"),
        status = text("Status", "Status", "Stato"),
    )
}

/** Prints the order [settings].copies times; throws when the printer cannot be reached. */
internal fun printOrderReceipt(context: Context, settings: PrinterSettings, order: RestaurantOrder) {
    val language = loadAppLanguage(context)
    // Unlike the other prints, this keeps settings.copies, so the order job repeats per copy.
    printLines(context, settings, Receipt(settings).apply { order(order, receiptLabels(language), language) }.lines)
}

internal fun printDailyReport(
    context: Context,
    settings: PrinterSettings,
    report: DailyReport,
    restaurantName: String,
    restaurantAddress: String
) {
    val language = loadAppLanguage(context)
    // Created per call, this formatter uses the device's default time zone and locale for both
    // period ends.
    val time = SimpleDateFormat("dd.MM.yyyy HH:mm")
    val receipt = Receipt(settings).apply {
        add(restaurantName)
        add(restaurantAddress)
        add(rule)
        add(language.text("Tagesbericht", "Daily report", "Report giornaliero") + " " + report.periodLabel)
        add("${time.format(Date(report.startMillis))} - ${time.format(Date(report.endMillis))}")
        row(language.text("Bestellungen", "Orders", "Ordini") + ": ${report.orderCount}", money(report.total))
        add(rule)
        listOf(
            language.text("Lieferung", "Delivery", "Consegna") to report.delivery,
            language.text("Abholung", "Pickup", "Ritiro") to report.pickup,
            language.text("Bar", "Cash", "Contanti") to report.cash,
            "Online" to report.online,
        ).forEach { (name, bucket) -> row("$name: ${bucket.count}", money(bucket.total)) }
    }
    // copies is forced to 1 so the report prints once whatever the order setting is.
    printLines(context, settings.copy(copies = 1), receipt.lines)
}

internal fun printTestReceipt(context: Context, settings: PrinterSettings) =
    printRuler(context, settings) { it.text("Testdruck", "Test print", "Stampa di prova") }

internal fun printReceiptWidthTest(context: Context, settings: PrinterSettings) =
    printRuler(context, settings) { it.text("Breitentest", "Width test", "Test larghezza") }

/** A title, the width and a ruler of exactly one line's characters. */
private fun printRuler(context: Context, settings: PrinterSettings, title: (AppLanguage) -> String) {
    val language = loadAppLanguage(context)
    val receipt = Receipt(settings).apply {
        add(title(language))
        add("${toReceiptWidthOption(settings.receiptWidthDots).shortLabel(language)}, $columns " +
            language.text("Zeichen", "characters", "caratteri"))
        // The digits count columns modulo 10; at 48 columns the line reads 1234567890 four times,
        // then 12345678.
        add((1..columns).joinToString("") { (it % 10).toString() })
        // The pipes mark the first and last usable columns, so a cut-off pipe shows the width is
        // set too wide.
        add("|" + "-".repeat(columns - 2) + "|")
    }
    printLines(context, settings.copy(copies = 1), receipt.lines)
}

/**
 * HALF_UP rounds to cents and the decimal point becomes a comma, e.g. 12.345 becomes "12,35 €".
 */
private fun money(amount: BigDecimal) = amount.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') + " €"

/** Receipt text wrapped to the characters per line of the paper width. */
private class Receipt(settings: PrinterSettings) {
    /**
     * Integer division by the 12-dot font A width gives 32 columns for 384 dots, 42 for 512 and 48
     * for 576.
     */
    val columns = settings.receiptWidthDots / 12
    val rule = "-".repeat(columns)
    val lines = mutableListOf<String>()

    fun add(text: String) {
        // Embedded newlines start new lines, and blank lines are dropped entirely, so adding empty
        // text prints nothing.
        for (line in text.lines().filter { it.isNotBlank() }) {
            var rest = line.trimEnd()
            while (rest.length > columns) {
                // The search goes backwards from index columns, so the first piece can be exactly
                // columns long; without a usable space the line is cut hard. With 10 columns,
                // "Pizza Margherita" splits at index 5 into "Pizza" and "Margherita".
                val cut = rest.lastIndexOf(' ', columns).takeIf { it > 0 } ?: columns
                lines += rest.substring(0, cut)
                // trimStart drops the space the cut landed on, so continuation lines never begin
                // with a blank.
                rest = rest.substring(cut).trimStart()
            }
            lines += rest
        }
    }

    fun field(label: String, value: String) {
        // A blank value omits the whole line, label included.
        if (value.isNotBlank()) add("$label: $value")
    }

    /** [left], with [right] at the line's end (on its own line when both don't fit). */
    fun row(left: String, right: String) = if (left.length + right.length < columns) {
        // The strict comparison leaves at least one space between the two parts; with 32 columns,
        // "2x Pizza" and "17,00 €" give 8 characters, 17 spaces and the price ending in column 32.
        lines += left + right.padStart(columns - left.length)
    } else {
        // The left text is wrapped normally, and the right text goes right-aligned on the line
        // below it.
        add(left)
        lines += right.padStart(columns)
    }

    fun order(order: RestaurantOrder, l: ReceiptLabels, language: AppLanguage) {
        val reservation = order.reservationPayload
        // Reservations get a prefixed header; other orders show only their display number.
        add(if (reservation != null) "${l.reservation} ${order.displayNumber}" else order.displayNumber)
        add(order.deliveryMethod)
        add(rule)
        if (reservation != null) {
            field(l.time, "${reservation.reserveDate} ${reservation.reserveTime}")
            field(l.guests, reservation.guestNum.toString())
            field(l.table, order.tableNumber)
            // Only IN_PROGRESS and MISSED have their own wording; every other status prints as
            // pending.
            field(l.status, when (order.status) {
                OrderStatus.IN_PROGRESS -> l.confirmed
                OrderStatus.MISSED -> language.text("Storniert", "Cancelled", "Annullata")
                else -> language.text("Offen", "Pending", "In attesa")
            })
        }
        field(l.customer, order.customerName)
        // The short address line wins, and the full address is used only when it is blank.
        field(l.address, order.addressLine.ifBlank { order.address })
        field(l.postcodeCity, order.cityLine)
        field(l.phone, order.telephone)
        field(l.email, order.email)
        // Times, items, totals and payment appear only for non-reservations; the table is printed
        // in either branch, so it appears exactly once.
        if (reservation == null) {
            field(l.table, order.tableNumber)
            add(rule)
            field(l.orderTime, order.placedAt)
            field(l.timeType, if (order.isAsap) l.asap else "${l.preorder} ${order.serverOrderDate} ${order.serverOrderTime}")
            field(l.confirmed, order.confirmedAt)
            field(l.promisedTime, order.readyAt)
            add(rule)
            add(l.items)
            if (order.lines.isEmpty()) add(l.noItems)
            for (line in order.lines) {
                // Item names wrap through add when name and price together do not fit one line.
                row("${line.quantity}x ${line.name}", line.total)
                line.options.forEach { row("  + ${it.name}", it.price) }
                if (line.comment.isNotBlank()) add("  > ${line.comment}")
            }
            add(rule)
            order.totals.forEach { row(it.label, it.value) }
            // Without itemized totals, the order total still appears right-aligned with an empty
            // label.
            if (order.totals.isEmpty()) row("", order.total)
            field(l.paymentMethod, order.paymentMethod)
        }
        // The rule and the note are joined by a newline, so add prints the rule and then wraps
        // each line of the note separately.
        if (order.note.isNotBlank()) add("$rule\n${order.note}")
    }
}

// Code page 858: Western European letters and the euro sign (ESC t 19).
private val CP858: Charset = Charset.forName("IBM00858")

private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

/** [PrinterConnectionType.SUNMI] devices pair their built-in ESC/POS printer as a Bluetooth device of this name. */
internal const val INNER_PRINTER_NAME = "InnerPrinter"

/**
 * The trailing newline ends the last line before any feed, and characters outside code page 858
 * become the charset's replacement byte.
 */
private fun receiptText(lines: List<String>) = lines.joinToString("\n", postfix = "\n").toByteArray(CP858)

/** A feed command takes at most 255 dots, so a longer feed goes in several steps. */
private fun feedSteps(dots: Int): List<Int> = (dots downTo 1 step 255).map { minOf(it, 255) }

/** Per copy: initialize, code page 858, the text, the extra feed, feed to the cutter and cut. */
private fun escPosJob(settings: PrinterSettings, lines: List<String>): ByteArray = ByteArrayOutputStream().apply {
    // A copies value of zero or less still prints once.
    repeat(settings.copies.coerceAtLeast(1)) {
        // The reset and code page selection are repeated per copy, so every copy starts from the
        // same printer state.
        write(byteArrayOf(0x1B, 0x40, 0x1B, 0x74, 19))
        write(receiptText(lines))
        // Each step becomes one feed command: 300 extra dots give steps of 255 and 45, while 0
        // gives no feed command at all.
        feedSteps(settings.receiptFeedExtraDots).forEach { write(byteArrayOf(0x1B, 0x4A, it.toByte())) }
        // A cut after each copy makes every copy a separate slip.
        write(byteArrayOf(0x1D, 0x56, 66, 0))
    }
}.toByteArray()

private fun starJob(settings: PrinterSettings, lines: List<String>): ByteArray =
    StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT).run {
        beginDocument()
        // Unlike the ESC/POS job, the code page is set only once for the whole document.
        appendCodePage(ICommandBuilder.CodePageType.CP858)
        repeat(settings.copies.coerceAtLeast(1)) {
            append(receiptText(lines))
            feedSteps(settings.receiptFeedExtraDots).forEach(::appendUnitFeed)
            appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed)
        }
        endDocument()
        // The builder's accumulated commands are the job bytes returned to printLines.
        commands
    }

private fun printLines(context: Context, settings: PrinterSettings, lines: List<String>) {
    val language = loadAppLanguage(context)
    // The job format depends only on the connection type, and STAR_MC_PRINT3 still travels over
    // TCP below.
    val job = if (settings.connectionType == PrinterConnectionType.STAR_MC_PRINT3) starJob(settings, lines) else escPosJob(settings, lines)
    when (settings.connectionType) {
        PrinterConnectionType.NETWORK, PrinterConnectionType.INTERNAL_TCP, PrinterConnectionType.STAR_MC_PRINT3 ->
            sendTcp(settings.ipAddress, settings.port, job)
        PrinterConnectionType.USB -> sendUsb(context, settings.internalProvider, job, language)
        PrinterConnectionType.BLUETOOTH -> sendBluetooth(context, settings.internalProvider, job, language)
        // A blank provider name falls back to the built-in printer's Bluetooth name.
        PrinterConnectionType.SUNMI -> sendBluetooth(context, settings.internalProvider.ifBlank { INNER_PRINTER_NAME }, job, language)
    }
}

/**
 * use closes the socket after the write; the connect attempt throws if it takes longer than 5000
 * ms.
 */
private fun sendTcp(ipAddress: String, port: Int, bytes: ByteArray) = Socket().use { socket ->
    socket.connect(InetSocketAddress(ipAddress, port), 5000)
    socket.soTimeout = 5000
    socket.getOutputStream().write(bytes)
}

/** Writes to the printer-class USB device named [deviceName] (the first one when blank). */
private fun sendUsb(context: Context, deviceName: String, bytes: ByteArray, language: AppLanguage) {
    // A blank deviceName accepts the first printer that usbPrinters returns.
    val target = usbPrinters(context).firstOrNull { deviceName.isBlank() || it.device.deviceName == deviceName }
        ?: error(language.text("Kein USB-Drucker gefunden", "No USB printer found", "Nessuna stampante USB trovata"))
    val usb = context.getSystemService(UsbManager::class.java)!!
    // Only the permission is checked here; if it is missing, the print fails with this message.
    check(usb.hasPermission(target.device)) {
        language.text("Keine USB-Berechtigung", "No USB permission", "Nessuna autorizzazione USB")
    }
    val connection = usb.openDevice(target.device) ?: error("USB: ${target.device.deviceName}")
    try {
        // Passing true to claimInterface asks Android to detach any kernel driver holding the
        // interface.
        check(connection.claimInterface(target.usbInterface, true)) { "USB: ${target.device.deviceName}" }
        // The job goes out in 16384-byte pieces: 40000 bytes become pieces of 16384, 16384 and
        // 7232. Each piece must transfer completely within 5000 ms, or the print fails.
        for (offset in bytes.indices step 16384) {
            val chunk = bytes.copyOfRange(offset, minOf(offset + 16384, bytes.size))
            check(connection.bulkTransfer(target.outEndpoint, chunk, chunk.size, 5000) == chunk.size) { "USB: ${target.device.deviceName}" }
        }
    } finally {
        // Closing in finally releases the device even when claiming or a transfer fails.
        connection.close()
    }
}

/** Writes over RFCOMM to the bonded device whose address or name is [printer]. */
@SuppressLint("MissingPermission")
private fun sendBluetooth(context: Context, printer: String, bytes: ByteArray, language: AppLanguage) {
    // The printer may be given by MAC address or by name, and the first bonded device that matches
    // is used.
    val device = bondedDevices(context).firstOrNull { it.address == printer || it.name == printer }
        ?: error(language.text("Bluetooth-Drucker nicht gekoppelt", "Bluetooth printer not paired", "Stampante Bluetooth non associata") + ": $printer")
    device.createRfcommSocketToServiceRecord(SPP_UUID).use { socket ->
        socket.connect()
        socket.outputStream.write(bytes)
        // The flush pushes out buffered bytes before use closes the socket.
        socket.outputStream.flush()
    }
}
