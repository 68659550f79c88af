/*
 * Tests the site settlement calculation and the labels chosen by the sign of a balance. The fixed
 * site earns 100 m² × 13 = 1300, pays workers 300, and has 20 of expenses on me and 50 on Manzar.
 * Each test varies only the materials and receipts.
 */
package ly.manzar.daftarsab.domain

import ly.manzar.daftarsab.domain.MaterialCharge.DIRECT
import ly.manzar.daftarsab.domain.MaterialCharge.MANZAR
import ly.manzar.daftarsab.domain.MaterialCharge.ME
import ly.manzar.daftarsab.domain.PayStatus.PAID
import ly.manzar.daftarsab.domain.PayStatus.UNPAID
import org.junit.Assert.assertEquals
import org.junit.Test

class SettlementTest {
    private fun site(materials: List<MaterialLine>, receipts: List<Double> = listOf(600.0, 400.0)) = calculate(
        areaM2 = 100.0,
        pricePerMeter = 13.0,
        workerPayments = listOf(100.0, 200.0),
        expenses = listOf(ExpenseLine(20.0, Who.ME), ExpenseLine(50.0, Who.MANZAR)),
        materials = materials,
        receipts = receipts,
    )

    /**
     * 80 of materials on me, already paid, and 200 on Manzar, still unpaid.
     */
    private val example = listOf(MaterialLine(80.0, ME, PAID), MaterialLine(200.0, MANZAR, UNPAID))

    @Test
    fun theWorkedExampleSplitsWhatManzarOwesFromWhatIsLeft() {
        with(site(example)) {
            // reimbursable 250 = 50 + 200 on Manzar. owedByManzar 550 = 1300 + 250 - 1000
            // received. myCosts 400 = 300 + 20 + 80. netLeft 150 = 550 - 400.
            assertEquals(
                listOf(1300.0, 300.0, 20.0, 50.0, 70.0, 80.0, 200.0, 280.0, 1000.0, 250.0, 550.0, 400.0, 150.0),
                listOf(revenue, workersTotal, expensesOnMe, expensesOnManzar, expensesTotal, materialsOnMe,
                    materialsOnManzar, materialsTotal, received, reimbursable, owedByManzar, myCosts, netLeft),
            )
            assertEquals(listOf(0.0, 200.0), listOf(unpaidOnMe, unpaidOnManzar))
        }
        // Receiving more than is owed turns both balances negative.
        with(site(example, receipts = listOf(2000.0))) { assertEquals(listOf(-450.0, -850.0), listOf(owedByManzar, netLeft)) }
    }

    @Test
    fun directOrdersCountOnlyInTheMaterialsTotalAndManzarsUnpaid() {
        val plain = site(example)
        // Adds a 500 direct order and 30 on me, both unpaid. The materials total becomes 80 + 200
        // + 500 + 30 = 810.
        val direct = site(example + MaterialLine(500.0, DIRECT, UNPAID) + MaterialLine(30.0, ME, UNPAID))
        assertEquals(listOf(500.0, 810.0), listOf(direct.materialsDirect, direct.materialsTotal))
        assertEquals(plain.reimbursable, direct.reimbursable, 0.0)
        assertEquals(plain.owedByManzar, direct.owedByManzar, 0.0)
        assertEquals(plain.myCosts + 30.0, direct.myCosts, 0.0)
        // The unpaid direct order counts under Manzar, giving 200 + 500 = 700, while the 30 on me
        // is the only unpaid amount on me.
        assertEquals(listOf(30.0, 700.0), listOf(direct.unpaidOnMe, direct.unpaidOnManzar))
    }

    @Test
    fun subtotalsAreRoundedToTheCent() {
        // Arguments are area, price per meter, worker payments, expenses, materials and receipts.
        // 0.333 × 3 = 0.999 rounds to 1.0, 0.1 + 0.2 becomes 0.3, and netLeft = 1.0 - 0.3 = 0.7.
        val result = calculate(0.333, 3.0, listOf(0.1, 0.2), emptyList(), emptyList(), emptyList())
        assertEquals(listOf(1.0, 0.3, 0.7), listOf(result.revenue, result.workersTotal, result.netLeft))
    }

    @Test
    fun labelsFollowTheSignAndTreatSubCentResidueAsZero() {
        // The values 0.004 and -0.001 below get the zero label, while 0.01 already counts as a
        // balance, so the zero band is narrower than a cent.
        assertEquals(
            listOf("الحساب خالص مع منزر", "ما على منزر", "زيادة استلمتها"),
            listOf(0.004, 5.0, -5.0).map(::siteOwedLabel),
        )
        assertEquals(
            listOf("لا يبقى لك شيء بعد المصروف", "ما يبقى لك بعد مصروفك", "صرفت أكثر مما يبقى لك"),
            listOf(-0.001, 1.0, -1.0).map(::netLabel),
        )
        assertEquals(
            listOf("لا يوجد مبلغ معلّق على منزر", "إجمالي ما على منزر", "إجمالي الزيادة التي استلمتها"),
            listOf(0.0, 0.01, -0.01).map(::totalOwedLabel),
        )
    }
}
