/*
 * Holds the class-name string used as the lazy key for BindsModule's CacheViewModel entry.
 */
package com.mivomex.kikoplay.ui.cache;

public final class CacheViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CacheViewModel keepFieldType;

  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.cache.CacheViewModel";
}
