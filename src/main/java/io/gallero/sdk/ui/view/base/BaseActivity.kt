package io.gallero.sdk.ui.view.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the scanner activities, which each host one fragment.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected fun addFragment(containerViewId: Int, fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().add(containerViewId, fragment, tag).commit()
    }
}
