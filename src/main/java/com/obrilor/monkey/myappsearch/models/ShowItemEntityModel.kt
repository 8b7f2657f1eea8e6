/*
 * Immutable row of the detail list: a heading and its text.
 */
package com.obrilor.monkey.myappsearch.models

data class ShowItemEntityModel(val title: String, val contentDetailInfo: String)
