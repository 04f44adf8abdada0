package com.pritalio.workout.ui.today

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pritalio.workout.ui.AppIcons

/**
 * Each lambda is a val in a single object, so it is built once and the same instance is reused
 * rather than rebuilt on recomposition.
 */
@Suppress("unused", "ObjectPropertyName")
internal object ComposableSingletonsTodayScreenKt {
    internal val `lambda$1274502942`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Çıkış", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val `lambda$-545459429`: @Composable (() -> Unit) = {
        Text(text = "Ekle")
    }

    internal val `lambda$1478040122`: @Composable (() -> Unit) = {
        Icon(imageVector = AppIcons.add, contentDescription = null)
    }

    internal val `lambda$1520920319`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Çıkış yap")
    }

    internal val `lambda$1884386817`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Vazgeç")
    }

    internal val `lambda$-1442854906`: @Composable (() -> Unit) = {
        Text(text = "Çıkış yapılsın mı?")
    }

    internal val `lambda$-1584929340`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Kapat")
    }

    /**
     * The only icon here with a content description. The add icon passes null, so accessibility
     * services skip it.
     */
    internal val `lambda$-1789114082`: @Composable (() -> Unit) = {
        Icon(
            imageVector = AppIcons.delete,
            contentDescription = "Sil",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
