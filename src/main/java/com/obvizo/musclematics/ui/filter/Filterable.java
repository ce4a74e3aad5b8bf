/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.obvizo.musclematics.ui.filter;

public interface Filterable {
}
