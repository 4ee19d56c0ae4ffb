/*
 * Exposes ReviewViewModel.dismissBack as a Function0, returning Unit whatever the call returns.
 */
package net.torveza.vibecooker.ui.review

private class DismissBackRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.dismissBack().run {
  }
}
