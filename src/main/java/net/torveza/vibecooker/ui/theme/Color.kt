/*
 * Four fully opaque ARGB colors: lighter and darker green and sand tones.
 */
package net.torveza.vibecooker.ui.theme

import androidx.compose.ui.graphics.Color

val Green80 = Color(0xFFA8D5A8)
val Green40 = Color(0xFF3F6B3F)
val Sand80  = Color(0xFFD9C9A8)
val Sand40  = Color(0xFF6B5B3F)
