/*
 * Defines the contract between the field list view and its presenter. The state's three processors
 * each replay their latest value to new subscribers, so a view attached later sees the current
 * documents, step and confidence at once. Listener carries the view's events back to the
 * presenter.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import io.reactivex.processors.BehaviorProcessor
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.genericdocument.DocumentRecognitionStep

interface IGenericDocumentFieldListView : StatelessView<IGenericDocumentFieldListView.State> {

    data class State(
        val documents: BehaviorProcessor<List<GenericDocument>> = BehaviorProcessor.createDefault(listOf()),
        val scanningStep: BehaviorProcessor<DocumentRecognitionStep> =
            BehaviorProcessor.createDefault(DocumentRecognitionStep.NOT_READY),
        val averageConfidence: BehaviorProcessor<Double> = BehaviorProcessor.createDefault(0.0)
    ) {
        companion object {
            /**
             * Each access builds a new State, so two states never share processors.
             */
            val DEFAULT: State
                get() = State()
        }
    }

    interface Listener {
        fun submitButtonClick()
        fun clearClick()
        fun detailsOpened()
        fun detailsClosed()

        companion object {
            // A listener that does nothing, for use before a real listener is set.
            val NULL: Listener = object : Listener {
                override fun submitButtonClick() {}

                override fun clearClick() {}

                override fun detailsOpened() {}

                override fun detailsClosed() {}
            }
        }
    }

    fun setListener(listener: Listener)
}
