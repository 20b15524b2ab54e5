/*
 * Renders a trading screen with a top bar showing the user's name and referral code, a yellow
 * balance card, and a two-column grid of trading cities that invests when a cell is tapped.
 * TradingScreen obtains a TradingViewModel, collects its user state and city list, and passes both
 * down to the stateless composables below, which only read them. Every composable that shows the
 * user state handles all three UserDataState cases (Loading, Success and Error) itself. Taps
 * travel back up through the onCityClick lambda to the view model, so no composable here changes
 * state on its own.
 */
package com.example.trader.ui.trading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.trader.TraderApplication
import com.example.trader.data.trading.TradingCity
import com.example.trader.data.user.VipLevels
import com.example.trader.di.ViewModelFactory
import com.example.trader.ui.home.UserDataState
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor

@Composable
fun TradingScreen(onNavigateBack: () -> Unit = {}) {
    val context = LocalContext.current
    // The cast throws a ClassCastException unless the application class is TraderApplication,
    // whose container supplies the repository for the factory.
    val application = context.applicationContext as TraderApplication
    val appContainer = application.container

    // viewModel() keeps one instance per ViewModelStoreOwner across recompositions and
    // configuration changes, so the factory and its repository are used only when that instance is
    // first created.
    val tradingViewModel: TradingViewModel = viewModel(
        factory = ViewModelFactory(appContainer.authRepository)
    )
    // Each new value from either flow recomposes the readers below, so the header, balance and
    // grid highlight all update together when the user changes.
    val userState by tradingViewModel.userState.collectAsState()
    val tradingCities by tradingViewModel.tradingCities.collectAsState()

    Scaffold(
        topBar = {
            TradingTopBar(userState, onNavigateBack)
        },
        containerColor = darkBackground
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(16.dp).fillMaxSize()) {
            TradingBalanceCard(userState = userState)
            Spacer(modifier = Modifier.height(24.dp))
            TradingCitiesGrid(
                cities = tradingCities,
                userState = userState,
                onCityClick = { city ->
                    tradingViewModel.investInCity(city, city.minInvestment)
                }
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TradingTopBar(userState: UserDataState, onNavigateBack: () -> Unit) {
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column {
                    when (val state = userState) {
                        is UserDataState.Success -> {
                            Text(state.user.username, color = textColor, fontWeight = FontWeight.Bold)
                            // The '#' is literal text placed before the code.
                            Text("Referral ID: #${state.user.ownReferralCode}", color = hintColor, fontSize = 12.sp)
                        }
                        is UserDataState.Loading -> {
                            Text("Loading...", color = textColor, fontWeight = FontWeight.Bold)
                            Text("Referral ID: ...", color = hintColor, fontSize = 12.sp)
                        }
                        is UserDataState.Error -> {
                            Text("Error", color = textColor, fontWeight = FontWeight.Bold)
                            // In the Error case the subtitle shows the error message in place of
                            // the referral code.
                            Text(state.message, color = hintColor, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onNavigateBack) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textColor)
            }
        },
        actions = {
            IconButton(onClick = {}) {
                Icon(imageVector = Icons.Default.Add, contentDescription = "Add Action", tint = textColor)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = darkBackground)
    )
}

@Composable
fun TradingBalanceCard(userState: UserDataState) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = primaryYellow)
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            Text(text = "My Balance", color = darkBackground.copy(alpha = 0.8f), fontSize = 16.sp)
            Spacer(modifier = Modifier.height(4.dp))
            when (userState) {
                is UserDataState.Loading -> {
                    CircularProgressIndicator(color = darkBackground)
                }
                is UserDataState.Success -> {
                    // String.format uses the device's default locale, so the decimal separator can
                    // differ; a balance of 1234.5 renders as 1234.50, and the next line adds a
                    // literal dollar sign in front.
                    val formattedBalance = String.format("%.2f", userState.user.balance)
                    Text(text = "$$formattedBalance", color = darkBackground, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                }
                is UserDataState.Error -> {
                    // An error shows a zero balance here, and only the top bar displays the error
                    // message.
                    Text(text = "$0.00", color = darkBackground, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
fun TradingCitiesGrid(cities: List<TradingCity>, userState: UserDataState, onCityClick: (TradingCity) -> Unit) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Highlighting is worked out again for each cell on every recomposition, from the user's
        // level alone.
        items(cities) { city ->
            val isCurrentVip = if (userState is UserDataState.Success) {
                // vipLevel runs 1..10 while VipLevels.levels is 0-based. A level outside that range
                // falls back to "City Agent", which no city is named, so none is highlighted.
                val userLevelName = VipLevels.levels.getOrNull(userState.user.vipLevel - 1)?.name ?: "City Agent"
                // The comparison is exact and case-sensitive, so a city is marked only when its
                // name matches the level name character for character.
                city.name == userLevelName
            } else false
            
            // The whole cell is clickable whatever its highlighting or the balance; this layer
            // applies no check before calling onCityClick.
            Box(modifier = Modifier.fillMaxWidth().clickable { onCityClick(city) }) {
                TradingCityCard(city, isCurrentVip)
            }
        }
    }
}

@Composable
fun TradingCityCard(city: TradingCity, isCurrentVip: Boolean = false) {
    val level = VipLevels.levels.find { it.name == city.name }
    
    Card(
        modifier = Modifier.fillMaxWidth().height(160.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = if (isCurrentVip) primaryYellow else cardBackground)
    ) {
        // Box stacks its children in declaration order, so the badge and the text column share the
        // card area, with the badge pinned to the top-end corner.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            if (isCurrentVip) {
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .background(color = darkBackground.copy(alpha = 0.8f), shape = RoundedCornerShape(12.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("★ Current VIP", color = primaryYellow, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }

            Column(modifier = Modifier.padding(16.dp).fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween) {
                // Every text colour switches on isCurrentVip, so the highlighted card uses the
                // dark colour on its yellow background while the others use the theme text and
                // hint colours.
                Text(text = city.name, color = if (isCurrentVip) darkBackground else textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                
                Column {
                    Text("Investment Amount", color = if (isCurrentVip) darkBackground.copy(alpha = 0.7f) else hintColor, fontSize = 12.sp)
                    // %.0f rounds to whole numbers, so a min of 800.0 and a max of 7999.6 show as
                    // $800 - $8000.
                    Text(
                        text = "$${String.format("%.0f", city.minInvestment)} - $${String.format("%.0f", city.maxInvestment)}", 
                        color = if (isCurrentVip) darkBackground else textColor, 
                        fontSize = 16.sp, 
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Daily Profit", color = if (isCurrentVip) darkBackground.copy(alpha = 0.7f) else hintColor, fontSize = 12.sp)
                    // Each profit bound is the matching investment bound divided by 80.0 and shown
                    // to three decimals; for example 800 gives 10.000 and 8000 gives 100.000.
                    val minProfit = city.minInvestment / 80.0
                    val maxProfit = city.maxInvestment / 80.0
                    Text(
                        text = "$${String.format("%.3f", minProfit)} - $${String.format("%.3f", maxProfit)}", 
                        color = if (isCurrentVip) darkBackground else textColor, 
                        fontSize = 14.sp, 
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}
