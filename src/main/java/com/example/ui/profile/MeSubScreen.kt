/*
 * Sealed set of singleton destinations for the profile area, so a when over them can be
 * exhaustive; data object gives each one value equality and a readable name.
 */
package com.example.ui.profile

sealed class MeSubScreen {
    data object Main : MeSubScreen()
    data object Notifications : MeSubScreen()
    data object Messages : MeSubScreen()
    data object WatchHistory : MeSubScreen()
    data object MyList : MeSubScreen()
    data object PrivacyPolicy : MeSubScreen()
    data object UserAgreement : MeSubScreen()
    data object Settings : MeSubScreen()
    data object Community : MeSubScreen()
    data object Feedback : MeSubScreen()
    data object PrivacySettings : MeSubScreen()
    data object WatchOptions : MeSubScreen()
    data object TvDownload : MeSubScreen()
    data object AboutUs : MeSubScreen()
}
