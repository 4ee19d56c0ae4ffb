package net.torveza.vibecooker.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

/**
 * Announce this node as a polite live region so the screen reader speaks status
 * text when it changes, without stealing focus.
 */
fun Modifier.announcedStatus(): Modifier = semantics { liveRegion = LiveRegionMode.Polite }
