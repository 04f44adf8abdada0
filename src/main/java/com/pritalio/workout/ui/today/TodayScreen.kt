/*
 * Renders the day's workout hub from the state held by TodayViewModel: a streak card, an optional
 * update notice and today's logged sets grouped by exercise, with a floating add button and a
 * logout prompt. TodayScreen chooses among the content, an error box and a loading box depending
 * on whether stats or an error is present. Tapping a grouped row stores the exercise in local
 * state, and SetsDialog then shows that exercise's sets, re-filtered from the model on every
 * recomposition. Deletes and refreshes go back through the model, so the list and dialog redraw
 * from whatever todaySets holds next.
 */
package com.pritalio.workout.ui.today

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pritalio.workout.shared.AppVersion
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.SetDto
import com.pritalio.workout.ui.AppCard
import com.pritalio.workout.ui.ErrorBox
import com.pritalio.workout.ui.InlineError
import com.pritalio.workout.ui.LoadingBox
import com.pritalio.workout.ui.ScreenHeader
import com.pritalio.workout.ui.SectionTitle
import com.pritalio.workout.ui.screenPadding
import com.pritalio.workout.ui.formatLong
import com.pritalio.workout.ui.formatShort
import com.pritalio.workout.ui.longLabel
import com.pritalio.workout.ui.theme.Accent
import java.time.LocalDate

/** Today hub: streak summary + today's workout + add button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayScreen(onAdd: () -> Unit, model: TodayViewModel = viewModel()) {
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { model.refresh() }
    // Both flags are remembered only for this composition and are lost when the screen leaves it.
    var showLogout by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Exercise?>(null) }
    // Read once into a local so the smart cast to non-null works in the branch below.
    val stats = model.stats

    // The Box stacks the floating button over whichever branch is chosen, so it stays visible
    // while loading or on error as well.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when {
            // Content wins over an error: once stats exist, a later error shows inline above the
            // content instead of replacing the screen.
            stats != null -> PullToRefreshBox(
                isRefreshing = model.loading,
                onRefresh = model::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
            // The 96 dp bottom padding lets the last rows scroll clear of the floating button.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = screenPadding)
                    .padding(top = 16.dp, bottom = 96.dp),
            ) {
                // Read on each recomposition from the system clock and default zone, so the header
                // follows the device date.
                val today = LocalDate.now()
                ScreenHeader("Bugün", longLabel(today)) {
                    TextButton(onClick = { showLogout = true }) { Text("Çıkış", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // Shows the error above the content while stats remain available.
                InlineError(model.error)
                // The update card appears only while the model holds a newer version.
                model.newVersion?.let { UpdateCard(it) }
                Spacer(Modifier.height(20.dp))

                // Streak hero
                StreakCard(streak = stats.streak, doneToday = model.todaySets.isNotEmpty())

                // The section header stays even when the list is empty, because TodayList shows
                // its own placeholder text then.
                SectionTitle("Bugün yaptıkların")
                TodayList(model.todaySets, onOpen = { selected = it })
            }

        }

            // Reached only when stats are null, so a failed first load gets a full-screen error
            // whose retry calls the same refresh.
            model.error != null -> ErrorBox(model.error!!, onRetry = model::refresh)
            else -> LoadingBox()
        }

        // FAB
        ExtendedFloatingActionButton(
            onClick = onAdd,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(screenPadding),
            shape = RoundedCornerShape(16.dp),
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            text = { Text("Ekle") },
            icon = { Icon(Icons.Filled.Add, contentDescription = null) },
        )
    }
    // The flag is cleared before logout is called, so the dialog closes whatever logout then does.
    if (showLogout) {
        AlertDialog(
            onDismissRequest = { showLogout = false },
            confirmButton = { TextButton({ showLogout = false; model.logout() }) { Text("Tamam") } },
            dismissButton = { TextButton({ showLogout = false }) { Text("İptal") } },
            title = { Text("Çıkış yapılsın mı?") },
        )
    }

    // Tap a row to view / delete that exercise's sets.
    selected?.let { ex ->
        val exSets = model.todaySets.filter { it.exercise == ex }
        // When every set of the selected exercise is gone, for example after deleting the last
        // one, the selection is cleared so the dialog closes itself.
        if (exSets.isEmpty()) {
            selected = null
        } else {
            // The dialog gets a list filtered from the model on each recomposition, so a delete
            // shows up here once todaySets changes.
            SetsDialog(ex, exSets, onDelete = model::delete, onDismiss = { selected = null })
        }
    }

}

/**
 * Makes the whole card a tap target that opens a fixed URI through the platform URI handler.
 */
