/*
 * Holds the class-name string used as the lazy key for KeyModule's ConnectionViewModel entry.
 */
package com.mivomex.kikoplay.ui.connection;

public final class ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConnectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.connection.ConnectionViewModel";
}
