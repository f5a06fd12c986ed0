/*
 * Binding-resource ids for this package; _all (0) means every property.
 */
package com.cynetor.vnticket;

public class BR {
  public static final int _all = 0;
}
