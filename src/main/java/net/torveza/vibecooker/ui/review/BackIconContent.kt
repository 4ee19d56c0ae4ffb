package net.torveza.vibecooker.ui.review

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackIconContent(
  private val `$hasUnpublishedRecipe`: Boolean,
  private val `$viewModel`: ReviewViewModel,
  private val `$onBack`: () -> Unit,
) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    // The flag is captured at construction. When it is true, back goes through requestBack on the
    // view model instead of calling onBack directly.
    IconButton(onClick = {
      if (`$hasUnpublishedRecipe`) `$viewModel`.requestBack() else `$onBack`.invoke()
    }, content = `ComposableSingletons$ReviewScreenKt`.`lambda-13`,
        )
  }
}
