/*
 * Renders the workout-logging screen: the user picks an exercise from chips, sets a date through a
 * dialog, enters one value per set into a pending list, then saves. Nearly all state lives in
 * AddViewModel, and the screen reads its fields and calls selectExercise, addSet and save on it.
 * The only state held here is whether the date dialog is open. ValueInput chooses its input fields
 * from the exercise's metric. DateDialog converts between LocalDate and the picker's UTC epoch
 * millis through utcMillis.
 */
package com.pritalio.workout.ui.add

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.Metric
import com.pritalio.workout.ui.ScreenHeader
import com.pritalio.workout.ui.SectionTitle
import com.pritalio.workout.ui.appChipColors
import com.pritalio.workout.ui.formatLong
import com.pritalio.workout.ui.formatShort
import com.pritalio.workout.ui.relativeLabel
import com.pritalio.workout.ui.screenPadding
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Hızlı antrenman ekleme akışı: hareket seç → tarihi belirle → set değerlerini gir.
 */
@Composable
fun AddScreen(
    onDone: () -> Unit,
    model: AddViewModel = viewModel(),
) {
    // Held with remember rather than in the model, so only this composable opens and closes the
    // date dialog.
    var showDatePicker by remember { mutableStateOf(false) }
    // Read from the selected exercise on every recomposition. It drives the section title, the
    // input fields in ValueInput and the formatting of the pending chips and total.
    val metric = model.exercise.metric

    // imePadding lifts the whole layout above the keyboard. The inner column takes the remaining
    // height with weight(1f) and scrolls, so the save button below it stays pinned at the bottom.
    Column(Modifier.fillMaxSize().imePadding()) {
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenPadding)
                .padding(top = 8.dp, bottom = 16.dp),
        ) {
            ScreenHeader(title = "Antrenman ekle", onBack = onDone)

            // Hareket seçimi
            SectionTitle("Hareket")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Builds one chip per Exercise entry. A chip is marked selected when it equals
                // model.exercise.
                Exercise.entries.forEach { ex ->
                    FilterChip(
                        selected = ex == model.exercise,
                        onClick = { model.selectExercise(ex) },
                        label = { Text(ex.title) },
                        shape = RoundedCornerShape(10.dp),
                        colors = appChipColors(),
                    )
                }
            }

            // Tarih seçimi
            SectionTitle("Tarih")
            OutlinedButton(
                onClick = { showDatePicker = true },
                shape = RoundedCornerShape(12.dp),
            ) {
                Text(relativeLabel(model.date))
            }

            // Değer girişi
            SectionTitle(
                when (metric) {
                    Metric.REPS -> "Tekrar sayısı"
                    Metric.SECONDS -> "Süre"
                    Metric.METERS -> "Mesafe"
                },
            )
            ValueInput(model, metric)

            // Eklenen setler
            if (model.pending.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip removes its value from model.pending directly, not through a
                    // model method. The index is captured when the chip is composed, and the chips
                    // are rebuilt with fresh indexes after the list changes.
                    model.pending.forEachIndexed { index, value ->
                        InputChip(
                            selected = false,
                            onClick = { model.pending.removeAt(index) },
                            label = { Text(formatShort(metric, value)) },
                            trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
                            shape = RoundedCornerShape(10.dp),
                        )
                    }
                }
                // Shows the set count and the sum of every pending value. For example, REPS sets
                // of 10, 12 and 8 give a count of 3 and pass 30 to formatLong.
                Text(
                    "${model.pending.size} set · toplam ${formatLong(metric, model.pending.sum())}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            // The error text is shown only while model.error is non-null.
            model.error?.let { error ->
                Text(
                    error,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
        }

        // Alt sabit "Kaydet" çubuğu
        Button(
            onClick = { model.save(onDone) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(screenPadding)
                .height(52.dp),
            enabled = model.canSave,
            shape = RoundedCornerShape(14.dp),
        ) {
            // While saving, a spinner replaces the label. Whether the button can be pressed
            // depends only on model.canSave.
            if (model.saving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text("Kaydet")
            }
        }
    }

    if (showDatePicker) {
        // The dialog is composed outside the layout column and only while the flag is set. Both
        // picking and dismissing clear the flag. Picking writes model.date directly.
        DateDialog(
            date = model.date,
            onPick = {
                model.date = it
                showDatePicker = false
            },
            onDismiss = { showDatePicker = false },
        )
    }
}

/**
 * Shows the input fields for the given metric beside an "Ekle" button. Every field writes filtered
 * text into model.mainInput or model.secondsInput. The keyboard Done action and the button both
 * call model.addSet.
 */
@Composable
private fun ValueInput(model: AddViewModel, metric: Metric) {
    val fieldStyle = TextStyle(fontSize = 28.sp, textAlign = TextAlign.Center)
    val fieldShape = RoundedCornerShape(12.dp)
    // A single KeyboardActions instance is reused, so every field whose IME action is Done adds a
    // set.
    val done = KeyboardActions(onDone = { model.addSet() })

    Row(verticalAlignment = Alignment.CenterVertically) {
        when (metric) {
            // Keeps only digits and at most four of them. For example, typing "12a345" stores
            // "1234".
            Metric.REPS -> OutlinedTextField(
                value = model.mainInput,
                onValueChange = { model.mainInput = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.width(120.dp),
                textStyle = fieldStyle,
                placeholder = { Text("0", style = fieldStyle, modifier = Modifier.fillMaxWidth()) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = done,
                singleLine = true,
                shape = fieldShape,
            )
            // Durations are split into minutes in mainInput (up to three digits) and seconds in
            // secondsInput (up to two digits). The minutes field uses ImeAction.Next and has no
            // keyboard actions, so only the seconds field adds a set from the keyboard.
            Metric.SECONDS -> {
                OutlinedTextField(
                    value = model.mainInput,
                    onValueChange = { model.mainInput = it.filter(Char::isDigit).take(3) },
                    modifier = Modifier.width(96.dp),
                    textStyle = fieldStyle,
                    label = { Text("dk") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next,
                    ),
                    singleLine = true,
                    shape = fieldShape,
                )
                Spacer(Modifier.width(8.dp))
                OutlinedTextField(
                    value = model.secondsInput,
                    onValueChange = { model.secondsInput = it.filter(Char::isDigit).take(2) },
                    modifier = Modifier.width(96.dp),
                    textStyle = fieldStyle,
                    label = { Text("sn") },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = done,
                    singleLine = true,
                    shape = fieldShape,
                )
            }
            // Keeps digits, commas and dots, up to six characters, so both "3,5" and "3.5" reach
            // the model unchanged. Turning the text into a number is left to the model.
            Metric.METERS -> OutlinedTextField(
                value = model.mainInput,
                onValueChange = { model.mainInput = it.filter { c -> c.isDigit() || c == ',' || c == '.' }.take(6) },
                modifier = Modifier.width(140.dp),
                textStyle = fieldStyle,
                label = { Text("km") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = done,
                singleLine = true,
                shape = fieldShape,
            )
        }
        Spacer(Modifier.width(12.dp))
        // Enabled only when model.getInputValue() returns non-null. This is re-evaluated on each
        // recomposition as the inputs change.
        OutlinedButton(
            onClick = { model.addSet() },
            enabled = model.getInputValue() != null,
            shape = fieldShape,
        ) { Text("Ekle") }
    }
}

/**
 * Material3 tarih seçici. Gelecek tarihler ve bir yıldan eski tarihler kapalıdır.
 */
@Composable
private fun DateDialog(date: LocalDate, onPick: (LocalDate) -> Unit, onDismiss: () -> Unit) {
    // Taken from the device's default zone each time the dialog composes, and used as the upper
    // bound for selectable dates.
    val today = LocalDate.now()
    // The picker works in UTC-midnight millis, so the current date is converted the same way for
    // the initial selection.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.utcMillis(),
        selectableDates = object : SelectableDates {
            // Both bounds are inclusive and compared as UTC-midnight millis. Today and the day
            // exactly 365 days earlier are selectable. The day after today and the day 366 days
            // back are not.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                utcTimeMillis <= today.utcMillis() &&
                    utcTimeMillis >= today.minusDays(365).utcMillis()
            // Limits the year list to the current and previous years. The finer day limit is
            // enforced by isSelectableDate.
            override fun isSelectableYear(year: Int): Boolean =
                year <= today.year && year >= today.year - 1
        },
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val millis = state.selectedDateMillis
                if (millis != null) {
                    // Converting the millis through UTC gives back the same calendar day that was
                    // selected, regardless of the device's local offset.
                    onPick(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
                } else {
                    // If nothing is selected, confirming behaves like cancelling.
                    onDismiss()
                }
            }) { Text("Tamam") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("İptal") }
        },
    ) {
        DatePicker(state = state)
    }
}

/**
 * Returns the date's midnight in UTC as epoch millis. The initial selection and both selection
 * bounds use it, so all of them compare on the same scale.
 */
private fun LocalDate.utcMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
