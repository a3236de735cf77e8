package cm.hetao.anlubao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
