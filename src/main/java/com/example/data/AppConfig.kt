/*
 * Bundles the app configuration into one immutable value, with a nested config for each feature
 * area.
 */
package com.example.data

/**
 * Every parameter has a default, so AppConfig() gives a complete fallback and copy() can replace
 * one section.
 */
data class AppConfig(
    val configVersion: Long = 1,
    val updatedAt: Long = 0L,
    val streaming: StreamingConfig = StreamingConfig(),
    val downloads: DownloadsConfig = DownloadsConfig(),
    val referrals: ReferralsConfig = ReferralsConfig(),
    val membership: MembershipDisplayConfig = MembershipDisplayConfig(),
    val maintenance: MaintenanceConfig = MaintenanceConfig(),
    val versionPolicy: VersionPolicyConfig = VersionPolicyConfig(),
    val banners: BannersConfig = BannersConfig(),
    val marketingPosters: List<MarketingPoster> = emptyList(),
    val popup: PopupOfferConfig = PopupOfferConfig(),
    val invitePopup: InvitePopupConfig = InvitePopupConfig()
)
