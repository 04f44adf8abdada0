/*
 * Renders a sign-in form that also serves as a registration form, with every field, label and
 * button driven by properties of an AuthViewModel. Each text field writes straight back into the
 * model's username, password or groupCode on every keystroke, and the model's registering flag
 * decides which fields, labels and keyboard actions appear. Submission goes through
 * model.submit(), called from the button or from a keyboard Done action, and each path clears
 * focus first so the soft keyboard closes. The model's error, loading and canSubmit values come
 * back as the error text, the button spinner and the button's enabled state.
 */
package com.pritalio.workout.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pritalio.workout.ui.theme.Accent

/**
 * The default argument gets the model from the nearest ViewModelStoreOwner, so typed values
 * survive recomposition and configuration changes; a caller or preview can pass its own instance
 * instead.
 */
@Composable
fun AuthScreen(model: AuthViewModel = viewModel()) {
    // Kept so both keyboard Done handlers and the button can clear focus before submitting, which
    // also dismisses the soft keyboard.
    val focus = LocalFocusManager.current
    // One shape shared by all text fields so they match; the button uses its own 14.dp radius.
    val shape = RoundedCornerShape(12.dp)

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // System bar and IME insets are applied here, so when the keyboard opens the centered area
        // shrinks rather than the keyboard covering the form.
        Box(
            modifier = Modifier
                .systemBarsPadding()
                .imePadding(),
            contentAlignment = Alignment.Center
        ) {
            // Scrolling keeps every field reachable when the content is taller than the space left
            // over, such as on short screens or with the keyboard open.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 28.dp, vertical = 24.dp)
            ) {
                Logo()
                Spacer(Modifier.height(24.dp))
                Text(
                    "Workout",
                    style = MaterialTheme.typography.displaySmall
                )
                Text(
                    if (model.registering) "Arkadaşlarına katıl" else "Tekrar hoş geldin",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )

                Spacer(Modifier.height(32.dp))

                // Capitalization and autocorrect are off so the username is entered exactly as
                // typed; Next moves focus on to the password field.
                OutlinedTextField(
                    value = model.username,
                    onValueChange = { model.username = it },
                    label = { Text("Kullanıcı adı") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Next
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    shape = shape
                )
                Spacer(Modifier.height(12.dp))
                // In login mode the password is the last field, so its IME action is Done and
                // submits; while registering it is Next and the group code field takes Done. The
                // onDone handler is attached in both modes but only fires when the action is Done.
                OutlinedTextField(
                    value = model.password,
                    onValueChange = { model.password = it },
                    label = { Text("Şifre") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = if (model.registering) ImeAction.Next else ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        focus.clearFocus()
                        model.submit()
                    }),
                    modifier = Modifier.fillMaxWidth(),
                    shape = shape
                )
                // This field is part of the composition only while registering; switching back to
                // login removes it from the layout.
                if (model.registering) {
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = model.groupCode,
                        onValueChange = { model.groupCode = it },
                        label = { Text("Grup kodu") },
                        supportingText = { Text("Arkadaşlarından aldığın grup kodu") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            autoCorrectEnabled = false,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = {
                            focus.clearFocus()
                            model.submit()
                        }),
                        modifier = Modifier.fillMaxWidth(),
                        shape = shape
                    )
                }

                // Shown only while the model reports a non-null error message.
                model.error?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }

                Spacer(Modifier.height(24.dp))
                // The enabled state comes from model.canSubmit, while the keyboard Done actions
                // above call submit() directly without consulting it.
                Button(
                    onClick = { focus.clearFocus(); model.submit() },
                    enabled = model.canSubmit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(14.dp)
                ) {
                    // While loading, the label is replaced by a small spinner drawn in onPrimary
                    // so it stands out against the button fill; the fixed 52.dp height keeps the
                    // button the same size in both states.
                    if (model.loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary
                        )
                    } else {
                        Text(if (model.registering) "Kayıt ol" else "Giriş yap")
                    }
                }
                // The labels, fields and IME actions above all recompose from registering, so this
                // button is the only control that switches between the two layouts.
                TextButton(
                    onClick = model::toggleMode,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 8.dp)
                ) {
                    Text(
                        if (model.registering) "Zaten hesabın var mı? Giriş yap" else "Hesabın yok mu? Kayıt ol",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * Draws three Accent bars, 9 dp wide and 5 dp apart, bottom-aligned in a 36 dp tall row so they
 * rise left to right like a small bar chart.
 */
@Composable
private fun Logo() {
    Row(
        modifier = Modifier.height(36.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Heights 14, 24 and 36 dp; the tallest exactly fills the row. The clip comes before the
        // background so the fill takes the rounded corners, and swapping the two would paint
        // square corners.
        listOf(14.dp, 24.dp, 36.dp).forEach { h ->
            Box(
                Modifier
                    .width(9.dp)
                    .height(h)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Accent)
            )
        }
    }
}
