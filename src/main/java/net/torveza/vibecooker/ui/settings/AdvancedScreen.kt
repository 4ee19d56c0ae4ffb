package net.torveza.vibecooker.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torveza.vibecooker.R

/** Settings → Advanced: shows the text and image models; nothing here is editable. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedScreen(
    model: String,
    imageModel: String,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.advanced_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.settings_back),
                        )
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.advanced_models_heading),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(stringResource(R.string.advanced_text_model), style = MaterialTheme.typography.labelMedium)
            Text(model)
            Text(stringResource(R.string.advanced_image_model), style = MaterialTheme.typography.labelMedium)
            Text(imageModel)
            Text(
                text = stringResource(R.string.advanced_models_note),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
