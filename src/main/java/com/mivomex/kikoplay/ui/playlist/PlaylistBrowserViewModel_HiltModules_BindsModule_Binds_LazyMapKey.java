/*
 * Names the map key of BindsModule.binds by the playlist browser view model's fully qualified
 * class name.
 */
package com.mivomex.kikoplay.ui.playlist;

public final class PlaylistBrowserViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.playlist.PlaylistBrowserViewModel";

  static com.mivomex.kikoplay.ui.playlist.PlaylistBrowserViewModel keepFieldType;
}
