package net.torveza.vibecooker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import net.torveza.vibecooker.ui.VibeCookerRoot
import net.torveza.vibecooker.ui.theme.VibeCookerTheme

/** The launcher activity: shows the navigation root over the app's container. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = (application as VibeCookerApp).container
        setContent { VibeCookerTheme { VibeCookerRoot(container) } }
    }
}
