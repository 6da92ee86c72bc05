/*
 * Builds the app's whole UI: one view model's state is collected here and handed to every screen,
 * and a navigation host maps route strings to screens. A bottom bar shows only while the current
 * destination is the catches list, spots list or stats. Its items switch tabs through
 * navigateTopLevel, which saves and restores each tab's state. Form and detail screens are pushed
 * on top and leave by popping the back stack. Because every destination gets the same view model
 * instance, a change saved in a form reaches the lists through the same state flow.
 */
package pl.dordaro.mojrejestrpolowow.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.outlined.EmojiNature
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType
import pl.dordaro.mojrejestrpolowow.ui.screens.CatchDetailScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.CatchFormScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.CatchesScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.SpotDetailScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.SpotFormScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.SpotsScreen
import pl.dordaro.mojrejestrpolowow.ui.screens.StatsScreen

/**
 * Root composable; the default argument obtains the view model from the nearest
 * ViewModelStoreOwner, so recompositions reuse the same instance instead of creating one each
 * time.
 */
@Composable
fun FishingLogApp(
    viewModel: FishingLogViewModel = viewModel(),
) {
    val navController = rememberNavController()
    // Collection pauses while the lifecycle is below STARTED; each new emission recomposes this
    // function and gives every screen the latest snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Observing the back stack as state makes the bottom bar recompose on every navigation, so its
    // visibility and selected item follow the current route.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // For destinations with arguments this is the route pattern, not the filled-in path, so it can
    // be compared with the Routes constants. It is null before the first destination is set, and
    // null is not in topLevelRoutes, so the bar stays hidden then.
    val currentRoute = backStackEntry?.destination?.route

    // The bottom bar is shown only on these destinations
    val topLevelRoutes = setOf(Routes.CATCHES, Routes.SPOTS, Routes.STATS)

    Scaffold(
        bottomBar = {
            if (currentRoute in topLevelRoutes) {
                NavigationBar {
                    NavigationBarItem(
                        selected = currentRoute == Routes.CATCHES,
                        onClick = { navigateTopLevel(navController, Routes.CATCHES) },
                        icon = { Icon(Icons.Outlined.EmojiNature, contentDescription = "Połowy") },
                        label = { Text("Połowy") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == Routes.SPOTS,
                        onClick = { navigateTopLevel(navController, Routes.SPOTS) },
                        icon = { Icon(Icons.Filled.LocationOn, contentDescription = "Miejscówki") },
                        label = { Text("Miejscówki") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == Routes.STATS,
                        onClick = { navigateTopLevel(navController, Routes.STATS) },
                        icon = { Icon(Icons.Filled.BarChart, contentDescription = "Statystyki") },
                        label = { Text("Statystyki") },
                    )
                }
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Routes.CATCHES,
            modifier = Modifier.padding(innerPadding),
        ) {
            // Start destination; it is also the target of navigateTopLevel's popUpTo, so it stays
            // at the bottom of the stack.
            composable(Routes.CATCHES) {
                CatchesScreen(
                    state = uiState,
                    onAddCatch = { navController.navigate(Routes.catchForm()) },
                    onOpenCatchDetail = { id -> navController.navigate(Routes.catchDetail(id)) },
                )
            }
            composable(Routes.SPOTS) {
                SpotsScreen(
                    state = uiState,
                    onAddSpot = { navController.navigate(Routes.spotForm()) },
                    onOpenSpotDetail = { id -> navController.navigate(Routes.spotDetail(id)) },
                )
            }
            composable(Routes.STATS) {
                StatsScreen(
                    state = uiState,
                    viewModel = viewModel,
                )
            }
            // Create mode: catchId is passed as null, and the form is left by popping back to the
            // previous entry.
            composable(Routes.CATCH_FORM) {
                CatchFormScreen(
                    catchId = null,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            // Edit mode shares CatchFormScreen with create mode and differs only by the Long
            // catchId argument read from the route.
            composable(
                route = Routes.CATCH_FORM_EDIT,
                arguments = listOf(navArgument("catchId") { type = NavType.LongType }),
            ) { backStack ->
                CatchFormScreen(
                    catchId = backStack.arguments?.getLong("catchId"),
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            // If the entry has no arguments bundle, catchId falls back to 0L. After a delete,
            // popBackStack to CATCHES with inclusive false removes this detail entry and
            // everything above it, leaving the list on top.
            composable(
                route = Routes.CATCH_DETAIL,
                arguments = listOf(navArgument("catchId") { type = NavType.LongType }),
            ) { backStack ->
                CatchDetailScreen(
                    catchId = backStack.arguments?.getLong("catchId") ?: 0L,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { id -> navController.navigate(Routes.catchForm(id)) },
                    onDeleted = { navController.popBackStack(Routes.CATCHES, inclusive = false) },
                )
            }
            // Unlike the catch form, the spot form gets no uiState, only the view model.
            composable(Routes.SPOT_FORM) {
                SpotFormScreen(
                    spotId = null,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                route = Routes.SPOT_FORM_EDIT,
                arguments = listOf(navArgument("spotId") { type = NavType.LongType }),
            ) { backStack ->
                SpotFormScreen(
                    spotId = backStack.arguments?.getLong("spotId"),
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            // Same pattern as the catch detail: if arguments are missing, spotId is 0L, and a
            // delete pops back to the SPOTS list.
            composable(
                route = Routes.SPOT_DETAIL,
                arguments = listOf(navArgument("spotId") { type = NavType.LongType }),
            ) { backStack ->
                SpotDetailScreen(
                    spotId = backStack.arguments?.getLong("spotId") ?: 0L,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { id -> navController.navigate(Routes.spotForm(id)) },
                    onDeleted = { navController.popBackStack(Routes.SPOTS, inclusive = false) },
                )
            }
        }
    }
}

/**
 * Tab switch: pops back to the start destination, saving the state of the entries popped off.
 * launchSingleTop stops a second copy of a tab already on top, and restoreState brings back a
 * tab's saved state. Example: stack CATCHES→STATS, then tap Połowy. STATS is popped with its state
 * saved, and the existing CATCHES entry is reused. Tapping Statystyki later restores STATS as it
 * was.
 */
private fun navigateTopLevel(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
