/*
 * Declares one method that a component implements to populate an existing KikoPlayApplication
 * instance.
 */
package com.mivomex.kikoplay;

public interface KikoPlayApplication_GeneratedInjector {
  void injectKikoPlayApplication(KikoPlayApplication kikoPlayApplication);
}
