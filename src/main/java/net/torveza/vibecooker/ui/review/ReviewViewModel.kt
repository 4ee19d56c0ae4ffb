package net.torveza.vibecooker.ui.review

// Pure, side-effect-free: one fresh stable id per ingredient/step row in `state`, regardless of
// any id previously held.
private fun ReviewUiState.withFreshRowIds(): ReviewUiState {
    val r = recipe ?: return copy(ingredientIds = emptyList(), stepIds = emptyList())
    val ingredientCount = r.recipeIngredient.size
    val stepCount = r.recipeInstructions.size
    val ingredientIds = List(ingredientCount) { nextRowId + it }
    // Steps follow ingredients in one block: nextRowId 5, 2 ingredients and 3 steps give 5,6 and
    // 7,8,9, and nextRowId becomes 10.
    val stepIds = List(stepCount) { nextRowId + ingredientCount + it }
    return copy(
        ingredientIds = ingredientIds,
        stepIds = stepIds,
        nextRowId = nextRowId + ingredientCount + stepCount,
    )
}
