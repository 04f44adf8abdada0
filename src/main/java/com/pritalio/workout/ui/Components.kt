/*
 * Shared Compose pieces for the screens: a header row, bordered cards and the stat tiles built on
 * them, pill tabs, a row of exercise chips with its chip colours, and full-screen and inline
 * loading and error states. Every piece takes its colours and type from MaterialTheme, so it
 * follows whatever theme wraps it. Callers own all state. PillTabs and ExerciseChips draw the
 * selection they are given and report a tap through their callbacks. AppCard is the base of
 * StatTile, and screenPadding sets the inset of both ExerciseChips and ErrorBox.
 */
package com.pritalio.workout.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pritalio.workout.shared.Exercise

// Ekranların ortak parçaları. Bu dosyadaki içerik lambdaları ya bir şey yakalar ya da
// ComposableSingletons.ComponentsKt'dekileri kullanır: derleyici bu dosya için o adla ikinci bir
// sınıf üretmez.

/** Ekranların kenar boşluğu. */
val screenPadding = 20.dp

/** Uygulamanın ikonları tek yerden. */
object AppIcons {
    /**
     * Screens take their icons from these fields. delete and deleteOutline are two different
     * glyphs: the outlined Delete and the filled DeleteOutline.
     */
    val back: ImageVector = Icons.AutoMirrored.Filled.ArrowBack
    val add: ImageVector = Icons.Filled.Add
    val delete: ImageVector = Icons.Outlined.Delete
    val deleteOutline: ImageVector = Icons.Filled.DeleteOutline
    val close: ImageVector = Icons.Filled.Close
}

/** Ekran başlığı: isteğe bağlı geri oku, başlık + alt başlık, sağda eylemler. */
@Composable
fun ScreenHeader(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletons.ComponentsKt.emptyRowContent,
) {
    // The row fills the width, and vertical centring lines up the back arrow and the actions with
    // a title that may span two lines.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) {
            // The back button exists only when a callback is given. The 4dp spacer keeps the title
            // off the icon.
            IconButton(onClick = onBack, content = ComposableSingletons.ComponentsKt.backIcon)
            Spacer(Modifier.width(4.dp))
        }
        // weight(1f) gives the text column all the width left after the back button and the
        // actions. A long title therefore wraps instead of pushing the actions off the screen.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Actions run in RowScope, so callers may use Row modifiers. By default they draw nothing.
        actions()
    }
}

@Composable
fun SectionTitle(text: String) {
    // The 28dp above separates the title from the block before it, and the 12dp below tightens it
    // to its own content.
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 28.dp, bottom = 12.dp))
}

/** Kenarlı, yuvarlak köşeli kart; onClick verilirse tıklanır. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves both clip and border, so the fill and the outline follow the same corners.
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here. The caller's modifier comes first so its size applies to the
    // outside. Clip comes before background so the fill is rounded. Clickable sits before padding
    // so the ripple and the touch area cover the whole card. With no onClick, the plain Modifier
    // adds no click handling and no click semantics.
    Column(
        modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(contentPadding),
        content = content,
    )
}

/** Büyük değer + altında birimi. */
@Composable
fun StatTile(value: String, unit: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
    // The padding is tighter than AppCard's 16dp default. maxLines = 1 keeps a long value on a
    // single line. With Color.Unspecified, Text falls back to its normal content colour.
    AppCard(modifier, contentPadding = PaddingValues(14.dp)) {
        Text(value, style = MaterialTheme.typography.titleLarge, color = color, maxLines = 1)
        Text(unit, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Hap biçimli sekmeler; selectedIndex labels içindeki sıradır. */
@Composable
fun PillTabs(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) means 50 percent, so the ends are fully round. The same shape clips
    // both the track and each selected pill.
    val shape = RoundedCornerShape(50)
    // The track has a surfaceVariant fill and a 4dp inset, so the highlighted pill sits inside it.
    Row(modifier.clip(shape).background(MaterialTheme.colorScheme.surfaceVariant).padding(4.dp)) {
        // Each label gets weight 1, so tabs share the width equally. A selectedIndex outside the
        // list's range highlights no tab.
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            Text(
                label,
                modifier = Modifier
                    .weight(1f)
                    .clip(shape)
                    .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                    .selectable(selected, role = Role.Tab) { onSelect(index) }
                    .padding(vertical = 8.dp),
                color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Tüm egzersizlerin kaydırılabilir, ekran genişliğinde çip satırı. */
@Composable
fun ExerciseChips(selected: Exercise, onSelect: (Exercise) -> Unit) {
    // The padding comes after horizontalScroll, so it belongs to the scrolled content. The first
    // and last chips get a screenPadding inset, while the row itself scrolls from edge to edge.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = screenPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow the declaration order of Exercise.entries. A chip is marked selected when
        // it equals the given Exercise.
        Exercise.entries.forEach { ex ->
            FilterChip(
                selected = ex == selected,
                onClick = { onSelect(ex) },
                label = { Text(ex.title) },
                shape = RoundedCornerShape(10.dp),
                colors = appChipColors(),
            )
        }
    }
}

/** Seçili çip koyu zemin üzerinde açık yazı. */
@Composable
fun appChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = MaterialTheme.colorScheme.primary,
    selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
)

@Composable
fun LoadingBox() {
    // fillMaxSize followed by wrapContentSize(Center) lets the indicator keep its own size,
    // centred in all the space it gets.
    CircularProgressIndicator(Modifier.fillMaxSize().wrapContentSize(Alignment.Center))
}

/** İlk yükleme başarısızsa tam ekran hata ve "Tekrar dene". */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    // The message and the retry button are centred on both axes and keep the screen inset from the
    // edges.
    Column(
        Modifier.fillMaxSize().padding(screenPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = onRetry, content = ComposableSingletons.ComponentsKt.retryLabel)
    }
}

/** Veri yüklüyken oluşan hata; mesaj yoksa hiçbir şey çizmez. */
@Composable
fun InlineError(message: String?) {
    // A null message composes nothing, so the error takes no space.
    if (message != null) {
        Text(
            message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}
