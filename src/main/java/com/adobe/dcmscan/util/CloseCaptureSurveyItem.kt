/*
 * Pairs a survey option's text with a flag that records whether it is selected.
 */
package com.adobe.dcmscan.util

data class CloseCaptureSurveyItem(var selected: Boolean, val text: String)
