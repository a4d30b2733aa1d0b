/*
 * Declares the single method a component implements to populate a MainActivity instance.
 */
package com.mivomex.kikoplay;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
