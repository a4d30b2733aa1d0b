package com.mivomex.kikoplay;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060002;
    public static int purple_200 = 0x7f060010;
    public static int purple_500 = 0x7f060011;
    public static int purple_700 = 0x7f060012;
    public static int teal_200 = 0x7f060014;
    public static int teal_700 = 0x7f060015;
    public static int white = 0x7f060018;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f080059;
    public static int ic_launcher_foreground = 0x7f08005a;
    public static int kikoplay = 0x7f08005b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f100003;
  }

  public static final class style {
    private style() {}

    public static int Theme_KikoPlay = 0x7f11002e;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;
    public static int data_extraction_rules = 0x7f130001;
    public static int network_security_config = 0x7f130002;
  }
}
