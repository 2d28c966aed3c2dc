/*
 * Supplies a reified-type helper that lazily fetches or creates an activity's view model from its
 * view model store.
 */
@file:JvmName("ViewModelExtKt")

package com.adobe.fas.extensions

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelLazy

/**
 * When factoryProducer is null, the activity's default view model provider factory is used; the
 * store is read on first access.
 */
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
): Lazy<VM> = ViewModelLazy(VM::class, { viewModelStore }, factoryProducer ?: { defaultViewModelProviderFactory })
