/*
 * Builds the Help & FAQ screen in Jetpack Compose. A scaffold holds a back button, then a
 * scrolling list with a yellow welcome card and one card per section from getHelpSections, each
 * listing questions that expand to show their answers. HelpScreen owns a single set of string ids
 * naming the open questions. HelpSectionCard reads that set to work out each question's id and
 * open flag. HelpItemCard only reports taps back up, so every change to the set goes through the
 * toggle lambda in HelpScreen and then recomposes downward. ContactSupportCard draws a separate
 * support prompt with fixed text and no callbacks.
 */
package com.example.trader.ui.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Support
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.trader.ui.theme.cardBackground
import com.example.trader.ui.theme.darkBackground
import com.example.trader.ui.theme.hintColor
import com.example.trader.ui.theme.primaryYellow
import com.example.trader.ui.theme.textColor

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults.topAppBarColors are marked
 * experimental in Material 3. The screen's only input is onNavigateBack, which runs when the arrow
 * in the app bar is tapped; the screen does no navigation itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpScreen(
    onNavigateBack: () -> Unit
) {
    // remember builds the section list once, when the screen enters composition, instead of
    // rebuilding every nested list on each recomposition that a toggle causes. The list is never
    // changed afterward, so indexes into it stay valid for the life of the screen.
    val helpSections = remember { getHelpSections() }
    // Holds the ids of the open questions, each formed as section title, underscore, question
    // text. It starts empty, so every question is collapsed at first. Because it uses remember
    // rather than rememberSaveable, the open state lasts only while the screen stays in
    // composition and resets when the screen is recreated.
    var expandedItems by remember { mutableStateOf(setOf<String>()) }

    Scaffold(
        containerColor = darkBackground,
        topBar = {
            TopAppBar(
                title = { Text(
                    text = "Help & FAQ",
                    fontWeight = FontWeight.Bold,
                    fontSize = 24.sp
                ) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The auto-mirrored arrow flips horizontally in right-to-left layouts, so
                        // it still points toward the leading edge.
                        Icon(
                            imageVector = Icons.AutoMirrored.Default.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = darkBackground
                )
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .padding(paddingValues)
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The welcome card is the first lazy item, before the sections, so it scrolls away
            // with them and is spaced by the same 16 dp gap as the section cards.
            item {
                WelcomeCard()
            }
            
            // Items are addressed by position alone, with no key. The welcome card is item 0 and
            // section n becomes lazy item n + 1. If the list order changes, each section's place
            // changes with it.
            items(helpSections.size) { index ->
                val section = helpSections[index]
                // Every section gets the full set and the same toggle lambda. Each card checks
                // membership for its own ids, so one set serves all sections without splitting the
                // state.
                HelpSectionCard(
                    section = section,
                    expandedItems = expandedItems,
                    onToggleExpanded = { itemId ->
                        expandedItems = if (itemId in expandedItems) {
                            expandedItems - itemId
                        } else {
                            // Adding works the same way. Starting from an empty set, a tap on that
                            // question gives a one-element set, and only that question opens. Any
                            // other questions that were open stay open, so several can be open at
                            // the same time.
                            expandedItems + itemId
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun WelcomeCard() {
    // The banner is purely decorative and takes no parameters. Black text and icon are used on the
    // primaryYellow fill, unlike the theme text colors used on the darker cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = primaryYellow
        )
    ) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Black
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = "Welcome to Trader Rewards!",
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            Text(
                text = "Find answers to common questions and learn how to make the most of your trading experience.",
                color = Color.Black.copy(alpha = 0.8f),
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * Draws one section as a header row followed by its questions. The card keeps no state of its own;
 * whether a question is open is decided entirely by the expandedItems set it receives. Taps go to
 * onToggleExpanded along with the id this card builds.
 */
@Composable
fun HelpSectionCard(
    section: HelpSection,
    expandedItems: Set<String>,
    onToggleExpanded: (String) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBackground
        )
    ) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            // Section Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = section.icon,
                    contentDescription = section.title,
                    modifier = Modifier.size(24.dp),
                    tint = primaryYellow
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = section.title,
                    color = primaryYellow,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Section Items
            section.content.forEach { item ->
                val itemId = "${section.title}_${item.question}"
                // The open flag is worked out here, not stored per item, so the set passed down is
                // the only source of truth.
                val isExpanded = itemId in expandedItems
                
                // The toggle is wrapped in a new lambda that captures itemId, so HelpItemCard
                // never needs to know how ids are built.
                HelpItemCard(
                    item = item,
                    isExpanded = isExpanded,
                    onToggle = { onToggleExpanded(itemId) }
                )
                
                // This puts a 12 dp gap between questions but none after the last one. The check
                // uses !=, so an earlier question equal to the last one would also get no gap.
                // last() is only reached inside forEach, so an empty content list never calls it
                // and simply shows the header with no questions.
                if (item != section.content.last()) {
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }
        }
    }
}

/**
 * Stateless row for one question. It shows the question with an arrow and, when isExpanded is
 * true, the answer below it. It calls onToggle on a tap and leaves the decision about whether to
 * open or close to its caller.
 */
@Composable
fun HelpItemCard(
    item: HelpItem,
    isExpanded: Boolean,
    onToggle: () -> Unit
) {
    // Passing onClick to Card makes the whole card surface the tap target, not only the arrow
    // icon.
    Card(
        onClick = onToggle,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isExpanded) primaryYellow.copy(alpha = 0.1f) else darkBackground
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the question text all the width the icon does not need. A long
                // question then wraps onto more lines while the 20 dp arrow stays at the trailing
                // edge.
                Text(
                    text = item.question,
                    modifier = Modifier.weight(1f),
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                
                // The arrow and its accessibility label both follow isExpanded, so screen readers
                // say "Collapse" for an open question and "Expand" for a closed one.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = if (isExpanded) "Collapse" else "Expand",
                    modifier = Modifier.size(20.dp),
                    tint = primaryYellow
                )
            }
            
            // The answer and the gap above it are composed only while the question is open.
            // Closing it removes them from the layout with no animation. Line breaks and bullets
            // inside the answer string show as they are written.
            if (isExpanded) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = item.answer,
                    color = hintColor,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}

/**
 * Shows a centered "Still Need Help?" prompt with an icon. It takes no parameters and has no click
 * handler, so it performs no action itself.
 */
@Composable
fun ContactSupportCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = cardBackground
        )
    ) {
        // Centering is applied to the column, so the icon, title and subtitle line up on one axis.
        // textAlign on the subtitle also centers each wrapped line, not just the text block.
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Support,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = primaryYellow
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            Text(
                text = "Still Need Help?",
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(4.dp))
            
            Text(
                text = "Contact our support team for personalized assistance",
                color = hintColor,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
        }
    }
}

/**
 * Returns the fixed help content, building new lists on every call. Section order and question
 * order here are the order they appear on screen. Each section title and question text also forms
 * part of that question's id, so editing those strings changes which id a question has while the
 * screen is open.
 */
fun getHelpSections(): List<HelpSection> {
    // Each HelpItem gets two positional strings, which HelpItemCard shows as question and answer.
    // Answers use \n for line breaks and • for bullets, which Text renders as written, so adding a
    // line means adding \n inside the string.
    return listOf(
        HelpSection(
            title = "Getting Started",
            icon = Icons.Default.PlayArrow,
            content = listOf(
                HelpItem(
                    "How do I start trading?",
                    "1. Complete your account registration\n2. Make your first deposit\n3. Choose a trading city that matches your investment budget\n4. Tap on any city card to invest your minimum required amount\n5. Watch your balance grow with daily profits!"
                ),
                HelpItem(
                    "What is the referral system?",
                    "Invite friends using your unique referral code found on your profile. When they sign up and start trading, you'll earn bonus rewards. Share your code through the 'Invite Friends' button on the home screen."
                ),
                HelpItem(
                    "How do I verify my account?",
                    "Account verification is automatic upon registration. Make sure to provide accurate information during signup. If you encounter any issues, contact our support team."
                )
            )
        ),
        HelpSection(
            title = "VIP System",
            icon = Icons.Default.Star,
            content = listOf(
                HelpItem(
                    "How do VIP levels work?",
                    "VIP levels are based on your current balance:\n• Paris: $150-$250\n• Madrid: $250-$400\n• Rome: $400-$650\n• Amsterdam: $650-$1000\n• London: $1000-$1400\n• Berlin: $1400-$2000\n• Switzerland: $2000-$3000\n• Monaco: $3000-$4500\n• Dubai: $4500-$7000\n• New York: $7000+"
                ),
                HelpItem(
                    "What are VIP benefits?",
                    "Higher VIP levels unlock:\n• Better daily profit rates\n• Exclusive trading opportunities\n• Priority customer support\n• Special bonus rewards\n• Enhanced withdrawal limits"
                ),
                HelpItem(
                    "How do I upgrade my VIP level?",
                    "VIP levels automatically upgrade when your balance reaches the next tier's minimum requirement. Simply grow your balance through trading and daily rewards!"
                )
            )
        ),
        HelpSection(
            title = "Daily Rewards",
            icon = Icons.Default.CardGiftcard,
            content = listOf(
                HelpItem(
                    "How do daily rewards work?",
                    "Tap the golden center button once every 24 hours to claim your daily reward. You'll receive 1.25% of your current balance (balance ÷ 80). The button glows and pulses when available!"
                ),
                HelpItem(
                    "When can I claim my next reward?",
                    "Daily rewards reset at midnight. You can claim once every 24-hour period. If you miss a day, you don't lose anything - just claim the next day!"
                ),
                HelpItem(
                    "Why is my daily reward button gray?",
                    "The button appears gray when you've already claimed today's reward. It will turn golden and start glowing again when your next reward becomes available."
                )
            )
        ),
        HelpSection(
            title = "Trading & Investments",
            icon = Icons.Default.TrendingUp,
            content = listOf(
                HelpItem(
                    "How do city investments work?",
                    "Each city represents an investment tier with different minimum/maximum amounts and daily profit rates. Choose a city that fits your budget, invest the minimum amount, and earn daily profits automatically."
                ),
                HelpItem(
                    "When do I receive trading profits?",
                    "Trading profits are calculated daily and automatically added to your balance. Higher-tier cities (like New York, Dubai) offer better profit rates but require larger investments."
                ),
                HelpItem(
                    "Can I invest in multiple cities?",
                    "Yes! You can invest in any city as long as you meet the minimum investment requirement and have sufficient balance. Diversifying across multiple cities can increase your daily earnings."
                )
            )
        ),
        HelpSection(
            title = "Deposits & Withdrawals",
            icon = Icons.Default.AccountBalance,
            content = listOf(
                HelpItem(
                    "How do I deposit money?",
                    "1. Go to Deposit from the home screen\n2. Choose your preferred payment method\n3. Enter the amount you want to deposit\n4. Follow the payment instructions\n5. Your balance will update once payment is confirmed"
                ),
                HelpItem(
                    "Why can't I withdraw my full balance?",
                    "Your VIP level determines how much you can withdraw. The minimum investment amount for your VIP tier remains locked. For example, if you're Rome VIP ($400-$650), $400 stays locked and you can only withdraw amounts above that."
                ),
                HelpItem(
                    "How long do withdrawals take?",
                    "Withdrawal requests are reviewed by our admin team within 24 hours. Once approved, funds are transferred to your chosen payment method within 1-3 business days depending on the method."
                ),
                HelpItem(
                    "What payment methods are supported?",
                    "We support multiple payment methods including:\n• Easypaisa\n• JazzCash\n• Sadapay\n• Nayapay\nChoose the one that's most convenient for you."
                )
            )
        ),
        HelpSection(
            title = "Account & Security",
            icon = Icons.Default.Security,
            content = listOf(
                HelpItem(
                    "How do I change my username?",
                    "Go to your Profile screen and tap the edit icon next to your username. Enter your new username and save. Your referral code and other details remain the same."
                ),
                HelpItem(
                    "How do I enable notifications?",
                    "In your Profile settings, toggle the notification switch. You'll receive updates about deposits, withdrawals, daily rewards, and important announcements."
                ),
                HelpItem(
                    "Is my money safe?",
                    "Yes! We use bank-level security encryption and your funds are stored securely. All transactions are monitored and verified by our admin team before processing."
                )
            )
        )
    )
}
