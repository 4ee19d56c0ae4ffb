/*
 * Holds one generated recipe as text fields plus lists of ingredients and instructions, which
 * kotlinx.serialization can encode and decode.
 */
package net.torveza.vibecooker.domain

import kotlinx.serialization.Serializable

/**
 * Times and yield stay raw strings, so this class does no parsing or format checks on them.
 */
@Serializable
data class GeneratedRecipe(
    val name: String,
    val description: String,
    val recipeCategory: String,
    val recipeCuisine: String,
    val keywords: String,
    val recipeYield: String,
    val prepTime: String,
    val cookTime: String,
    val totalTime: String,
    val recipeIngredient: List<String>,
    val recipeInstructions: List<Instruction>,
)
