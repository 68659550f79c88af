/*
 * Joins the raw row lists from every table into one snapshot. Each site gets its own workers,
 * payments, expenses, receipts and material orders, the dated ones newest first, plus a settlement
 * computed from them. Suppliers and personal expenses stay global. Rows are matched to sites in
 * memory by siteId, so each site costs a scan of every list.
 */
package ly.manzar.daftarsab.data

import ly.manzar.daftarsab.domain.ExpenseLine
import ly.manzar.daftarsab.domain.MaterialLine
import ly.manzar.daftarsab.domain.calculate

/** تجميع كائنات الغرف الخام إلى نموذج اللقطة الموحّد. */
fun assemble(
    sites: List<Site>,
    workers: List<Worker>,
    payments: List<WorkerPayment>,
    expenses: List<Expense>,
    receipts: List<Receipt>,
    materials: List<MaterialOrder>,
    suppliers: List<Supplier>,
    personal: List<PersonalExpense>,
): LedgerSnapshot {
    // Sites come newest first; equal createdAt falls back to higher id, so the order stays fixed
    // for identical timestamps.
    val siteBundles = sites
        .sortedWith(compareByDescending<Site> { it.createdAt }.thenByDescending { it.id })
        .map { s ->
            val sPayments = payments.filter { it.siteId == s.id }
            val sExpenses = expenses.filter { it.siteId == s.id }
                .sortedWith(compareByDescending<Expense> { it.date }.thenByDescending { it.id })
            val sReceipts = receipts.filter { it.siteId == s.id }
                .sortedWith(compareByDescending<Receipt> { it.date }.thenByDescending { it.id })
            val sMaterials = materials.filter { it.siteId == s.id }
                .sortedWith(compareByDescending<MaterialOrder> { it.date }.thenByDescending { it.id })
            // Settlement receives every payment of the site, including any whose workerId matches
            // none of its workers, which therefore count in totals yet appear under no worker.
            SiteBundle(
                site = s,
                workers = workers.filter { it.siteId == s.id }
                    .sortedBy { it.name }
                    .map { w ->
                        WorkerBundle(w, sPayments.filter { it.workerId == w.id }
                            .sortedWith(compareByDescending<WorkerPayment> { it.date }.thenByDescending { it.id }))
                    },
                expenses = sExpenses,
                receipts = sReceipts,
                materials = sMaterials,
                settlement = calculate(
                    areaM2 = s.areaM2,
                    pricePerMeter = s.pricePerMeter,
                    workerPayments = sPayments.map { it.amount },
                    expenses = sExpenses.map { ExpenseLine(it.amount, it.who) },
                    materials = sMaterials.map { MaterialLine(it.price, it.charge, it.status) },
                    receipts = sReceipts.map { it.amount },
                ),
            )
        }

    // Suppliers sort by name alone, and sortedBy is stable, so equal names keep their query order.
    return LedgerSnapshot(
        sites = siteBundles,
        suppliers = suppliers.sortedBy { it.name },
        personal = personal.sortedWith(compareByDescending<PersonalExpense> { it.date }.thenByDescending { it.id }),
    )
}

/** جلب حزمة موقع واحد بمعرّفه، أو null إن لم يوجد. */
fun LedgerSnapshot.site(id: Long): SiteBundle? = sites.firstOrNull { it.site.id == id }
