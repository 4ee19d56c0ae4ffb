package net.torveza.vibecooker.ui.review

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class SettingsIconContent(
  private val `$onOpenSettings`: () -> Unit,
) : @Composable RowScope.() -> Unit {
  @Composable
  public override operator fun invoke(p0: RowScope) {
    // onOpenSettings becomes the click handler itself, so each tap calls it with no extra check.
    IconButton(onClick = `$onOpenSettings`, content = `ComposableSingletons$ReviewScreenKt`.`lambda-14`)
  }
}
