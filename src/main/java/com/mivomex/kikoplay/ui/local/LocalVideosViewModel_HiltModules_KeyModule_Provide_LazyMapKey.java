/*
 * Names the map key of KeyModule.provide by the view model's fully qualified class name.
 */
package com.mivomex.kikoplay.ui.local;

public final class LocalVideosViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.local.LocalVideosViewModel";

  static com.mivomex.kikoplay.ui.local.LocalVideosViewModel keepFieldType;
}
