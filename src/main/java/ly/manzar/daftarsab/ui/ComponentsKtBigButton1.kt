package ly.manzar.daftarsab.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

// Content of BigButton: the label, bold and centred.
internal fun bigButtonContent(
	text: String,
	fontSize: TextUnit,
): @Composable RowScope.() -> Unit =
	{
		Text(
			text = text,
			fontSize = fontSize,
			fontWeight = FontWeight.Bold,
			textAlign = TextAlign.Companion.Center,
		)
	}
