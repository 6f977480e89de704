package zalvotia.net.cn.sdk.iweightlibrary;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f120044;

        private string() {
        }
    }

    private R() {
    }
}
