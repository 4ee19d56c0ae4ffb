/*
 * Wraps ReviewViewModel.dismissStartNew as a Function0; the empty run block makes invoke return
 * Unit.
 */
package net.torveza.vibecooker.ui.review

private class DismissStartNewRef(
  private val viewModel: ReviewViewModel,
) : Function0<Unit> {
  public override operator fun invoke(): Unit =
      viewModel.dismissStartNew().run {
  }
}
