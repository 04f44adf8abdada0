/*
 * Root of the UI. It reads the session flow and shows either a separate auth NavHost or the main
 * screens for the signed-in user id. In the main branch, the bottom bar built from Tabs navigates
 * the same NavController that hosts today, add, stats, group and a member's stats route. When the
 * user id turns null, the main branch leaves composition, and its NavController and back stack go
 * with it.
 */
package com.pritalio.workout.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.pritalio.workout.Graph
import com.pritalio.workout.ui.add.AddScreen
import com.pritalio.workout.ui.auth.AuthScreen
import com.pritalio.workout.ui.group.GroupScreen
import com.pritalio.workout.ui.stats.StatsScreen
import com.pritalio.workout.ui.theme.WorkoutTheme
import com.pritalio.workout.ui.today.TodayScreen

/**
 * Each triple holds a route, a label and an icon. The route must equal a destination string in
 * MainScreens, or the tab is never shown as selected.
 */
private val Tabs = listOf(
    Triple("today", "Bugün", Icons.Filled.Today),
    Triple("stats", "İstatistik", Icons.Filled.BarChart),
    Triple("group", "Grup", Icons.Filled.Groups),
)

/**
 * Kök composable: oturum yokken giriş ekranı, varken o kullanıcının ana ekranları. Çıkış ya da
 * 401 oturumu sildiğinde giriş ekranı geri gelir.
 */
@Composable
fun WorkoutApp() {
    WorkoutTheme {
        // collectAsState recomposes on every session change, so signing in or out switches
        // branches without any navigation call.
        val session by Graph.session.session.collectAsState()
        // Only the user id decides the branch. A session with no user counts as signed out.
        val me = session?.user?.id
        if (me == null) {
            // A NavHost of its own gives each signed-out spell a fresh AuthViewModel.
            val nav = rememberNavController()
            NavHost(nav, startDestination = "auth") { composable("auth") { AuthScreen() } }
        } else {
            MainScreens(me)
        }
    }
}

/**
 * Each screen's view model belongs to its back stack entry, so it lives as long as the screen is
 * open: Add opened again starts empty, and a new sign-in gets a new NavController.
 */
@Composable
private fun MainScreens(me: Long) {
    val nav = rememberNavController()
    // The current entry is observed so that the bar recomposes on every destination change,
    // including back presses.
    val current by nav.currentBackStackEntryAsState()
    Scaffold(
        bottomBar = {
            NavigationBar {
                Tabs.forEach { (route, label, icon) ->
                    NavigationBarItem(
                        selected = current?.destination?.route == route,
                        onClick = {
                            nav.navigate(route) {
                                // popUpTo("today") clears everything above today before the move.
                                // Back from any tab then returns to today, and tabs never stack on
                                // each other.
                                popUpTo("today")
                                // Tapping the tab that is already shown reuses its entry instead
                                // of pushing a second copy.
                                launchSingleTop = true
                            }
                        },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = "today", modifier = Modifier.padding(padding)) {
            composable("today") { TodayScreen(onAdd = { nav.navigate("add") }) }
            // Add is pushed over today, so popping returns there. Because the entry is discarded,
            // the next visit starts with a fresh view model.
            composable("add") { AddScreen(onDone = { nav.popBackStack() }) }
            composable("stats") { StatsScreen(userId = me, isMe = true) }
            composable("group") { GroupScreen(myId = me, onUser = { nav.navigate("user/$it") }) }
            // The id argument is declared as a Long, so the arguments bundle exists for this route
            // and getLong reads the value from the path.
            composable("user/{id}", listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                val id = entry.arguments!!.getLong("id")
                // isMe is true only when the tapped member is the signed-in user, so another
                // member's profile opens as someone else's.
                StatsScreen(userId = id, isMe = id == me, onBack = { nav.popBackStack() })
            }
        }
    }
}
