/*
 * Holds the promotional banner settings as an immutable value in which every field has a default,
 * so a config built with no arguments already describes one invite promo and four section banners.
 * Each banner pairs an action type string with a target, such as a URL or a filter key, which
 * other code must read and act on.
 */
package com.example.data

/**
 * As a data class it gets copy() for changing single fields. The movies and TV banners start with
 * identical defaults, but changing one leaves the other as it is.
 */
data class BannersConfig(
    val promoText: String = "Invite New Friends, Get Free Premium",
    val promoSubtext: String = "Invite 1 New User, Get 1 Day Premium",
    val supportEmail: String = "support@mediaportal.example",
    val inviteBannerUrl: String = "",
    val bannerEnabled: Boolean = true,
    val actionType: String = "OPEN_INVITE",
    val actionTarget: String = "invite",
    val buttonText: String = "Go >",
    val moviesBanner: PromoBannerItem = PromoBannerItem(
        title = "Watch on TV & Web",
        subtitle = "Bigger screen, one premium account.\nOfficial website : https://mediaportal.example",
        actionType = "EXTERNAL_URL",
        actionTarget = "https://mediaportal.example",
        buttonText = "Download TV"
    ),
    val tvBanner: PromoBannerItem = PromoBannerItem(
        title = "Watch on TV & Web",
        subtitle = "Bigger screen, one premium account.\nOfficial website : https://mediaportal.example",
        actionType = "EXTERNAL_URL",
        actionTarget = "https://mediaportal.example",
        buttonText = "Download TV"
    ),
    val animeBanner: PromoBannerItem = PromoBannerItem(
        title = "Exclusive Anime Simulcasts",
        subtitle = "Stream newest Japanese episodes with Hindi & English dubs",
        actionType = "OPEN_FILTER",
        actionTarget = "anime",
        buttonText = "Watch"
    ),
    val upgradeBanner: PromoBannerItem = PromoBannerItem(
        title = "MediaPortal Pro VIP Pass",
        subtitle = "Unlock 4K Ultra HD & Unlimited Offline Downloads",
        actionType = "OPEN_PRO",
        actionTarget = "pro",
        buttonText = "Upgrade"
    )
)
