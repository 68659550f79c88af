/*
 * Room schema: eight entity tables, one DAO accessor each, with Converters handling field types
 * Room cannot store directly.
 */
package ly.manzar.daftarsab.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Any entity change needs a higher version; DaftarApp registers no migrations, so opening an older
 * schema fails.
 */
@Database(
    entities = [
        Site::class, Worker::class, WorkerPayment::class, Expense::class,
        Receipt::class, MaterialOrder::class, Supplier::class, PersonalExpense::class,
    ],
    version = 3,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sites(): SiteDao
    abstract fun workers(): WorkerDao
    abstract fun payments(): PaymentDao
    abstract fun expenses(): ExpenseDao
    abstract fun receipts(): ReceiptDao
    abstract fun materials(): MaterialDao
    abstract fun suppliers(): SupplierDao
    abstract fun personal(): PersonalDao
}
