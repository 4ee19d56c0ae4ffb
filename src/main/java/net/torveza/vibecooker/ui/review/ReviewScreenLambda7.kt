package net.torveza.vibecooker.ui.review

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import net.torveza.vibecooker.data.gemini.GeminiFailure

// Holds the captured review content state and hands it back for recomposition.
class ReviewScreenLambda7(
  val `$paddingValues`: PaddingValues,
  val `$title`: String,
  val `$subtitle`: String,
  val `$recipeConfirmCaptured`: Boolean,
  val `$canPublish`: Boolean,
  val `$hasUnpublishedRecipe`: Boolean,
  val `$publishResult`: Boolean?,
  val `$isGeneratingImage`: Boolean,
  val `$imageError`: GeminiFailure?,
  val `$onSelectCancel`: () -> Unit,
  val `$onSelectRegenerate`: () -> Unit,
  val `$onSelectLogin`: () -> Unit,
  val `$onChangeApiKey`: () -> Unit,
  val `$$changed`: Int,
  val `$$changed1`: Int,
) : Function2<Composer, Int, Unit> {
  public override operator fun invoke(p0: Composer, p1: Int) {
    // Forwards all thirteen captured values and both changed ints unchanged, followed by the given
    // composer and int, so restartReviewContent receives the same content inputs on every
    // invocation.
    restartReviewContent(
      `$paddingValues`,
      `$title`,
      `$subtitle`,
      `$recipeConfirmCaptured`,
      `$canPublish`,
      `$hasUnpublishedRecipe`,
      `$publishResult`,
      `$isGeneratingImage`,
      `$imageError`,
      `$onSelectCancel`,
      `$onSelectRegenerate`,
      `$onSelectLogin`,
      `$onChangeApiKey`,
      `$$changed`,
      `$$changed1`,
      p0,
      p1,
    )
  }
}
