// Stand-in for the hCaptcha widget theme.
package com.hcaptcha.sdk;

public enum HCaptchaTheme {
	LIGHT
}
