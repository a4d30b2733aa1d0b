/*
 * Holds the class name used as the lazy key for the ViewModel-map binding.
 */
package com.mivomex.kikoplay.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
