/*
 * Duplicate-name policy values whose lowercase names make name yield the literal strings error and
 * auto_rename.
 */
package com.adobe.fas.network.service

enum class OnDup {
  error,
  auto_rename
}
