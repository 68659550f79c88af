/*
 * Outcome of loading a ledger snapshot: only Ready holds data, and Error holds a detail text.
 */
package ly.manzar.daftarsab.ui

import ly.manzar.daftarsab.data.LedgerSnapshot

sealed interface Load {
	data object Loading : Load

	data class Ready(
		val snapshot: LedgerSnapshot,
	) : Load

	data object Empty : Load

	data class Error(
		val detail: String,
	) : Load
}
