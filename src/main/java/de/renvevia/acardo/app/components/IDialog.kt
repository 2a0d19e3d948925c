/*
 * Declares the three dialog entry points that screens call, so callers depend on this contract
 * rather than on how each dialog is built and sized.
 */
package de.renvevia.acardo.app.components

import android.content.Context
import android.view.LayoutInflater
import de.renvevia.acardo.app.profile.LoginDialogFragment
import de.renvevia.acardo.app.start.StartFragment
import de.renvevia.acardo.model.AcceptanceModel
import de.renvevia.acardo.model.CashbackContactModel
import kotlin.reflect.KFunction

interface IDialog {
    fun showHistoryServiceDialog(context: Context, cashbackContactModel: CashbackContactModel)
    fun showAcceptanceDialog(context: Context, loginDialogFragment: LoginDialogFragment?, isMainActivity: Boolean, startFragment: StartFragment?, result: AcceptanceModel)
    /**
     * The gallery action is a function reference that is later invoked with no arguments.
     */
    fun showBottomDialog(
        inflater: LayoutInflater,
        context: Context,
        importImageWithDetect: KFunction<Unit>,
        promotionId: String,
        isRefund: Boolean
    )
}
