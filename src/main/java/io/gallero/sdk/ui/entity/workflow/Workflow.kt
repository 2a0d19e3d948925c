/*
 * Carries workflow steps across a Parcel as one Java-serialized ArrayList, read back with an
 * unchecked cast.
 */
package io.gallero.sdk.ui.entity.workflow

import android.os.Parcel
import android.os.Parcelable

/**
 * The steps of a workflow scan, taken in order.
 */
class Workflow(val steps: List<WorkflowStep>) : Parcelable {

    override fun describeContents() = 0

    /**
     * Copying into an ArrayList gives a Serializable list whatever List type steps is.
     * Serialization keeps each step's subclass, which selects its scanner.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(ArrayList(steps))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Workflow> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel) = Workflow(source.readSerializable() as List<WorkflowStep>)

            override fun newArray(size: Int) = arrayOfNulls<Workflow>(size)
        }
    }
}
