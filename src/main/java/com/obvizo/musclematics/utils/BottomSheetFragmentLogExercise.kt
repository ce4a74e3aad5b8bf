package com.obvizo.musclematics.utils

/**
 * Argument keys; writer and reader must share these constants, so changing a value breaks lookups.
 */
const val ARG_START_TIME = "arg_start_time"
const val ARG_END_TIME = "arg_end_time"
const val ARG_NOTES = "arg_notes"
const val ARG_SELECTED_POSITION = "arg_selected_position"
const val ARG_WEIGHT = "arg_weight"
const val ARG_WEIGHT_UNIT = "arg_weight_unit"
const val ARG_CONFIG_VALUE = "arg_config_value"
const val ARG_CONFIG_TYPE = "arg_config_type"
