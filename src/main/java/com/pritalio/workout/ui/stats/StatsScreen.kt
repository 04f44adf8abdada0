/*
 * Renders a user's workout statistics from a StatsViewModel. It refreshes on first composition and
 * shows an error or loading box until stats exist, then lays everything out in a scrolling column
 * with pull-to-refresh. Summary tiles, a per-exercise chart with a day-range selector, weekly and
 * total figures, personal records and recent sets all read view-model state. User choices go back
 * through its selectExercise, selectRange, refresh and delete methods. Deleting a recent set is
 * offered only when isMe is true and always passes through a confirmation dialog kept in local
 * state.
 */
package com.pritalio.workout.ui.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.shared.UserStats
import com.pritalio.workout.ui.AppCard
import com.pritalio.workout.ui.BarChart
import com.pritalio.workout.ui.ErrorBox
import com.pritalio.workout.ui.ExerciseChips
import com.pritalio.workout.ui.InlineError
import com.pritalio.workout.ui.LoadingBox
import com.pritalio.workout.ui.PillTabs
import com.pritalio.workout.ui.ScreenHeader
import com.pritalio.workout.ui.SectionTitle
import com.pritalio.workout.ui.StatTile
import com.pritalio.workout.ui.formatLong
import com.pritalio.workout.ui.relativeLabel
import com.pritalio.workout.ui.screenPadding
import com.pritalio.workout.ui.theme.Accent
import java.time.LocalDate

/**
 * Day counts behind the range tabs; vm.rangeIndex indexes this list, so index 0 is labelled "Son 7
 * gün" and index 1 "Son 30 gün".
 */
internal val Ranges = listOf(7, 30)

/** İstatistik ekranı; isMe iken kayıtlar silinebilir. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatsScreen(
    userId: Long,
    isMe: Boolean,
    onBack: (() -> Unit)? = null,
    vm: StatsViewModel = viewModel(key = "stats-$userId") { StatsViewModel(userId) },
) {
    // LaunchedEffect keyed on Unit runs once when the screen enters composition, not on every
    // recomposition; later reloads come from the pull gesture or the error box's retry.
    LaunchedEffect(Unit) { vm.refresh() }

    // Reading stats into a local lets the compiler treat s as non-null in the else branch below.
    val s = vm.stats
    when {
        // Branch order matters: the full-screen error appears only while no stats have loaded, and
        // null stats without an error fall through to the loading box.
        s == null && vm.error != null -> ErrorBox(vm.error!!, vm::refresh)
        s == null -> LoadingBox()
        else -> PullToRefreshBox(
            isRefreshing = vm.loading,
            onRefresh = vm::refresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(top = 16.dp, bottom = 32.dp),
            ) {
                // ExerciseChips sits between two padded columns, so it gets the full screen width
                // without screenPadding.
                Column(Modifier.padding(horizontal = screenPadding)) {
                    // For the user's own stats the heading is generic with the username as
                    // subtitle; for anyone else the username is the title and there is no
                    // subtitle.
                    ScreenHeader(
                        title = if (isMe) "İstatistik" else s.user.username,
                        subtitle = if (isMe) s.user.username else null,
                        onBack = onBack,
                    )
                    // Once stats exist, later errors appear here above the old data instead of
                    // replacing the screen.
                    InlineError(vm.error)

                    Spacer(Modifier.height(20.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The streak is highlighted with Accent only when positive; a streak of 0
                        // falls back to onSurfaceVariant.
                        StatTile(
                            value = s.streak.toString(),
                            unit = "günlük seri",
                            modifier = Modifier.weight(1f),
                            color = if (s.streak > 0) Accent
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        StatTile(s.activeDays.toString(), "aktif gün", Modifier.weight(1f))
                        StatTile(s.totalSets.toString(), "toplam set", Modifier.weight(1f))
                    }

                    SectionTitle("Gelişim")
                }
                // Falls back to PUSHUP while nothing is selected, so the chips, chart and
                // summaries always have an exercise.
                val exercise = vm.exercise ?: Exercise.PUSHUP
                ExerciseChips(exercise, vm::selectExercise)
                Column(Modifier.padding(horizontal = screenPadding)) {
                    Spacer(Modifier.height(12.dp))
                    PillTabs(
                        labels = Ranges.map { "Son $it gün" },
                        selectedIndex = vm.rangeIndex,
                        onSelect = vm::selectRange,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(12.dp))
                    AppCard(Modifier.fillMaxWidth()) {
                        val h = vm.history
                        // vm.history can still hold the previous exercise's data right after a
                        // switch, so the chart is drawn only when it matches; otherwise a
                        // fixed-height spacer keeps the card from collapsing.
                        if (h != null && h.exercise == exercise) {
                            BarChart(h.days, exercise.metric)
                        } else {
                            Spacer(Modifier.height(220.dp)) // grafik verisi gelene kadar yer tutucu
                        }
                    }

                    // first throws NoSuchElementException when stats.exercises has no entry for
                    // the selected exercise, including the PUSHUP fallback.
                    val summary = s.exercises.first { it.exercise == exercise }
                    Spacer(Modifier.height(10.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // formatLong formats each figure by the exercise's metric, the same call
                        // used for records and recent sets.
                        StatTile(
                            value = formatLong(exercise.metric, summary.weekTotal),
                            unit = "bu hafta",
                            modifier = Modifier.weight(1f),
                        )
                        StatTile(
                            value = formatLong(exercise.metric, summary.total),
                            unit = "toplam",
                            modifier = Modifier.weight(1f),
                        )
                    }

                    SectionTitle("Kişisel rekorlar")
                    // Personal records come from the stats object itself, while the recent list
                    // below comes from vm.recent.
                    Records(s)

                    SectionTitle("Son kayıtlar")
                    RecentSets(
                        list = vm.recent,
                        canDelete = isMe,
                        onDelete = vm::delete,
                    )
                }
            }
        }
    }
}

/**
 * Lists only exercises whose best is above 0, with a divider before every row except the first;
 * with no such exercise it shows a placeholder and returns before the card and the footnote.
 */
