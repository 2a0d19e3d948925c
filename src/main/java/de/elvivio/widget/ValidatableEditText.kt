/*
 * An edit text that runs a pluggable validator on each text change, on focus loss, on the
 * configured keyboard action and on manual request, and tags each result with its trigger. All
 * four paths end in the private validate, which shows the result's error on the field and then
 * passes the result to the listener. With no validator set, every input counts as valid and any
 * shown error is cleared.
 */
package de.elvivio.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

open class ValidatableEditText : AppCompatEditText {

    enum class ValidationTriggerEvent {
        INPUT_CHANGED,
        FOCUS_LOSS,
        INPUT_ENTERED,
        MANUALLY_TRIGGERED
    }

    data class InputValidationResult(val isValid: Boolean, val input: String, val triggerEvent: ValidationTriggerEvent, val errorMessage: String?)

    interface ValidationListener {
        fun onValidation(validationResult: InputValidationResult)
    }

    interface InputValidator {
        fun validate(input: String, triggerEvent: ValidationTriggerEvent): InputValidationResult
    }

    var inputValidator: InputValidator? = null

    var validationListener: ValidationListener? = null

    var closeKeyboardOnFocusLoss = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        validate(text, ValidationTriggerEvent.INPUT_CHANGED)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        if (!focused) {
            validate(text, ValidationTriggerEvent.FOCUS_LOSS)

            if (closeKeyboardOnFocusLoss) {
                hideKeyboard(this)
            }
        }
    }

    override fun onEditorAction(actionCode: Int) {
        super.onEditorAction(actionCode)

        // Masking strips the flag bits, so with imeOptions set to IME_ACTION_DONE plus
        // IME_FLAG_NO_EXTRACT_UI, only the Done action passes this check.
        if (actionCode == (imeOptions and EditorInfo.IME_MASK_ACTION)) {
            // Clearing focus first runs onFocusChanged, so a field that had focus reports
            // FOCUS_LOSS and then INPUT_ENTERED, which is two listener calls for one key press.
            clearFocus()

            validate(text, ValidationTriggerEvent.INPUT_ENTERED)
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        inputMethodManager.hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }

    fun validate(): InputValidationResult {
        return validate(text, ValidationTriggerEvent.MANUALLY_TRIGGERED)
    }

    private fun validate(input: CharSequence?, triggerEvent: ValidationTriggerEvent): InputValidationResult {
        // Null text is validated as an empty string.
        val inputString = input?.toString() ?: ""
        val validationResult = inputValidator?.validate(inputString, triggerEvent)
            ?: InputValidationResult(true, inputString, triggerEvent, null)

        // A null message clears the field's error indicator, so a valid result removes an earlier
        // error.
        error = validationResult.errorMessage

        validationListener?.onValidation(validationResult)

        return validationResult
    }
}
