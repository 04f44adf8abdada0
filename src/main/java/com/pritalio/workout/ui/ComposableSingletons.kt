/*
 * Keeps reusable composable lambdas in static fields, so every caller shares one instance instead
 * of building a new lambda.
 */
package com.pritalio.workout.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletons {

  public object ComponentsKt {

    /**
     * Empty body for RowScope slots that must be filled but show nothing.
     */
    @JvmStatic
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}

    @JvmStatic
    internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = AppIcons.back, contentDescription = "Geri")
    }

    @JvmStatic
    internal val retryLabel: @Composable RowScope.() -> Unit = {
      Text("Tekrar dene")
    }
  }
}