@Composable
private fun Records(stats: UserStats) {
    val records = stats.exercises.filter { it.best > 0 }
    if (records.isEmpty()) {
        Text("Henüz rekor yok.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    AppCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(16.dp, 4.dp)) {
        Column {
            records.forEachIndexed { i, summary ->
                if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(summary.exercise.title, modifier = Modifier.weight(1f))
                    Text(
                        formatLong(summary.exercise.metric, summary.best),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
    }
    // The footnote appears only when at least one record is listed, because the empty case has
    // already returned.
    Text(
        "Tek sette ulaşılan en yüksek değer",
        modifier = Modifier.padding(top = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun RecentSets(
    list: List<SetDto>,
    canDelete: Boolean,
    onDelete: (SetDto) -> Unit,
) {
    // An empty list returns before the dialog state is created, so no dialog can open.
    if (list.isEmpty()) {
        Text("Henüz kayıt yok.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    // Taken once per composition, so every row and the dialog compute relative labels against the
    // same day.
    val today = LocalDate.now()
    // Holds the set waiting for confirmation; null means no dialog is open. It is remembered, so a
    // pending choice survives recomposition.
    var toDelete by remember { mutableStateOf<SetDto?>(null) }
    AppCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(16.dp, 4.dp)) {
        Column {
            list.forEachIndexed { i, set ->
                if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(set.exercise.title)
                        // LocalDate.parse expects an ISO date such as 2024-05-01 and throws
                        // DateTimeParseException for any other form.
                        Text(
                            relativeLabel(LocalDate.parse(set.date), today),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        formatLong(set.exercise.metric, set.value),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Without delete rights the row has no button at all, so the dialog can never
                    // open for other users.
                    if (canDelete) {
                        IconButton(
                            onClick = { toDelete = set },
                            modifier = Modifier.size(40.dp),
                        ) {
                            Icon(
                                Icons.Filled.DeleteOutline,
                                contentDescription = "Sil",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                    }
                }
            }
        }
    }
    // Confirming clears toDelete before calling onDelete, so the dialog closes whatever the
    // deletion does; dismissing or tapping outside only clears it.
    toDelete?.let { set ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            confirmButton = {
                TextButton(onClick = { toDelete = null; onDelete(set) }) { Text("Sil") }
            },
            dismissButton = {
                TextButton(onClick = { toDelete = null }) { Text("Vazgeç") }
            },
            title = { Text("Kayıt silinsin mi?") },
            text = { Text("${set.exercise.title} · ${formatLong(set.exercise.metric, set.value)} · ${relativeLabel(LocalDate.parse(set.date), today)}") },
        )
    }
}