@Composable
private fun UpdateCard(version: AppVersion) {
    val uriHandler = LocalUriHandler.current
    AppCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        onClick = { uriHandler.openUri("https://workout.example/indir") },
    ) {
        // Shows the versionName from the model's AppVersion.
        Text("Yeni sürüm var (${version.versionName})", style = MaterialTheme.typography.titleMedium)
        Text(
            "İndirip kurmak için dokun",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The number takes the accent colour only when the streak is above zero.
 */
@Composable
private fun StreakCard(streak: Int, doneToday: Boolean) {
    AppCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "$streak",
                style = MaterialTheme.typography.displayMedium,
                color = if (streak > 0) Accent else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text("günlük seri", style = MaterialTheme.typography.titleMedium)
                // Order matters: a logged set today wins even when the streak is 0, so a first
                // workout reads as done rather than as a prompt to start.
                val sub = when {
                    doneToday -> "Bugünü tamamladın."
                    streak > 0 -> "Seriyi korumak için bugün antrenman yap."
                    else -> "Bugün başla, seriyi başlat."
                }
                Text(
                    sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Returns early with a placeholder, so no empty card is drawn when nothing was logged.
 */
@Composable
private fun TodayList(list: List<SetDto>, onOpen: (Exercise) -> Unit) {
    if (list.isEmpty()) {
        Text(
            "Henüz kayıt yok. Eklemek için sağ alttaki butona dokun.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        return
    }
    // Sets are grouped by exercise, and the groups are ordered by enum declaration order rather
    // than by log order, so rows keep a fixed position through the day.
    val grouped = list.groupBy { it.exercise }.toSortedMap(compareBy { it.ordinal })

    AppCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        // Dividers go only between groups, never above the first one.
        grouped.entries.forEachIndexed { index, (exercise, sets) ->
            if (index > 0) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
            // Values are sorted ascending, so sets logged as 12, 10, 15 read "10 · 12 · 15" in
            // short form.
            val sorted = sets.sortedBy { it.value }
            // The whole row is clickable and passes back the exercise, not a set, so the dialog
            // can show every set for it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(exercise) }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(exercise.title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        sorted.joinToString(" · ") { formatShort(exercise.metric, it.value) },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The right column shows the sum in long form: for 10, 12 and 15 it formats 37
                // with the exercise's metric.
                Text(
                    formatLong(exercise.metric, sorted.sumOf { it.value }),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

/** Per-exercise set list with delete. */
@Composable
private fun SetsDialog(
    exercise: Exercise,
    sets: List<SetDto>,
    onDelete: (SetDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only a confirm button is given, and it just dismisses; deleting happens per row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Tamam") } },
        title = { Text(exercise.title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Numbering follows the ascending-value order, so "1. set" is the smallest value
                // and not the first one logged.
                sets.sortedBy { it.value }.forEachIndexed { index, set ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "${index + 1}. set",
                            modifier = Modifier.width(56.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            formatLong(exercise.metric, set.value),
                            modifier = Modifier.weight(1f),
                        )
                        // Each delete passes that exact SetDto to the caller and leaves the dialog
                        // open for further deletes.
                        IconButton(onClick = { onDelete(set) }) {
                            Icon(Icons.Outlined.Delete, contentDescription = "Sil")
                        }
                    }
                }
            }
        },
    )
}
