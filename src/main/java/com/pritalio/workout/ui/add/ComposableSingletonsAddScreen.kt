/*
 * Holds fixed composable lambdas for the add screen, an icon and short text labels that callers
 * pass as content slots such as field suffixes and button contents.
 */
package com.pritalio.workout.ui.add

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pritalio.workout.ui.AppIcons

/**
 * Shared composable lambdas used by the add screen.
 */
internal object ComposableSingletonsAddScreenKt {
    /**
     * The content description lets accessibility services announce this 16 dp icon.
     */
    val removeSetIcon: @Composable () -> Unit = {
        Icon(AppIcons.close, "Kaldır", Modifier.size(16.dp))
    }

    val minutesSuffix: @Composable () -> Unit = {
        Text("dk")
    }

    val secondsSuffix: @Composable () -> Unit = {
        Text("sn")
    }

    val kilometersSuffix: @Composable () -> Unit = {
        Text("km")
    }

    /**
     * The RowScope receiver fits row-scoped slots such as button content, unlike the receiver-less
     * suffix lambdas above.
     */
    val addSetLabel: @Composable RowScope.() -> Unit = {
        Text("+ Set")
    }

    val selectLabel: @Composable RowScope.() -> Unit = {
        Text("Seç")
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Vazgeç")
    }
}
