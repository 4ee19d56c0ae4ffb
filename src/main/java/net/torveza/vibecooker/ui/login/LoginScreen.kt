package net.torveza.vibecooker.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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

/** First-run form: the Mealie URL and token, checked against the server, and the Gemini key. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoggedIn: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    LaunchedEffect(state.done) {
        if (state.done) onLoggedIn()
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.login_title)) }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(R.string.login_intro))

            OutlinedTextField(
                value = state.url,
                onValueChange = viewModel::onUrlChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_url_label)) },
                placeholder = { Text(stringResource(R.string.login_url_hint)) },
                isError = state.urlInvalid,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Next),
                singleLine = true,
            )
            if (state.urlInvalid) {
                ErrorText(stringResource(R.string.login_error_url_invalid))
            }
            if (state.urlIsCleartext) {
                ErrorText(stringResource(R.string.login_url_cleartext_warning))
            }

            OutlinedTextField(
                value = state.mealieToken,
                onValueChange = viewModel::onMealieTokenChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_mealie_token_label)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
                singleLine = true,
            )
            OutlinedTextField(
                value = state.geminiKey,
                onValueChange = viewModel::onGeminiKeyChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.login_gemini_key_label)) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                singleLine = true,
            )
            Text(
                text = stringResource(R.string.login_gemini_note),
                style = MaterialTheme.typography.bodySmall,
            )

            if (state.fieldsMissing) {
                ErrorText(stringResource(R.string.login_error_fields_missing))
            }
            state.failure?.let { ErrorText(mealieFailureText(it)) }
            if (state.staleAfterEdit) {
                ErrorText(stringResource(R.string.credentials_changed_after_tap))
            }

            Button(
                onClick = viewModel::connect,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isChecking,
            ) {
                if (state.isChecking) {
                    CircularProgressIndicator(modifier = Modifier.inlineSpinner())
                    Text(stringResource(R.string.login_checking))
                } else {
                    Text(stringResource(R.string.login_connect))
                }
            }
        }
    }
}

/** An error line in the form, announced when it appears. */
@Composable
private fun ErrorText(text: String) {
    Text(
        text = text,
        modifier = Modifier.announcedStatus(),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
