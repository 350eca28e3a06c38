/*
 * Carries the text for a maintenance notice, with messageEn and messageUr variants and a title,
 * all defaulted; only estimatedRecovery may be null, and it starts out absent.
 */
package com.example.data.status

data class MaintenanceInfo(
    val title: String = "Under Maintenance",
    val messageEn: String = "Quellio services are temporarily offline for scheduled system optimization.",
    val messageUr: String = "Quellio سروسز دیکھ بھال کے لیے عارضی طور پر بند ہیں۔ براہ کرم کچھ دیر بعد دوبارہ کوشش کریں۔",
    val estimatedRecovery: String? = null
)
