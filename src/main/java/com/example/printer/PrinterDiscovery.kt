package com.example.printer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/** Set by the app at start to its application context; network discovery reads the device's network through it. */
internal var printerDiscoveryContext: Context? = null

internal fun isTcpPortOpen(ip: String, port: Int): Boolean =
    runCatching { Socket().use { it.connect(InetSocketAddress(ip, port), 400) } }.isSuccess

/** Probes every host of the /24 of the device's active network (its IPv4 address), 32 at a time. */
internal fun discoverNetworkPrinters(port: Int): List<PrinterCandidate> {
    val connectivity = printerDiscoveryContext?.getSystemService(ConnectivityManager::class.java) ?: return emptyList()
    val address = connectivity.getLinkProperties(connectivity.activeNetwork)?.linkAddresses
        ?.map { it.address }?.firstOrNull { it is Inet4Address } ?: return emptyList()
    val subnet = address.hostAddress!!.substringBeforeLast('.')
    val pool = Executors.newFixedThreadPool(32)
    try {
        return (1..254).map { host -> pool.submit<PrinterCandidate?> { probePrinterCandidate("$subnet.$host", port) } }
            .mapNotNull { it.get() }
    } finally {
        pool.shutdownNow()
    }
}

/** A TCP printer on the device itself, printer-class USB devices and bonded Bluetooth printers. */
@SuppressLint("MissingPermission")
internal fun discoverInternalPrinters(context: Context, port: Int): List<InternalPrinterCandidate> {
    val language = loadAppLanguage(context)
    val tcp = listOfNotNull(probePrinterCandidate("127.0.0.1", port)).map {
        InternalPrinterCandidate(
            PrinterConnectionType.INTERNAL_TCP, "tcp",
            language.text("Interner Drucker (TCP)", "Built-in printer (TCP)", "Stampante interna (TCP)"),
            "${it.ipAddress}:$port", it.ipAddress, port
        )
    }
    val usb = usbPrinters(context).map {
        InternalPrinterCandidate(PrinterConnectionType.USB, it.device.deviceName, it.device.productName ?: "USB", it.device.deviceName)
    }
    val bluetooth = bondedDevices(context).mapNotNull {
        when {
            it.name == INNER_PRINTER_NAME -> InternalPrinterCandidate(
                PrinterConnectionType.SUNMI, it.address,
                language.text("Eingebauter Drucker", "Built-in printer", "Stampante integrata"), it.address
            )
            it.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.IMAGING ->
                InternalPrinterCandidate(PrinterConnectionType.BLUETOOTH, it.address, it.name ?: it.address, it.address)
            else -> null
        }
    }
    return tcp + usb + bluetooth
}

/** Attached devices with a printer-class interface that has a bulk OUT endpoint. */
internal fun usbPrinters(context: Context): List<UsbPrinterTarget> =
    context.getSystemService(UsbManager::class.java)?.deviceList.orEmpty().values.flatMap { device ->
        (0 until device.interfaceCount).map(device::getInterface)
            .filter { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER }
            .mapNotNull { usbInterface ->
                (0 until usbInterface.endpointCount).map(usbInterface::getEndpoint)
                    .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
                    ?.let { UsbPrinterTarget(device, usbInterface, it) }
            }
    }

/** Empty without Bluetooth or without the permission to list the bonded devices. */
@SuppressLint("MissingPermission")
internal fun bondedDevices(context: Context): Set<BluetoothDevice> = runCatching {
    context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices
}.getOrNull().orEmpty()
