/*
 * Click handler that stores the picked country, closes the country bottom sheet and resets the
 * search query to empty in one call.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState

internal class PickCountryAction(
    private val country: CountryItem,
    private val selectedCountry: MutableState<CountryItem>,
    private val showCountryBottomSheet: MutableState<Boolean>,
    private val countrySearchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCountry.value = country
        showCountryBottomSheet.value = false
        countrySearchQuery.value = ""
    }
}
