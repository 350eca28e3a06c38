/*
 * A suspending callable that forwards to the view model's loadNextPage, so it must be invoked from
 * a coroutine.
 */
package com.example.ui.ranking

class LoadNextPageAction(val viewModel: RankingViewModel) {
    suspend operator fun invoke() {
        viewModel.loadNextPage()
    }
}
