/*
 * Holds one material entry: an amount, its MaterialCharge and payment status.
 */
package ly.manzar.daftarsab.domain

data class MaterialLine(val amount: Double, val charge: MaterialCharge, val status: PayStatus)
