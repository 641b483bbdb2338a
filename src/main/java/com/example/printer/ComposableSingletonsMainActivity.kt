/*
 * Top-level composable lambdas are created once, when this file's values are first initialized,
 * and each supplies fixed content: the app root with or without PrinterTheme, centered icons, the
 * logo, button labels and a sample screen. The RowScope lambdas match the content slot of Material
 * 3 Button, OutlinedButton and TextButton, and each renders a single Text; most of them cap it at
 * one line with an ellipsis. The last value lays out StatusTabs above an OrderColumn with one NEW
 * order, using fixed counts and empty callbacks, so nothing reacts to taps. None of these values
 * holds state of its own; any theme values they read come from whatever composition they run in.
 */
package com.example.printer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.printer.ui.theme.PrinterTheme

/**
 * OrderReceiverApp runs without PrinterTheme here, so MaterialTheme values inside it resolve to
 * whichever theme encloses the caller, or to the Material 3 defaults if none does.
 */
internal val appContent: @Composable () -> Unit = {
    OrderReceiverApp()
}

/**
 * PrinterTheme wraps the whole app tree, so every MaterialTheme lookup inside OrderReceiverApp
 * reads that theme's values.
 */
internal val themedAppContent: @Composable () -> Unit = {
    PrinterTheme { OrderReceiverApp() }
}

internal val menuButtonIcon: @Composable () -> Unit = {
    MenuGlyph()
}

internal val dailyReportLabel: @Composable () -> Unit = {
    Text(text = "Daily Report")
}

/**
 * The Box takes all the space its parent allows and centers the icon within it. The tint is read
 * from MaterialTheme.colorScheme.secondary each time this runs, so it follows the theme that
 * encloses the caller.
 */
internal val reservationIcon: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
        content = { ReservationCalendarIcon(MaterialTheme.colorScheme.secondary) }
    )
}

/**
 * The layout is the same as reservationIcon, but the tint is a fixed Color literal, so this icon
 * keeps the same color under any theme.
 */
internal val missedIcon: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
        content = { MissedClockIcon(Color(0xFFDC2626)) }
    )
}

// Button label
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "X", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// Button label
internal val printerCloseLabel: @Composable RowScope.() -> Unit = {
    Text(text = "X", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * The drawable is loaded by resource id through painterResource. Because fillMaxSize comes before
 * padding, the padding is taken from inside the full area: in a 48 dp box, the image draws in the
 * central 44 dp. The "Logo" description is what accessibility services read for this image.
 */
internal val logoImage: @Composable () -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.app_icon_foreground),
        contentDescription = "Logo",
        modifier = Modifier
            .fillMaxSize()
            .padding(2.dp)
    )
}

// OutlinedButton label
internal val epsonOutlinedLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Epson", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// Button label
internal val starButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "STAR", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// Button label
internal val epsonButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Epson", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// OutlinedButton label
internal val starOutlinedLabel: @Composable RowScope.() -> Unit = {
    Text(text = "STAR", maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// TextButton label
internal val okButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "OK")
}

// TextButton label
internal val reportOkLabel: @Composable RowScope.() -> Unit = {
    Text(text = "OK")
}

// Button label
internal val minusLabel: @Composable RowScope.() -> Unit = {
    Text(text = "−", fontWeight = FontWeight.Bold, fontSize = 30.sp)
}

// Button label
internal val plusLabel: @Composable RowScope.() -> Unit = {
    Text(text = "+", fontWeight = FontWeight.Bold, fontSize = 30.sp)
}

// Preview content: status tabs above a column with one sample order
internal val orderColumnPreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            val orderTab = OrderStatus.NEW
            val orderCounts = mapOf(OrderStatus.NEW to 2, OrderStatus.IN_PROGRESS to 1, OrderStatus.READY to 3, OrderStatus.MISSED to 1)
            StatusTabs(selected = orderTab, counts = orderCounts, onSelect = { })
            val order = RestaurantOrder(
                "1",
                "#1042",
                1042,
                "Max Mustermann",
                OrderStatus.NEW,
                1,
                "24,90 €",
                "25.05.2026 12:45:00",
                "",
                "",
                "Musterstrasse 1, 10115 Berlin",
                "Musterstrasse 1",
                "10115 Berlin",
                "030 123456",
                "kunde@example.com",
                "Bitte anrufen",
                true,
                "2026-05-25",
                "12:45",
                "Barzahlung",
                "Lieferung",
                listOf(
                    OrderLine(
                        "1",
                        "Pizza Margherita",
                        "8,90 €",
                        "8,90 €",
                        listOf(OrderOption("1", "Size", "Gross", "1,00 €")),
                        "Bitte schneiden"
                    ),
                    OrderLine("2", "Cola", "2,50 €", "5,00 €", emptyList(), "")
                ),
                listOf(
                    OrderTotalLine("subtotal", "Summe", "13,90 €"),
                    OrderTotalLine("delivery", "Liefergebühr", "2,00 €"),
                    OrderTotalLine("total", "Gesamt", "15,90 €")
                )
            )
            OrderColumn(
                tab = OrderStatus.NEW,
                orders = listOf(order),
                false,
                onMarkRead = { _, _ -> },
                onSetMissed = { },
            )
        }
    )
}
