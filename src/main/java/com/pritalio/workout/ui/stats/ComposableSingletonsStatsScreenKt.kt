/*
 * Holds fixed composable lambdas for the stats screen's delete confirmation dialog: its icon, its
 * title and the texts of its delete and cancel buttons. Because they are object properties, each
 * lambda is created once and reused on every recomposition.
 */
package com.pritalio.workout.ui.stats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pritalio.workout.ui.AppIcons

internal object ComposableSingletonsStatsScreenKt {
    // AlertDialog ikonu
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.deleteOutline,
            "Sil",
            Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The RowScope receiver matches the content slot of a Material 3 button.
     */
    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text("Sil")
    }

    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Vazgeç")
    }

    val deleteConfirmTitle: @Composable () -> Unit = {
        Text("Kayıt silinsin mi?")
    }
}
