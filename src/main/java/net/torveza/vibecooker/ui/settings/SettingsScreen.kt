/*
 * Renders the settings screen from SettingsViewModel's state and sends every edit and tap back to
 * the view model. State is collected into the composition. One-shot flags (instanceChanged,
 * signedOut, signOutFailed) are handled by LaunchedEffects, which clear each flag through the
 * matching consume call and then navigate or show a snackbar. The two confirmation dialogs appear
 * while the view model's confirming flags are set, and their buttons call its confirm or dismiss
 * methods. The scrolling body holds the connection fields, status lines, the save button, a link
 * to advanced settings, about details and sign out.
 */
package net.torveza.vibecooker.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import net.torveza.vibecooker.R
import net.torveza.vibecooker.ui.announcedStatus
import net.torveza.vibecooker.ui.inlineSpinner
import net.torveza.vibecooker.ui.mealieFailureText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onBack: () -> Unit,
    onOpenAdvanced: () -> Unit,
    onInstanceChanged: () -> Unit,
    onSignedOut: () -> Unit,
) {
    // By default collectAsStateWithLifecycle collects only while the lifecycle is at least
    // STARTED, so state changes made in the background reach the screen on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The host state is remembered so snackbars already queued survive recomposition.
    val snackbars = remember { SnackbarHostState() }

    // stringResource can only be called during composition, so the text is resolved here for use
    // inside the effect's coroutine below.
    val staleAfterEditWarning = stringResource(R.string.credentials_changed_after_tap)

    // Keyed on the flag, this effect restarts each time the flag flips and acts only on the true
    // value.
    LaunchedEffect(state.instanceChanged) {
        if (state.instanceChanged) {
            // Warn before leaving when the fields were edited after the save was tapped.
            if (state.staleAfterEdit) {
                // showSnackbar suspends until the snackbar is dismissed or times out, so consuming
                // and navigating wait until the warning has been seen.
                snackbars.showSnackbar(staleAfterEditWarning)
            }
            // Resetting the flag changes the effect key back to false, which lets a later change
            // set it true and trigger this effect again.
            viewModel.consumeInstanceChanged()
            onInstanceChanged()
        }
    }
    // Same pattern as above, but with no snackbar: the flag is consumed, then onSignedOut
    // navigates away.
    LaunchedEffect(state.signedOut) {
        if (state.signedOut) {
            viewModel.consumeSignedOut()
            onSignedOut()
        }
    }

    // The message is built whenever any failure is present, because stringResource cannot run
    // inside the effect. It is null when there is no failure.
    val signOutFailedMessage = state.failure?.let { failure ->
        stringResource(R.string.sign_out_failed, mealieFailureText(failure))
    }
    // The effect uses the message from the composition that launched it. If failure was null at
    // that moment, the flag is consumed and no snackbar appears.
    LaunchedEffect(state.signOutFailed) {
        if (state.signOutFailed) {
            signOutFailedMessage?.let { snackbars.showSnackbar(it) }
            viewModel.consumeSignOutFailed()
        }
    }

    // Tapping outside the dialog, pressing back and pressing cancel all call
    // dismissInstanceChange. Only the confirm button proceeds.
    if (state.confirmingInstanceChange) {
        AlertDialog(
            onDismissRequest = viewModel::dismissInstanceChange,
            confirmButton = {
                TextButton(onClick = viewModel::confirmInstanceChange) {
                    Text(stringResource(R.string.settings_instance_change_confirm_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissInstanceChange) {
                    Text(stringResource(R.string.settings_instance_change_cancel))
                }
            },
            title = { Text(stringResource(R.string.settings_instance_change_confirm_title)) },
            text = { Text(stringResource(R.string.settings_instance_change_confirm_body)) },
        )
    }

    // Same structure as the instance dialog. This dialog appears only after requestSignOut sets
    // confirmingSignOut.
    if (state.confirmingSignOut) {
        AlertDialog(
            onDismissRequest = viewModel::dismissSignOut,
            confirmButton = {
                TextButton(onClick = viewModel::confirmSignOut) {
                    Text(stringResource(R.string.sign_out_confirm_action))
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissSignOut) {
                    Text(stringResource(R.string.sign_out_cancel))
                }
            },
            title = { Text(stringResource(R.string.sign_out_confirm_title)) },
            text = { Text(stringResource(R.string.sign_out_confirm_body)) },
        )
    }

    // The Column applies the Scaffold insets before verticalScroll, so the bars stay outside the
    // scroll region. The inner 24dp padding scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Back calls onBack directly. It does not go through the view model, so
                        // unsaved field edits are not saved.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.settings_back),
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbars) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.settings_connection_heading),
                style = MaterialTheme.typography.titleMedium,
            )

            // Each keystroke goes to onUrlChange. The field's error outline and the message below
            // both follow urlInvalid.
            OutlinedTextField(
                value = state.url,
                onValueChange = viewModel::onUrlChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_url_label)) },
                placeholder = { Text(stringResource(R.string.login_url_hint)) },
                isError = state.urlInvalid,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            if (state.urlInvalid) {
                Text(
                    text = stringResource(R.string.login_error_url_invalid),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // This check is separate from urlInvalid, so the cleartext warning and the invalid-URL
            // message can show together.
            if (state.urlIsCleartext) {
                Text(
                    text = stringResource(R.string.login_url_cleartext_warning),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Both secret fields are masked. No keyboardActions are set, so Next and Done only
            // change the key shown on the keyboard.
            OutlinedTextField(
                value = state.mealieToken,
                onValueChange = viewModel::onMealieTokenChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_mealie_token_label)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )

            // Done does not trigger save. Saving happens only through the button below.
            OutlinedTextField(
                value = state.geminiKey,
                onValueChange = viewModel::onGeminiKeyChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_gemini_key_label)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
            )

            // Shown from hasStoredSecrets, independently of whatever is currently typed in the
            // secret fields.
            if (state.hasStoredSecrets) {
                Text(
                    text = stringResource(R.string.settings_secret_stored),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Text(
                text = stringResource(R.string.settings_gemini_note),
                style = MaterialTheme.typography.bodySmall,
            )

            // failure also feeds signOutFailedMessage, so a sign-out failure shows both here and
            // in a snackbar.
            state.failure?.let { failure ->
                Text(
                    text = mealieFailureText(failure),
                    modifier = Modifier.announcedStatus(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // While instanceChanged is true, the effect above shows the same text as a snackbar,
            // so the inline copy is hidden to avoid a duplicate.
            if (state.staleAfterEdit && !state.instanceChanged) {
                Text(
                    text = stringResource(R.string.credentials_changed_after_tap),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Shown while the saved flag is set. The view model decides when it clears.
            if (state.saved) {
                Text(
                    text = stringResource(R.string.settings_saved),
                    modifier = Modifier.announcedStatus(),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Enabled only when canSave is true. The spinner and the saving label replace the
            // normal label while isSaving is true.
            Button(
                onClick = viewModel::save,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canSave,
            ) {
                if (state.isSaving) {
                    CircularProgressIndicator(modifier = Modifier.inlineSpinner())
                    Text(stringResource(R.string.settings_saving))
                } else {
                    Text(stringResource(R.string.settings_save))
                }
            }

            // Opens the advanced screen through the callback without involving the view model.
            TextButton(onClick = onOpenAdvanced) {
                Text(stringResource(R.string.settings_advanced))
            }

            Text(
                text = stringResource(R.string.settings_about_heading),
                style = MaterialTheme.typography.titleMedium,
            )
            // The version text is a fixed literal passed as the format argument.
            Text(
                text = stringResource(R.string.settings_about_version, "0.2.0"),
                style = MaterialTheme.typography.bodySmall,
            )
            // This line uses storedUrl, not the URL field, so it shows the saved instance rather
            // than unsaved typing. A blank value, such as an empty or whitespace-only string,
            // shows the "none" text.
            Text(
                text = if (state.storedUrl.isNotBlank()) {
                    stringResource(R.string.settings_about_instance, state.storedUrl)
                } else {
                    stringResource(R.string.settings_about_instance_none)
                },
                style = MaterialTheme.typography.bodySmall,
            )

            // Disabled while a sign-out or a save is in progress. A tap only requests sign-out,
            // and the confirmation dialog above performs it.
            TextButton(
                onClick = viewModel::requestSignOut,
                enabled = !state.isSigningOut && !state.isSaving,
            ) {
                Text(stringResource(R.string.sign_out))
            }
        }
    }
}
