package a.mjtest;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
