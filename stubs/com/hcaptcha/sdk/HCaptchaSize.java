// Stand-in for the hCaptcha widget size.
package com.hcaptcha.sdk;

public enum HCaptchaSize {
	NORMAL
}
