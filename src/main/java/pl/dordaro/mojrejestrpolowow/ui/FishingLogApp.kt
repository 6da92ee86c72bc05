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

@Composable
fun FishingLogApp(
    viewModel: FishingLogViewModel = viewModel(),
) {
    val navController = rememberNavController()
    // Collected once here and handed to each screen. Collection pauses while the lifecycle is
    // below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    // The bottom bar is shown only on these destinations
    val topLevelRoutes = setOf("catches", "spots", "stats")

    Scaffold(
        bottomBar = {
            if (currentRoute in topLevelRoutes) {
                NavigationBar {
                    NavigationBarItem(
                        selected = currentRoute == "catches",
                        onClick = { navigateTopLevel(navController, "catches") },
                        icon = { Icon(Icons.Outlined.EmojiNature, contentDescription = "Połowy") },
                        label = { Text("Połowy") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "spots",
                        onClick = { navigateTopLevel(navController, "spots") },
                        icon = { Icon(Icons.Filled.LocationOn, contentDescription = "Miejscówki") },
                        label = { Text("Miejscówki") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "stats",
                        onClick = { navigateTopLevel(navController, "stats") },
                        icon = { Icon(Icons.Filled.BarChart, contentDescription = "Statystyki") },
                        label = { Text("Statystyki") },
                    )
                }
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "catches",
            modifier = Modifier.padding(innerPadding),
        ) {
            composable("catches") {
                CatchesScreen(
                    state = uiState,
                    onAddCatch = { navController.navigate(Routes.catchForm()) },
                    onOpenCatchDetail = { id -> navController.navigate(Routes.catchDetail(id)) },
                )
            }
            composable("spots") {
                SpotsScreen(
                    state = uiState,
                    onAddSpot = { navController.navigate(Routes.spotForm()) },
                    onOpenSpotDetail = { id -> navController.navigate(Routes.spotDetail(id)) },
                )
            }
            composable("stats") {
                StatsScreen(
                    state = uiState,
                    viewModel = viewModel,
                )
            }
            // Id-less route for adding a catch.
            composable("catchForm") {
                CatchFormScreen(
                    catchId = null,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            // A non-null catchId means editing an existing catch. The plain "catchForm" route
            // passes null for a new one. Routes.catchForm(id) must build a path matching this
            // pattern.
            composable(
                route = "catchForm/{catchId}",
                arguments = listOf(navArgument("catchId") { type = NavType.LongType }),
            ) { backStack ->
                CatchFormScreen(
                    catchId = backStack.arguments?.getLong("catchId"),
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                route = "catchDetail/{catchId}",
                arguments = listOf(navArgument("catchId") { type = NavType.LongType }),
            ) { backStack ->
                CatchDetailScreen(
                    catchId = backStack.arguments?.getLong("catchId") ?: 0L,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { id -> navController.navigate(Routes.catchForm(id)) },
                    onDeleted = { navController.popBackStack("catches", inclusive = false) },
                )
            }
            composable("spotForm") {
                SpotFormScreen(
                    spotId = null,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                route = "spotForm/{spotId}",
                arguments = listOf(navArgument("spotId") { type = NavType.LongType }),
            ) { backStack ->
                SpotFormScreen(
                    spotId = backStack.arguments?.getLong("spotId"),
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                )
            }
            composable(
                route = "spotDetail/{spotId}",
                arguments = listOf(navArgument("spotId") { type = NavType.LongType }),
            ) { backStack ->
                SpotDetailScreen(
                    spotId = backStack.arguments?.getLong("spotId") ?: 0L,
                    state = uiState,
                    viewModel = viewModel,
                    onBack = { navController.popBackStack() },
                    onEdit = { id -> navController.navigate(Routes.spotForm(id)) },
                    onDeleted = { navController.popBackStack("spots", inclusive = false) },
                )
            }
        }
    }
}

/**
 * Standard bottom-tab pattern. Popping to the start destination with saveState keeps the back
 * stack one tab deep and stores the tab being left. restoreState brings back a tab's saved stack.
 * launchSingleTop stops a second copy when the current tab is tapped again.
 */
private fun navigateTopLevel(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
