/*
 * Single Compose screen host whose root composable receives a view model scoped to this activity.
 */
package ly.manzar.daftarsab

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import ly.manzar.daftarsab.ui.AppRoot

class MainActivity : ComponentActivity() {

    // الواجهة عربية دائماً
    override fun attachBaseContext(newBase: Context) =
        super.attachBaseContext(arabicContext(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel() survives configuration changes, so the ledger state is not rebuilt when the
        // screen rotates.
        setContent { AppRoot(viewModel()) }
    }
}
