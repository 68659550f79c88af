package ly.manzar.daftarsab.data

import ly.manzar.daftarsab.domain.roundMoney

/** Sites, suppliers and personal expenses taken together. */
data class LedgerSnapshot(
    val sites: List<SiteBundle>,
    val suppliers: List<Supplier>,
    val personal: List<PersonalExpense>,
) {
    /** Sum of the amounts owed across every site, rounded. */
    val totalOwedByManzar: Double
        get() = roundMoney(sites.sumOf { it.settlement.owedByManzar })

    companion object {
        // With no sites, sumOf gives 0.0, so the total is roundMoney of zero.
        val Empty = LedgerSnapshot(emptyList(), emptyList(), emptyList())
    }
}
