package ct.apps.mycontactslite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
