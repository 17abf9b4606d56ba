package com.rensatra.core.manager.ui.login

import android.content.Intent
import com.rensatra.core.manager.ui.createorder.CreateOrderActivity

/**
 * The launcher: after a login it opens the create-order screen.
 */
class LoginActivity : BaseLoginActivity() {

    /**
     * This activity is not finished here and stays beneath the new screen.
     */
    override fun navigateAfterLogin() {
        startActivity(Intent(this, CreateOrderActivity::class.java))
    }
}
