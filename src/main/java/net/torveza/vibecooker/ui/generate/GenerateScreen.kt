/*
 * Renders the recipe-generation form from the state that GenerateViewModel exposes, and sends
 * every edit and button press back to that view model. The state is collected as a Compose value,
 * so each change recomposes the whole form. The text fields, the options toggle, the error
 * messages, the buttons and the progress row all read that one state. The screen leaves it only
 * through onGenerated, after the generated flag turns true, or through onOpenSettings from the top
 * bar.
 */
package net.torveza.vibecooker.ui.generate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.torveza.vibecooker.R
import net.torveza.vibecooker.ui.announcedStatus
import net.torveza.vibecooker.ui.geminiFailureText
import net.torveza.vibecooker.ui.inlineSpinner

/**
 * Holds no state of its own: every visible value comes from viewModel.state, and every input goes
 * back through a view-model call, so the state flow stays the only source of truth.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenerateScreen(
    viewModel: GenerateViewModel,
    onGenerated: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates that arrive while the screen is in the background are not applied until it returns.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Once a recipe has been generated, consume the event before navigating
    // so it only fires once.
    LaunchedEffect(state.generated) {
        // The effect restarts each time state.generated changes, including when it flips back to
        // false, so this check keeps the false case from navigating.
        if (state.generated) {
            viewModel.consumeGenerated()
            onGenerated()
        }
    }

    // The Scaffold padding is applied before verticalScroll, so the scroll area stays clear of the
    // top bar. The 24.dp padding comes after it, so the margin scrolls along with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.generate_title)) },
                actions = { SettingsActions(onOpenSettings) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The main free-text field: tall enough to reread while typing,
            // and it grows with its content.
            OutlinedTextField(
                value = state.request.freeText,
                onValueChange = { viewModel.onFreeTextChange(it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 120.dp),
                label = { Text(text = stringResource(R.string.generate_prompt_label)) },
                placeholder = {
                    Text(text = stringResource(R.string.generate_prompt_hint))
                },
                minLines = 4,
            )

            // The structured inputs, hidden until the user expands them. The
            // toggle exposes its expanded/collapsed state and the matching
            // expand/collapse action to accessibility services.
            val optionsToggleExpanded = stringResource(R.string.generate_more_options_expanded)
            // Both labels are resolved here because stringResource is composable and cannot be
            // called inside the non-composable semantics block below.
            val optionsToggleCollapsed = stringResource(R.string.generate_more_options_collapsed)
            TextButton(
                onClick = { viewModel.toggleOptions() },
                modifier = Modifier.semantics {
                    // Read at composition, so the spoken state follows optionsExpanded after each
                    // recomposition that the toggle triggers.
                    stateDescription = if (state.optionsExpanded) {
                        optionsToggleExpanded
                    } else {
                        optionsToggleCollapsed
                    }
                    // Only the action that matches the current state is registered, so a service
                    // is offered collapse when the options are open and expand when they are
                    // closed. Returning true reports that the action was handled.
                    if (state.optionsExpanded) {
                        collapse {
                            viewModel.toggleOptions()
                            true
                        }
                    } else {
                        expand {
                            viewModel.toggleOptions()
                            true
                        }
                    }
                },
            ) {
                Text(
                    text = stringResource(
                        if (state.optionsExpanded) {
                            R.string.generate_hide_options
                        } else {
                            R.string.generate_more_options
                        },
                    ),
                )
            }

            // The three structured fields leave the composition when the options are collapsed,
            // but their values stay in state.request.
            if (state.optionsExpanded) {
                OutlinedTextField(
                    value = state.request.cuisine,
                    onValueChange = { viewModel.onCuisineChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = stringResource(R.string.generate_cuisine_label)) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = state.request.ingredients,
                    onValueChange = { viewModel.onIngredientsChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = stringResource(R.string.generate_ingredients_label)) },
                )
                // The Number keyboard type only changes which keyboard appears. Whatever text is
                // typed still reaches onServingsChange as a String.
                OutlinedTextField(
                    value = state.request.servings,
                    onValueChange = { viewModel.onServingsChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = stringResource(R.string.generate_servings_label)) },
                    keyboardOptions =
                        KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    singleLine = true,
                )
            }

            // This message and the failure message below are separate checks, so both can show at
            // once if the state sets both.
            if (state.requestEmpty) {
                Text(
                    text = stringResource(R.string.generate_error_empty),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.announcedStatus(),
                )
            }

            // A null failure shows nothing, and a non-null one is turned into text by
            // geminiFailureText.
            state.failure?.let { failure ->
                Text(
                    text = geminiFailureText(failure),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.announcedStatus(),
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Disabled while isGenerating, so this button cannot start a second request during
                // the first one. Its weight of 1f lets it fill whatever width the cancel button
                // leaves.
                Button(
                    onClick = { viewModel.generate() },
                    enabled = !state.isGenerating,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(text = stringResource(R.string.generate_action))
                }
                // The cancel button exists only during generation, so at other times the generate
                // button takes the full row.
                if (state.isGenerating) {
                    OutlinedButton(
                        onClick = { viewModel.cancelGeneration() },
                        modifier = Modifier.padding(start = 8.dp),
                    ) {
                        Text(text = stringResource(R.string.generate_cancel))
                    }
                }
            }

            // Shown under the same isGenerating condition as the cancel button, so the spinner and
            // the cancel button appear and disappear together.
            if (state.isGenerating) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.inlineSpinner(),
                    )
                    // The weight of 1f lets the status text take the width left beside the
                    // spinner. It carries the same announcedStatus modifier as the error texts.
                    Text(
                        text = stringResource(R.string.generate_working),
                        modifier = Modifier
                            .weight(1f)
                            .announcedStatus(),
                    )
                }
            }
        }
    }
}

/** The top bar's settings button. */
@Composable
private fun SettingsActions(onOpenSettings: () -> Unit) {
    // The button shows only an icon, so the settings_open string passed to Icon serves as its
    // content description.
    IconButton(onClick = onOpenSettings) {
        Icon(Icons.Rounded.Settings, stringResource(R.string.settings_open))
    }
}
