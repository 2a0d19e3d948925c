package io.gallero.sdk.ui.entity.workflow

/**
 * A step whose picture did not give what the step needs; shown as a dialog or a toast.
 */
class WorkflowStepError(val localizedDescription: String, val showMode: ShowMode) {
    enum class ShowMode { DIALOG, TOAST }
}
