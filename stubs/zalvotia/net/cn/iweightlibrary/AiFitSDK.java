/*
 * Stand-in for the vendor scale SDK's entry point (the SDK can't be had): init only marks the SDK
 * as ready. Its init takes no key, so there is no key check to keep here.
 */
package zalvotia.net.cn.iweightlibrary;

import android.app.Activity;

public class AiFitSDK {

    private static final AiFitSDK INSTANCE = new AiFitSDK();

    private boolean initOk;

    private AiFitSDK() {
    }

    public static AiFitSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        initOk = activity != null;
    }

    public boolean isInitOk() {
        return initOk;
    }
}
