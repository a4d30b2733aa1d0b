/*
 * Names the map key of BindsModule.binds by the player view model's fully qualified class name.
 */
package com.mivomex.kikoplay.ui.player;

public final class VideoPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.player.VideoPlayerViewModel";

  static com.mivomex.kikoplay.ui.player.VideoPlayerViewModel keepFieldType;
}
