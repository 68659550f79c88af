/*
 * Builds the Room database at process start and exposes it through one repository for the rest of
 * the app.
 */
package ly.manzar.daftarsab

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ly.manzar.daftarsab.data.AppDatabase
import ly.manzar.daftarsab.data.LedgerRepository

class DaftarApp : Application() {

    lateinit var repository: LedgerRepository
        private set

    override fun onCreate() {
        super.onCreate()
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "daftar-sab.db")
            .addCallback(object : RoomDatabase.Callback() {
                override fun onOpen(db: SupportSQLiteDatabase) {
                    // SQLite leaves foreign-key checks off per connection, so they are enabled on
                    // every open.
                    db.setForeignKeyConstraintsEnabled(true)
                }
            })
            .build()
        repository = LedgerRepository(database)
    }
}
