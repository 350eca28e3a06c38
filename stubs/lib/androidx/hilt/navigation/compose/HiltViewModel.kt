/*
 * Stand-in for androidx.hilt.navigation.compose.hiltViewModel. The app has no Hilt modules, so the
 * view model comes from the owner's default factory, as viewModel() does.
 */
package androidx.hilt.navigation.compose

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
inline fun <reified VM : ViewModel> hiltViewModel(): VM = viewModel()
