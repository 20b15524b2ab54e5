package com.example.trader.ui.withdraw

import androidx.compose.runtime.Composer
import com.example.trader.data.wallet.PaymentMethod

// Binds the withdraw screen content to its arguments so Compose can invoke it with a composer.
class WithdrawScreenLambda(
    private val state: WithdrawState,
    private val method: PaymentMethod,
    private val onAmountChange: Function1<Any?, Unit>,
    private val onMethodSelect: Function1<Any?, Unit>,
    private val onAddressChange: Function1<Any?, Unit>,
    private val onConfirm: Function0<Unit>,
    private val onDismiss: Function0<Unit>,
    private val flags: Int,
) : Function2<Composer?, Int?, Unit> {
    /**
     * Passes every captured argument in constructor order, then the caller's composer and changed
     * value; both may be null and are forwarded without checks.
     */
    override operator fun invoke(composer: Composer?, changed: Int?) = withdrawScreenContent(this.state, this.method, this.onAmountChange, this.onMethodSelect, this.onAddressChange, this.onConfirm, this.onDismiss, this.flags, composer, changed)
}
