package com.example

import android.app.Application
import com.example.data.AppForegroundTracker
import com.example.data.AudioSelectionRepository
import com.example.data.CloudSyncManager
import com.example.data.RustBoxCatalogCache
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxRepository
import com.example.data.RustBoxSearchEngine
import com.example.data.status.RemoteStatusManager
import com.example.data.vault.LocalVaultStore

/**
 * Sets up the process-wide managers once, before any activity: the foreground tracker first, since
 * the status, config and entitlement managers listen to it.
 */
class RustBoxApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppForegroundTracker.init(this)
        LocalVaultStore.init(this)
        RustBoxCatalogCache.init(this)
        RustBoxRepository.init(this)
        AudioSelectionRepository.init(this)
        RustBoxSearchEngine.init(this)
        RemoteStatusManager.init(this)
        CloudSyncManager.init(this)
        RustBoxEntitlementManager.init(this)
    }
}
