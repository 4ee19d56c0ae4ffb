/*
 * Fixed string keys that name navigation destinations. As `const val`s, they are inlined at
 * compile time.
 */
package net.torveza.vibecooker.ui

/** Navigation-graph route names. */
object Routes {
    const val LOGIN = "login"
    const val SETTINGS = "settings"
    const val GENERATE = "generate"
    const val REVIEW = "review"
    const val ADVANCED = "advanced"
}
