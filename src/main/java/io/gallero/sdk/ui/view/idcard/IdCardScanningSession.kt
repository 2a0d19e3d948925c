package io.gallero.sdk.ui.view.idcard

import io.gallero.sdk.idcardscanner.IdScanResult
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/**
 * One ID card scan, shared by the camera and the field list: the latest reading of each field and
 * which sides of the card were read.
 */
class IdCardScanningSession {

    private val fields = LinkedHashMap<IdScanResult.Field.Type, IdScanResult.Field>()
    private val sides = HashSet<IdScanResult.DocumentType>()
    private val results = BehaviorProcessor.createDefault<List<IdScanResult.Field>>(emptyList())

    val allFields: List<IdScanResult.Field>
        get() = fields.values.toList()

    val scannedSides: Set<IdScanResult.DocumentType>
        get() = sides

    fun pushResult(result: IdScanResult) {
        val side = result.documentType ?: return
        sides.add(side)
        result.fields.forEach { fields[it.type] = it }
        results.onNext(allFields)
    }

    fun observeFields(): Flowable<List<IdScanResult.Field>> = results

    fun clear() {
        fields.clear()
        sides.clear()
        results.onNext(emptyList())
    }
}
