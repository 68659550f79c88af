/*
 * Selects the worker screen to show: the list, a name form, or a payment form, with each form
 * taking a nullable worker or payment.
 */
package ly.manzar.daftarsab.ui

import ly.manzar.daftarsab.data.Worker
import ly.manzar.daftarsab.data.WorkerPayment

internal sealed interface WorkerMode {
	data object List : WorkerMode

	data class Name(
		val worker: Worker?,
	) : WorkerMode

	data class Payment(
		val payment: WorkerPayment?,
		val presetWorkerId: Long?,
	) : WorkerMode
}
