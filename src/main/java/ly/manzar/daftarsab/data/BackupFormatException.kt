package ly.manzar.daftarsab.data

/** Signals a backup file in an unexpected format. */
class BackupFormatException(message: String) : Exception(message)
