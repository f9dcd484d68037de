package br.net.telterio.diariosincronizado.paisonline;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.net.telterio.diariosincronizado.paisonline";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 177;
    public static final String VERSION_NAME = "1.5.7";
}
