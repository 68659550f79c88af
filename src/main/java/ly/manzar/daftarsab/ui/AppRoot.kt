/*
 * Hosts the whole ledger UI. It turns the view model's load state and message into either a status
 * text or the current screen, inside an RTL theme. Navigation is a string-encoded back stack held
 * in saveable state. push, popBack and replace rewrite that string, and recomposition re-parses
 * its last entry into the Route that RouteContent draws. RouteContent maps each route to a screen,
 * looking up the site bundle by id in the current snapshot.
 */
package ly.manzar.daftarsab.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ly.manzar.daftarsab.data.LedgerSnapshot
import ly.manzar.daftarsab.data.site
import ly.manzar.daftarsab.domain.Route

// The back stack is kept as encoded routes joined by "|", so it survives rememberSaveable.
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun AppRoot(vm: LedgerViewModel) {
    // Both flows are read as Compose state, so any new load value or message recomposes AppRoot
    // and re-runs the stack parsing below.
    val load by vm.load.collectAsState()
    val message by vm.message.collectAsState()
    // A shown message goes away after a few seconds.
    LaunchedEffect(message) { if (message != null) { delay(4_000); vm.clearMessage() } }
    // A plain String lives in rememberSaveable without a custom saver. The stack therefore
    // survives configuration changes and process recreation, and the literal "home" is the initial
    // single-entry stack.
    val stackState = rememberSaveable { mutableStateOf("home") }
    // Blank pieces are dropped, and an empty result falls back to "home", so stack is never empty
    // and stack.last() cannot throw. Encoded routes must not contain "|", or one route would split
    // into two entries.
    val stack = stackState.value.split("|").filter { it.isNotBlank() }.ifEmpty { listOf("home") }
    // Only the top entry is decoded; lower entries stay encoded until they become the top.
    val current = Route.parse(stack.last())

    // Each helper rebuilds the string from the stack captured in this composition and writes it
    // back, which triggers a recomposition with the new top.
    fun push(route: Route) { stackState.value = (stack + route.encode()).joinToString("|") }
    // Popping never empties the stack: with one entry, or none, it resets to "home". For example,
    // an "A|B" stack becomes "A".
    fun popBack() { stackState.value = if (stack.size <= 1) "home" else stack.dropLast(1).joinToString("|") }
    // Replace discards the whole history, leaving a one-entry stack that also turns off the
    // BackHandler below.
    fun replace(route: Route) { stackState.value = route.encode() }
    // System Back walks the stack; a screen's own handler, composed later, closes its form first.
    BackHandler(enabled = stack.size > 1) { popBack() }

    DaftarTheme {
        // Forces right-to-left layout for everything under it, whatever the device locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                containerColor = sand,
                snackbarHost = {
                    val m = message
                    if (m.isNullOrBlank()) {
                        // With no message, an idle SnackbarHost on a fresh state fills the slot
                        // and shows nothing.
                        SnackbarHost(SnackbarHostState())
                    } else {
                        // The message is drawn directly instead of through the snackbar queue. It
                        // stays until the LaunchedEffect clears it or a new message restarts the
                        // four-second wait.
                        Surface(Modifier.fillMaxWidth().padding(12.dp), color = ink, contentColor = Color.White, shape = RoundedCornerShape(12.dp)) {
                            Text(m, Modifier.padding(12.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                },
            ) { _ ->
                Surface(Modifier.fillMaxSize(), color = sand) {
                    // The content key is only whether the state is Ready. A crossfade runs when
                    // crossing between ready and not-ready. A new snapshot while Ready, or Loading
                    // turning into Error, swaps content without a fade.
                    updateTransition(load, label = "root").Crossfade(contentKey = { it is Load.Ready }) { state ->
                        when (state) {
                            is Load.Ready -> RouteContent(
                                snapshot = state.snapshot,
                                route = current,
                                model = vm,
                                onNavigate = ::push,
                                onBack = ::popBack,
                                onHome = ::replace,
                            )
                            is Load.Loading -> CenterStatus("جارِ فتح الدفتر...")
                            is Load.Empty -> CenterStatus("تعذر إنشاء الدفتر.")
                            is Load.Error -> CenterStatus(state.detail)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Every site-scoped route resolves its bundle from the snapshot passed in. A site that is gone,
 * such as after a delete, shows Missing with a back action instead of crashing.
 */
@Composable
private fun RouteContent(
    snapshot: LedgerSnapshot,
    route: Route,
    model: LedgerViewModel,
    onNavigate: (Route) -> Unit,
    onBack: () -> Unit,
    onHome: (Route) -> Unit,
) {
    when (route) {
        Route.Home -> HomeScreen(
            snapshot = snapshot,
            onNew = { onNavigate(Route.NewSite) },
            onOpen = { id -> onNavigate(Route.Site(id)) },
            onSuppliers = { onNavigate(Route.Suppliers) },
            onPersonal = { onNavigate(Route.Personal) },
            onBackup = { onNavigate(Route.Backup) },
        )
        // After a save, the form resets the stack to Home alone, so Back does not return to the
        // form.
        Route.NewSite -> SiteFormScreen(null, model, onBack) { onHome(Route.Home) }
        is Route.EditSite -> {
            // The early return ends this composable after Missing is composed, so no screen is
            // drawn with a null bundle.
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            SiteFormScreen(bundle.site, model, onBack) { onHome(Route.Home) }
        }
        is Route.Site -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            SiteHubScreen(
                bundle = bundle,
                onBack = onBack,
                onSummary = { onNavigate(Route.Summary(route.id)) },
                onWorkers = { onNavigate(Route.Workers(route.id)) },
                onExpenses = { onNavigate(Route.Expenses(route.id)) },
                onReceipts = { onNavigate(Route.Receipts(route.id)) },
                onMaterials = { onNavigate(Route.Materials(route.id)) },
                onEdit = { onNavigate(Route.EditSite(route.id)) },
            )
        }
        is Route.Summary -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            SummaryScreen(bundle, onBack)
        }
        is Route.Workers -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            WorkersScreen(bundle, model, onBack)
        }
        is Route.Expenses -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            ExpensesScreen(bundle, model, onBack)
        }
        is Route.Receipts -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            ReceiptsScreen(bundle, model, onBack)
        }
        is Route.Materials -> {
            val bundle = snapshot.site(route.id) ?: return Missing(onBack)
            MaterialsScreen(bundle, snapshot, model, onBack)
        }
        Route.Suppliers -> SuppliersScreen(snapshot, model, onBack)
        Route.Personal -> PersonalScreen(snapshot, model, onBack)
        // Reaching Home by replace after a backup action also clears any stacked screens that a
        // restored snapshot might no longer match.
        Route.Backup -> BackupScreen(model, onBack) { onHome(Route.Home) }
    }
}
