package unnamed;

/**
 * Receives the versions read from a stethoscope: firmware (2A28), hardware (2A27) and the flavor
 * tag passed in with the request.
 */
public interface VersionCallback {
    void onVersionRead(VersionValue versionValue);

    void onError(Throwable error);

    class VersionValue {
        public final String firmware;
        public final String hardware;
        public final String flavor;

        public VersionValue(String firmware, String hardware, String flavor) {
            this.firmware = firmware;
            this.hardware = hardware;
            this.flavor = flavor;
        }
    }
}
