/* Stand-in for the UVC camera library (com.serenegiant, not served by Maven Central): a USB device
 * filter read from an XML resource of <usb-device> elements with optional vendor-id, product-id,
 * class, subclass and protocol attributes (decimal or 0x hex). A missing attribute matches all. */
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {
    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final int deviceSubclass;
    private final int deviceProtocol;

    private DeviceFilter(XmlResourceParser parser) {
        vendorId = attribute(parser, "vendor-id");
        productId = attribute(parser, "product-id");
        deviceClass = attribute(parser, "class");
        deviceSubclass = attribute(parser, "subclass");
        deviceProtocol = attribute(parser, "protocol");
    }

    /** The filters of the XML resource, in its order; empty when it can't be read. */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser));
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.e("DeviceFilter", "unreadable device filter", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    private static int attribute(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? -1 : Integer.decode(value);
    }

    /** Whether the device, or one of its interfaces, has the filter's ids and class. */
    boolean matches(UsbDevice device) {
        if ((vendorId != -1 && device.getVendorId() != vendorId)
                || (productId != -1 && device.getProductId() != productId)) {
            return false;
        }
        if (matchesClass(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (matchesClass(usbInterface.getInterfaceClass(), usbInterface.getInterfaceSubclass(),
                    usbInterface.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesClass(int usbClass, int subclass, int protocol) {
        return (deviceClass == -1 || deviceClass == usbClass)
                && (deviceSubclass == -1 || deviceSubclass == subclass)
                && (deviceProtocol == -1 || deviceProtocol == protocol);
    }
}
