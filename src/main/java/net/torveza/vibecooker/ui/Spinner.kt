package net.torveza.vibecooker.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Modifier for a small inline spinner: 8dp end padding, 16dp square. */
fun Modifier.inlineSpinner(): Modifier = this
    .padding(end = 8.dp)
    .size(16.dp)
