/*
 * Holds the class-name string used as the lazy key for KeyModule's HomeViewModel entry.
 */
package com.mivomex.kikoplay.ui.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.home.HomeViewModel";
}
