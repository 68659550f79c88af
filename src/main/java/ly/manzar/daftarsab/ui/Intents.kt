/*
 * Hands actions to other apps: dial cleans a phone number and opens the dialer, while shareBackup
 * saves the JSON to a dated cache file and sends it through a share chooser with read access
 * granted.
 */
package ly.manzar.daftarsab.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate

fun dial(
	context: Context,
	phone: String,
) {
	// Keeps only digits and '+', so "(091) 23-45" becomes "0912345".
	val normalized = phone.filter { it.isDigit() || it == '+' }
	// If no digits or '+' remain, nothing is dialled.
	if (normalized.isBlank()) return
	val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$normalized"))
	try {
		context.startActivity(intent)
	} catch (_: ActivityNotFoundException) {
		// Shown when no installed app handles ACTION_DIAL.
		Toast.makeText(context, "لا يمكن فتح تطبيق الاتصال", Toast.LENGTH_LONG).show()
	}
}

fun shareBackup(
	context: Context,
	json: String,
) {
	val directory = File(context.cacheDir, "backups").apply { mkdirs() }
	// One name per day, so a second backup on the same day overwrites the first.
	val file = File(directory, "daftar-sab-${LocalDate.now()}.json")
	file.writeText(json)
	val uri =
		FileProvider.getUriForFile(
			context,
			"${context.packageName}.fileprovider",
			file,
		)
	val intent =
		Intent(Intent.ACTION_SEND).apply {
			type = "*/*"
			putExtra(Intent.EXTRA_STREAM, uri)
			putExtra(Intent.EXTRA_SUBJECT, "نسخة دفتر الصب")
			addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			// The ClipData carries the URI read grant through the chooser to the receiving app.
			clipData = ClipData.newRawUri("نسخة", uri)
		}
	context.startActivity(Intent.createChooser(intent, "مشاركة النسخة").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}
