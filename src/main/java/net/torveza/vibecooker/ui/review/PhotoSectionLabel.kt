package net.torveza.vibecooker.ui.review

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.vibecooker.R

private class PhotoSectionLabel(
  private val `$shown`: Boolean,
) : @Composable RowScope.() -> Unit {
  @Composable
  public override operator fun
    invoke(p0: RowScope) {
    // Shows the regenerate label when `$shown` is true and the create label otherwise; the
    // RowScope receiver is unused.
    Text(text = stringResource(if (`$shown`) R.string.review_regenerate_photo else
        R.string.review_create_photo),
        )
  }
}
