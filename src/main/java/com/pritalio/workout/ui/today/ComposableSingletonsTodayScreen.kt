/*
 * Holds composable text and icon lambdas as vals on an object, so each lambda is created once and
 * the same instance is passed on every recomposition. The RowScope ones fit row-scoped content
 * slots such as button content.
 */
package com.pritalio.workout.ui.today

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pritalio.workout.ui.AppIcons

@Suppress("unused")
internal object ComposableSingletonsTodayScreenKt {
    /**
     * Tinted explicitly with onSurfaceVariant. The other Text labels take the color of their
     * enclosing content.
     */
    internal val logoutLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Çıkış", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val addLabel: @Composable (() -> Unit) = {
        Text(text = "Ekle")
    }

    /**
     * With a null contentDescription, accessibility services treat this icon as decorative.
     */
    internal val addIcon: @Composable (() -> Unit) = {
        Icon(imageVector = AppIcons.add, contentDescription = null)
    }

    internal val confirmLogoutLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Çıkış yap")
    }

    internal val cancelLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Vazgeç")
    }

    internal val logoutConfirmTitle: @Composable (() -> Unit) = {
        Text(text = "Çıkış yapılsın mı?")
    }

    internal val closeLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Kapat")
    }

    /**
     * Unlike addIcon, it carries a description and an explicit onSurfaceVariant tint.
     */
    internal val deleteIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = AppIcons.delete,
            contentDescription = "Sil",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
