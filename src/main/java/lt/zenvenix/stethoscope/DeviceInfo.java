/*
 * Holds identity fields cut from a device-information payload. The owner builds it with the raw
 * bytes, then calls parse, which turns the bytes into text and slices fixed-width segments into
 * fields. A text of exactly 28 characters uses a three-segment layout; any other length uses an
 * eight-segment layout. Fields that no segment reaches stay null, and the getters return them as
 * they are.
 */
package lt.zenvenix.stethoscope;

public class DeviceInfo {

    /**
     * Widths, in order, for year, month, deviceId, deviceKey, factory, reserved, deviceType and
     * aKey; they total 54 characters.
     */
    private static final int[] SEGMENT_SIZES        = new int[]{4, 2, 8, 8, 8, 8, 8, 8};
    /**
     * Widths for sn, deviceId and aKey; they total 28, the exact length that selects this layout.
     */
    private static final int[] SHORT_SEGMENT_SIZES  = new int[]{12, 8, 8};

    private final byte[] rawData;
    private String sn;
    private String year;
    private String month;
    private String factory;
    private String deviceType;
    private String deviceId;
    private String deviceKey;
    private String aKey;
    private String reserved;

    /**
     * Package-private, so only code in this package creates instances; all fields stay null until
     * parse runs.
     */
    DeviceInfo(byte[] rawData) {
        this.rawData = rawData;
    }

    void parse() {
        // Decodes with the platform default charset, so with multi-byte characters the length
        // checked below can differ from the byte count.
        String text = new String(rawData);
        int length = text.length();
        int count = 0;
        int startIndex = 0;
        int endIndex = 0;
        // Only a length of exactly 28 takes the short layout; shorter and longer texts both go to
        // the long layout.
        if (28 == length) {
            for (int size : SHORT_SEGMENT_SIZES) {
                endIndex += size;
                // In the short layout the widths add up to the text length, so this check never
                // stops the loop here.
                if (endIndex > length) {
                    break;
                }
                String segment = text.substring(startIndex, endIndex);
                switch (count) {
                    case 0:
                        sn = segment;
                        break;
                    case 1:
                        deviceId = segment;
                        break;
                    case 2:
                        aKey = segment;
                        break;
                }
                // startIndex trails endIndex by one width, so each substring is exactly the
                // segment just added.
                startIndex += size;
                count++;
            }
        } else {
            for (int size : SEGMENT_SIZES) {
                endIndex += size;
                // Stops at the first segment that would run past the text, leaving it and every
                // later field null; e.g. 20 characters fill year (0-4), month (4-6) and deviceId
                // (6-14), then deviceKey would end at 22 and the loop stops.
                if (endIndex > length) {
                    break;
                }
                String segment = text.substring(startIndex, endIndex);
                switch (count) {
                    case 0:
                        year = segment;
                        break;
                    case 1:
                        month = segment;
                        break;
                    case 2:
                        deviceId = segment;
                        break;
                    case 3:
                        deviceKey = segment;
                        break;
                    case 4:
                        factory = segment;
                        break;
                    case 5:
                        reserved = segment;
                        break;
                    case 6:
                        deviceType = segment;
                        break;
                    case 7:
                        aKey = segment;
                        break;
                }
                startIndex += size;
                count++;
            }
        }
    }

    public String getAKey() {
        return aKey;
    }

    public String getDeviceId() {
        return deviceId;
    }
    @Deprecated
    public String getDeviceKey() {
        return deviceKey;
    }
    @Deprecated
    public String getDeviceType() {
        return deviceType;
    }
    @Deprecated
    public String getFactory() {
        return factory;
    }
    @Deprecated
    public String getMonth() {
        return month;
    }
    @Deprecated
    public String getReserved() {
        return reserved;
    }

    public String getSn() {
        return sn;
    }

    @Deprecated
    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Lists every field; unset ones appear as the text null.
        return "DeviceInfo{" +
                "sn='" + sn + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", factory='" + factory + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", aKey='" + aKey + '\'' +
                ", reserved='" + reserved + '\'' +
                '}';
    }
}
