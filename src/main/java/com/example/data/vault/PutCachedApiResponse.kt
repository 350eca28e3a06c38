package com.example.data.vault

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * Caches a response payload under a hashed key together with its expiry time.
 * The entry is written to a temporary file first and then renamed into place.
 */
suspend fun putCachedApiResponse(
    context: Context,
    key: String,
    ttlMs: Long,
    payload: String,
) {
    LocalVaultStore.cacheMutex.withLock {
        try {
            val dir = LocalVaultStore.getNetCacheDir(context)
            if (!dir.exists()) dir.mkdirs()
            val keyHash = LocalVaultStore.hashKey(key)
            val targetFile = File(dir, "$keyHash.cache")
            val tempFile = File(dir, "$keyHash.tmp")
            
            val json = JSONObject().apply {
                // The raw key is kept because the hash alone cannot recover it.
                put("key", key)
                // Expiry is absolute wall-clock time, e.g. now 1,000,000 plus ttlMs 60,000 stores
                // expiresAt 1,060,000.
                put("expiresAt", System.currentTimeMillis() + ttlMs)
                put("payload", payload)
            }
            
            FileOutputStream(tempFile).use {
                it.write(json.toString().toByteArray(Charsets.UTF_8))
                it.flush()
                try {
                    it.fd.sync()
                } catch (e: Throwable) {
                    // Syncing to disk is best effort.
                }
            }
            // Renaming only after the full write keeps readers from seeing a half-written entry.
            tempFile.renameTo(targetFile)
            // Pruning runs inside cacheMutex, after each insert.
            LocalVaultStore.pruneNetCache(dir)
        } catch (e: Exception) {
            Log.w("LocalVaultStore", "putCachedApiResponse error: ${e.message}")
        }
    }
}
