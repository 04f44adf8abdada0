/*
 * Draws a tappable daily bar chart with a header that shows either the overall total or the tapped
 * day's value. A tap on the canvas maps its x position to a bar index and toggles the shared
 * `selected` state, which both the header text and the bar colours read. Dates are parsed once per
 * `days` list, and a new list clears the selection.
 */
package com.pritalio.workout.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pritalio.workout.shared.DayTotal
import com.pritalio.workout.shared.Metric
import java.time.LocalDate

/** Günlük sütun grafiği. */
@Composable
fun BarChart(days: List<DayTotal>, metric: Metric, modifier: Modifier = Modifier) {
    // Keyed on `days` so a new list resets the selection, which keeps the stored index within the
    // new list's bounds.
    var selected by remember(days) { mutableStateOf<Int?>(null) }
    // `LocalDate.parse` expects ISO dates such as 2024-05-01 and throws on any other format.
    val dates = remember(days) { days.map { LocalDate.parse(it.date) } }

    val measurer = rememberTextMeasurer()
    val barColor = MaterialTheme.colorScheme.secondary
    val emptyColor = MaterialTheme.colorScheme.surfaceVariant
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
    val labelStyle = TextStyle(color = labelColor, fontSize = 11.sp)
    // The floor of 1 avoids dividing by zero when the list is empty or every total is zero; in
    // that case each bar is drawn at `minBar`.
    val maxValue = (days.maxOfOrNull { it.total } ?: 0L).coerceAtLeast(1L)
    // More than 14 days switches to narrow gaps and sparse day-of-month labels.
    val dense = days.size > 14

    Column(modifier = modifier) {
        val header = selected
            ?.let { "${relativeLabel(dates[it])} · ${formatLong(metric, days[it].total)}" }
            ?: "Toplam · ${formatLong(metric, days.sumOf { it.total })}"
        Text(header, style = MaterialTheme.typography.titleMedium)
        Text(
            if (selected == null) "Güne dokunarak ayrıntıyı gör" else " ",
            style = MaterialTheme.typography.bodySmall,
            color = labelColor,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp)
                .pointerInput(days) {
                    detectTapGestures { tap ->
                        if (days.isEmpty()) return@detectTapGestures
                        // The width is split into equal slices. For example, with a width of 300,
                        // 7 days and a tap at x = 130: 130/300*7 = 3.03, which gives index 3. The
                        // clamp keeps a tap at the right edge on the last bar.
                        val index = (tap.x / size.width * days.size).toInt()
                            .coerceIn(0, days.lastIndex)
                        // Tapping the already selected bar clears the selection.
                        selected = if (selected == index) null else index
                    }
                },
        ) {
            if (days.isEmpty()) return@Canvas
            val labelHeight = 22.dp.toPx()
            val chartHeight = size.height - labelHeight
            val gap = if (dense) 3.dp.toPx() else 10.dp.toPx()
            // n bars and n-1 gaps fill the width exactly: 300 px, 7 days and a 10 px gap give
            // (300-60)/7 ≈ 34.3 px bars.
            val barWidth = (size.width - gap * (days.size - 1)) / days.size
            val minBar = 3.dp.toPx()

            days.forEachIndexed { index, day ->
                val left = index * (barWidth + gap)
                // Heights scale linearly, so the largest day fills `chartHeight`, and zero or tiny
                // totals still get a `minBar` stub.
                val height = if (day.total == 0L) minBar
                else (day.total.toFloat() / maxValue * chartHeight).coerceAtLeast(minBar)

                val color = when {
                    day.total == 0L -> emptyColor
                    // While a bar is selected, every other non-empty bar dims to 30% alpha.
                    selected != null && selected != index -> barColor.copy(alpha = 0.3f)
                    else -> barColor
                }
                // The corner radius is capped at half the bar width so that narrow dense bars
                // become pill-shaped.
                drawRoundRect(
                    color = color,
                    topLeft = Offset(left, chartHeight - height),
                    size = Size(barWidth, height),
                    cornerRadius = CornerRadius(minOf(barWidth / 2, 6.dp.toPx())),
                )

                // Dense charts label every fifth bar counted back from the last, so the newest day
                // always has a label; with 30 days, indices 29, 24 … 4 are labelled.
                if (dense && (days.lastIndex - index) % 5 != 0) return@forEachIndexed
                val date = dates[index]
                val text = if (dense) date.dayOfMonth.toString() else weekDayLabel(date)
                val measured = measurer.measure(text, labelStyle)
                // Centres the label under its bar, clamped so the edge labels stay inside the
                // canvas.
                val textLeft = (left + barWidth / 2 - measured.size.width / 2)
                    .coerceIn(0f, size.width - measured.size.width)
                drawText(
                    measured,
                    topLeft = Offset(textLeft, chartHeight + 6.dp.toPx()),
                )
            }
        }
    }
}
