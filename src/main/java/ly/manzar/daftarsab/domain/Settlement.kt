package ly.manzar.daftarsab.domain

/** Default sell rate per square meter. */
const val DEFAULT_PRICE_PER_METER = 13.0

/**
 * The Arabic explanation of the settlement formula.
 */
val FORMULA_TEXT = """
قيمة العمل = المساحة × سعر المتر.

ما على منزر = قيمة العمل + المصاريف والمواد التي على حسابه − الدفعات التي استلمتها.

ما يبقى لك = ما على منزر − أجور العمال − مصاريفك − المواد التي من جيبك.

إذا دفع منزر للمورد مباشرة، يُحسب الطلب في مجموع المواد فقط، ولا يُضاف إلى ما على منزر.

إذا كان الرقم موجباً فالحساب لصالحك.
إذا كان سالباً فقد استلمت أو صرفت أكثر من حقك.
""".trimIndent()

/**
 * Calculate the full settlement for one order. Pure arithmetic + allocation rules.
 *
 * [workerPayments] — individual amounts each worker was paid.
 * [expenses]       — all expenses (you + Manzar) for the order.
 * [materials]      — all material lines for the order.
 * [receipts]       — Manzar's payments to you.
 */
fun calculate(
    areaM2: Double,
    pricePerMeter: Double,
    workerPayments: List<Double>,
    expenses: List<ExpenseLine>,
    materials: List<MaterialLine>,
    receipts: List<Double>,
): SettlementResult {
    // Each subtotal is rounded before being combined, so every total is the sum of its rounded
    // parts.
    val revenue = roundMoney(areaM2 * pricePerMeter)

    val workersTotal = roundMoney(workerPayments.sum())

    val expensesOnMe = roundMoney(expenses.filter { it.who == Who.ME }.sumOf { it.amount })
    val expensesOnManzar = roundMoney(expenses.filter { it.who == Who.MANZAR }.sumOf { it.amount })
    val expensesTotal = roundMoney(expensesOnMe + expensesOnManzar)

    val materialsOnMe = roundMoney(materials.filter { it.charge == MaterialCharge.ME }.sumOf { it.amount })
    val materialsOnManzar = roundMoney(materials.filter { it.charge == MaterialCharge.MANZAR }.sumOf { it.amount })
    // Direct supplier orders count only in materialsTotal and stay out of reimbursable and
    // myCosts.
    val materialsDirect = roundMoney(materials.filter { it.charge == MaterialCharge.DIRECT }.sumOf { it.amount })
    val materialsTotal = roundMoney(materialsOnMe + materialsOnManzar + materialsDirect)

    val unpaidOnMe = roundMoney(
        materials.filter { it.charge == MaterialCharge.ME && it.status == PayStatus.UNPAID }.sumOf { it.amount },
    )
    // Anything not charged to ME, including DIRECT orders, counts as unpaid on Manzar's side.
    val unpaidOnManzar = roundMoney(
        materials.filter { it.charge != MaterialCharge.ME && it.status == PayStatus.UNPAID }.sumOf { it.amount },
    )

    val received = roundMoney(receipts.sum())

    // Manzar reimburses the expenses and materials charged to him; direct supplier orders are not added.
    val reimbursable = roundMoney(expensesOnManzar + materialsOnManzar)
    // Example: area 100 at 13 gives revenue 1300. Manzar's expenses of 50 and materials of 200,
    // with 1000 received, give 550.
    val owedByManzar = roundMoney(reimbursable + revenue - received)

    val myCosts = roundMoney(workersTotal + expensesOnMe + materialsOnMe)
    // Continuing: workers 300, my expenses 20 and my materials 80 give myCosts 400, so netLeft is
    // 150. Negative means more was received or spent than earned.
    val netLeft = roundMoney(owedByManzar - myCosts)

    return SettlementResult(
        areaM2 = areaM2,
        pricePerMeter = pricePerMeter,
        revenue = revenue,
        workersTotal = workersTotal,
        expensesOnMe = expensesOnMe,
        expensesOnManzar = expensesOnManzar,
        expensesTotal = expensesTotal,
        materialsOnMe = materialsOnMe,
        materialsOnManzar = materialsOnManzar,
        materialsDirect = materialsDirect,
        materialsTotal = materialsTotal,
        unpaidOnMe = unpaidOnMe,
        unpaidOnManzar = unpaidOnManzar,
        received = received,
        reimbursable = reimbursable,
        owedByManzar = owedByManzar,
        myCosts = myCosts,
        netLeft = netLeft,
    )
}

/** Arabic label for the amount Manzar owes on one order. */
fun siteOwedLabel(owed: Double): String = when {
    // Zero is tested before sign, so an amount isZeroMoney accepts never gets the positive or
    // negative label.
    isZeroMoney(owed) -> "الحساب خالص مع منزر"
    owed > 0 -> "ما على منزر"
    else -> "زيادة استلمتها"
}

fun netLabel(net: Double): String = when {
    isZeroMoney(net) -> "لا يبقى لك شيء بعد المصروف"
    net > 0 -> "ما يبقى لك بعد مصروفك"
    else -> "صرفت أكثر مما يبقى لك"
}

/** Headline for the total amount Manzar owes you. */
fun totalOwedLabel(total: Double): String = when {
    isZeroMoney(total) -> "لا يوجد مبلغ معلّق على منزر"
    total > 0 -> "إجمالي ما على منزر"
    else -> "إجمالي الزيادة التي استلمتها"
}
