package ly.manzar.daftarsab.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's palette: a sand backdrop, dark ink text, green for money in hand and actions, red for
// what is owed or unpaid, clay for what comes out of the user's own pocket.
val sand = Color(0xFFF5EFE3)
val ink = Color(0xFF1E2A2F)
val muted = Color(0xFF5C666B)
val green = Color(0xFF1B7A4A)
val greenSoft = Color(0xFFDDF1E4)
val red = Color(0xFFB3261E)
val redSoft = Color(0xFFF9DEDC)
val clay = Color(0xFF9C4F24)
val claySoft = Color(0xFFF5E1D2)
val line = Color(0xFFE0D7C6)

@Composable
fun DaftarTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = green,
            onPrimary = Color.White,
            secondary = clay,
            onSecondary = Color.White,
            background = sand,
            onBackground = ink,
            surface = Color.White,
            onSurface = ink,
            onSurfaceVariant = muted,
            outline = line,
            error = red,
        ),
        content = content,
    )
}
