package net.torveza.vibecooker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(primary = Green40, secondary = Sand40)

private val DarkColors = darkColorScheme(primary = Green80, secondary = Sand80)

/** The app's Material 3 theme: green and sand, light or dark with the system. */
@Composable
fun VibeCookerTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors, content = content)
}
