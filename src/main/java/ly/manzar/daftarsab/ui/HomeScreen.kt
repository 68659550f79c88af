/*
 * Renders the home screen from a LedgerSnapshot: a headline total owed, four action buttons and a
 * card for each site. HomeScreen keeps no state of its own and hands every tap back up through its
 * callback parameters. A site card reports its site id through onOpen. SiteCard reads one
 * SiteBundle, showing the site's fields and the settlement balance, and offers a call button when
 * a phone number is present.
 */
package ly.manzar.daftarsab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ly.manzar.daftarsab.data.LedgerSnapshot
import ly.manzar.daftarsab.data.SiteBundle
import ly.manzar.daftarsab.domain.formatMoney
import ly.manzar.daftarsab.domain.formatQuantity
import ly.manzar.daftarsab.domain.roundMoney
import ly.manzar.daftarsab.domain.siteOwedLabel
import ly.manzar.daftarsab.domain.totalOwedLabel

/**
 * HOME — one screen: the total owed across all sites, the main actions and
 * the list of sites.
 */
@Composable
fun HomeScreen(
    snapshot: LedgerSnapshot,
    onNew: () -> Unit,
    onOpen: (Long) -> Unit,
    onSuppliers: () -> Unit,
    onPersonal: () -> Unit,
    onBackup: () -> Unit,
) {
    Page(
        title = "دفتر الصب",
        onBack = null,
        subtitle = "خرسانة مطبوعة — العميل سالم",
    ) {
        // ── The headline: the total owed across all sites ──
        MoneyHero(
            caption = "كل المواقع",
            amount = snapshot.totalOwedByManzar,
            label = totalOwedLabel(snapshot.totalOwedByManzar),
        )
        Spacer(Modifier.height(12.dp))

        // The four big actions, two wide buttons per row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons in each row use weight(1f), so they split the width left after the 8.dp
            // gap equally; a 360dp row gives each button 176dp.
            BigButton(
                text = "موقع جديد",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                onClick = onNew,
            )
            BigOutlineButton(
                text = "الموردين",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                onClick = onSuppliers,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BigOutlineButton(
                text = "مصاريفي",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                onClick = onPersonal,
            )
            BigOutlineButton(
                text = "نسخة احتياطية",
                modifier = Modifier.weight(1f),
                fontSize = 18.sp,
                onClick = onBackup,
            )
        }

        Spacer(Modifier.height(18.dp))
        Text("المواقع", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = ink)
        Spacer(Modifier.height(8.dp))

        // With no sites, one guidance card takes the place of the list, so the section never
        // renders empty.
        if (snapshot.sites.isEmpty()) {
            InfoCard(
                "لا توجد مواقع بعد.\n" +
                    "أضف أول موقع، ثم سجّل العمال والمصاريف ودفعات سالم.\n" +
                    "البيانات تبقى على هاتفك فقط.",
            )
        } else {
            // Cards follow the order of snapshot.sites. Each click lambda captures its own bundle,
            // so a tap opens that card's site id. A 10.dp spacer follows every card, the last one
            // included.
            snapshot.sites.forEach { bundle ->
                SiteCard(bundle) { onOpen(bundle.site.id) }
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

@Composable
private fun SiteCard(bundle: SiteBundle, onClick: () -> Unit) {
    val site = bundle.site
    // The context is read here during composition, because the call button's onClick runs later,
    // outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // The balance is used twice below: signed, to choose the label text, and then as a magnitude
    // for the large amount.
    val owed = bundle.settlement.owedByManzar

    RecordCard(onClick = onClick) {
        Text(site.name, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = ink)
        // The engineer line is left out when the name is empty or whitespace only; the shape notes
        // below follow the same rule.
        if (site.engineerName.isNotBlank()) {
            Text("المهندس: ${site.engineerName}", fontSize = 18.sp, color = muted)
        }
        Text(
            "${formatQuantity(site.areaM2)} م²  ·  " +
                "${formatQuantity(site.pricePerMeter)} دينار للمتر",
            fontSize = 18.sp,
            color = ink,
        )
        if (site.shapeNotes.isNotBlank()) {
            // At most two lines, end-ellipsized.
            Text(
                site.shapeNotes,
                fontSize = 16.sp,
                color = muted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The site's own balance.
        Text(
            siteOwedLabel(owed),
            fontSize = 16.sp,
            color = muted,
            modifier = Modifier.padding(top = 6.dp),
        )
        // The amount is rounded first and its sign removed afterwards, so a balance that rounds to
        // -150 shows as 150. Whether the money is owed or due is then told only by the
        // siteOwedLabel text above.
        Text(
            formatMoney(kotlin.math.abs(roundMoney(owed))),
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            color = ink,
        )

        // One-tap call, without opening the site.
        if (site.engineerPhone.isNotBlank()) {
            // The call button shows only for a non-blank phone. The phone string is passed to dial
            // exactly as it is stored.
            BigOutlineButton(
                text = "اتصال",
                fontSize = 18.sp,
                onClick = { dial(context, site.engineerPhone) },
            )
        }
    }
}
