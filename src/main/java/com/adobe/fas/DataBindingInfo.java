/*
 * Holds nothing but a public no-argument constructor.
 */
package com.adobe.fas;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
