/*
 * Stand-in for androidx.lifecycle.AndroidViewModel (an Android-only part of lifecycle-viewmodel):
 * a ViewModel that holds the Application.
 */
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(private val application: Application) : ViewModel()
