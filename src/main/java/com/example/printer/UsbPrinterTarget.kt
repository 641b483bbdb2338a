/*
 * Bundles a USB device, an interface and an endpoint into one value that is passed as a unit.
 */
package com.example.printer

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

internal data class UsbPrinterTarget(
    val device: UsbDevice,
    val usbInterface: UsbInterface,
    val outEndpoint: UsbEndpoint,
)
