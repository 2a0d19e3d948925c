/*
 * Creates an hCaptcha client bound to an activity, using SITE_KEY, normal size and the light
 * theme, and starts the challenge at once.
 */
package de.renvevia.acardo.util

import androidx.fragment.app.FragmentActivity

import com.hcaptcha.sdk.HCaptcha
import com.hcaptcha.sdk.HCaptchaConfig
import com.hcaptcha.sdk.HCaptchaSize
import com.hcaptcha.sdk.HCaptchaTheme

object CaptchaHelper {

    val SITE_KEY = "YOUR_HCAPTCHA_SITE_KEY"

    fun getCaptcha(activity: FragmentActivity): HCaptcha {
        val captcha = HCaptcha.getClient(activity)
        val config = HCaptchaConfig.builder()
            .siteKey(SITE_KEY)
            .size(HCaptchaSize.NORMAL)
            .theme(HCaptchaTheme.LIGHT)
            .build()

        // Verification starts before the client is returned, so callers add their result listeners
        // to the returned client.
        captcha.setup(config).verifyWithHCaptcha()
        return captcha
    }

}
