/*
 * Shows a group leaderboard driven by GroupViewModel. It asks for a refresh on first composition,
 * then shows a full error box, a loading box or the board, depending on whether entries and error
 * are set. The board reads vm.exercise and vm.periodIndex and sends chip and tab picks back
 * through selectExercise and selectPeriod, while pull-to-refresh and the error retry both call
 * refresh. Leaderboard ranks rows by list position, scales each progress bar against the largest
 * total and marks the viewer's own row, and ProgressLine draws that fraction as an accent bar over
 * a track.
 */
package com.pritalio.workout.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pritalio.workout.shared.Exercise
import com.pritalio.workout.shared.LeaderboardEntry
import com.pritalio.workout.shared.Period
import com.pritalio.workout.ui.AppCard
import com.pritalio.workout.ui.ErrorBox
import com.pritalio.workout.ui.ExerciseChips
import com.pritalio.workout.ui.InlineError
import com.pritalio.workout.ui.LoadingBox
import com.pritalio.workout.ui.PillTabs
import com.pritalio.workout.ui.ScreenHeader
import com.pritalio.workout.ui.formatLong
import com.pritalio.workout.ui.screenPadding
import com.pritalio.workout.ui.theme.Accent

/**
 * PillTabs receives only the labels, so the tab index it reports to selectPeriod is a position in
 * this list.
 */
internal val Periods = listOf(Period.WEEK to "Bu hafta", Period.MONTH to "Bu ay", Period.ALL to "Tümü")

/** Group leaderboard with an exercise switcher and a week/month/all window. */
@Composable
fun GroupScreen(myId: Long, onUser: (Long) -> Unit, vm: GroupViewModel = viewModel()) {
    // Keyed on Unit, so refresh runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refresh() }
    // Copied to a local so the null checks below smart-cast it to a non-null list in the board
    // branch.
    val entries = vm.entries
    when {
        // The full-screen error appears only while nothing has loaded; once entries exist, a later
        // error shows inline under the header and the previous board stays visible.
        entries == null && vm.error != null -> ErrorBox(vm.error!!, vm::refresh)
        entries == null -> LoadingBox()
        else -> {
            // vm.loading drives the spinner, so a refresh started from the error box or the
            // initial effect also shows it here.
            PullToRefreshBox(isRefreshing = vm.loading, onRefresh = vm::refresh, modifier = Modifier.fillMaxSize()) {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = 16.dp, bottom = 32.dp)) {
                    Column(Modifier.padding(horizontal = screenPadding)) {
                        // The count includes members with a zero total, who still get a row.
                        ScreenHeader("Grup", "${entries.size} kişi")
                        InlineError(vm.error)
                        Spacer(Modifier.height(20.dp))
                    }
                    // Placed outside the padded columns so the chip row can span the full screen
                    // width.
                    ExerciseChips(vm.exercise, vm::selectExercise)
                    Column(Modifier.padding(horizontal = screenPadding)) {
                        Spacer(Modifier.height(12.dp))
                        PillTabs(Periods.map { it.second }, vm.periodIndex, vm::selectPeriod, Modifier.fillMaxWidth())
                        Spacer(Modifier.height(12.dp))
                        Leaderboard(entries, vm.exercise, myId, onUser)
                        Text(
                            text = "Profilini görmek için birine dokun",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun Leaderboard(entries: List<LeaderboardEntry>, exercise: Exercise, myId: Long, onUser: (Long) -> Unit) {
    // Divisor for every progress bar, floored at 1 so an empty list or all-zero totals give
    // fractions of 0 rather than NaN. For example, totals 50, 20 and 0 give a max of 50 and
    // fractions 1.0, 0.4 and 0.0.
    val max = (entries.maxOfOrNull { it.total } ?: 1L).coerceAtLeast(1L)
    AppCard(Modifier.fillMaxWidth(), contentPadding = PaddingValues(0.dp)) {
        Column {
            entries.forEachIndexed { i, e ->
                if (i > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                val active = e.total > 0
                // Rank comes from list position plus one, so entries must already arrive in board
                // order; members with no total show a dash but still take up a position.
                val rank = if (active) "${i + 1}" else "–"
                // Whole row is a tap target → opens that member's profile.
                Row(
                    Modifier.fillMaxWidth().clickable { onUser(e.user.id) }.padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the first row gets the accent colour, and only when its total is above
                    // zero.
                    Text(
                        rank,
                        modifier = Modifier.width(28.dp),
                        color = if (i == 0 && active) Accent else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                // A weight with fill = false lets a long name shrink and ellipsize
                                // so the tag after it stays visible, without stretching a short
                                // name.
                                Text(
                                    e.user.username,
                                    fontWeight = if (e.user.id == myId) FontWeight.Bold else FontWeight.SemiBold,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f, fill = false),
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                // The viewer's row gets this tag in addition to the bold name set
                                // above.
                                if (e.user.id == myId) {
                                    Text("  sen", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                            Spacer(Modifier.width(12.dp))
                            // Uses the same metric-based formatting as the record figure below.
                            Text(formatLong(exercise.metric, e.total), style = MaterialTheme.typography.titleMedium)
                        }
                        Spacer(Modifier.height(8.dp))
                        ProgressLine(e.total.toFloat() / max)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            buildString {
                                append("${e.streak} gün seri")
                                // The record is left out when best is zero or less, while the
                                // streak text is always shown.
                                if (e.best > 0) append(" · rekor ${formatLong(exercise.metric, e.best)}")
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ProgressLine(fraction: Float) {
    Box(
        Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        // The fraction is clamped to 0..1, so a negative total draws an empty bar.
        Box(
            Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight()
                .clip(RoundedCornerShape(2.dp)).background(Accent),
        )
    }
}
