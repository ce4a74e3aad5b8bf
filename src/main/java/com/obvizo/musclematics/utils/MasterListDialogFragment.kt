package com.obvizo.musclematics.utils

/**
 * Bundle keys that the callers and the reading fragment must share.
 */
const val ARG_COLUMN_COUNT = "column_count"
const val ARG_SELECTED_FILTERS = "arg_selected_filters"
const val ARG_FILTER_TYPE = "filter_type"
const val ARG_SELECTION_TYPE = "selection_type"
