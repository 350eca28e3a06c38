/*
 * Stand-in for androidx.media3.database.StandaloneDatabaseProvider: the cache index's database,
 * which the cache stand-in keeps in memory instead.
 */
package androidx.media3.database

import android.content.Context

class StandaloneDatabaseProvider(val context: Context)
