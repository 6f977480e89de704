/*
 * Handles the hardware version string. It parses and stores the string on lib and rejects versions
 * below MIN_HARDWARE_VERSION. It then subscribes a FirmwareVersionObserver to the first response
 * on the io scheduler. The observer passes itself on, so the next step reads lib, callback and
 * flavor from it, and the raw hardware string rides along for the final report.
 */
package com.torlarel.lib;

import unnamed.EmptyObserver;
import unnamed.Logger;
import unnamed.VersionCallback;

/**
 * First step of checkHardwareVersion. It parses and stores the hardware version, compares it with
 * MIN_HARDWARE_VERSION, then subscribes a FirmwareVersionObserver. flavor holds the flavor passed to
 * checkHardwareVersion.
 */
public class HardwareVersionObserver extends EmptyObserver<String> {
    public final StethoLib lib;
    public final VersionCallback callback;
    public final String flavor;

    public HardwareVersionObserver(StethoLib lib, VersionCallback callback, String flavor) {
        this.lib = lib;
        this.callback = callback;
        this.flavor = flavor;
    }

    @Override
    public void onNext(final String hardwareVersion) {
        try {
            // The value is stored before the minimum check, so lib keeps it even when the device
            // is then rejected.
            StethoLib.setHardwareVersion(lib, new VersionInfo(hardwareVersion));
        }
        catch (Exception e) {
            Logger.writer.error(StethoLib.getTag(), "Could not parse hardware version code");
            if(callback != null) {
                callback.onError(new Exception("Could not parse hardware version code"));
            }
            return;
        }
        // A negative compareTo result rejects the device with UnsupportedVersionException,
        // carrying the raw string and the minimum's text.
        if(StethoLib.getHardwareVersion(lib).compareTo(StethoLib.MIN_HARDWARE_VERSION) < 0) {
            Logger.writer.error(StethoLib.getTag(), "Hardware not supported");
            if(callback != null) {
                callback.onError(new StethoLib.UnsupportedVersionException(hardwareVersion, StethoLib.MIN_HARDWARE_VERSION.toString()));
                return;
            }
        }
        // The firmware read starts only after the hardware version is stored and checked. Both
        // steps observe on io, so callbacks run off the main thread.
        StethoLib.getGatt(lib).observeFirstResponse()
                .subscribeOn(StethoLib.getSchedulers(lib).ioScheduler())
                .observeOn(StethoLib.getSchedulers(lib).ioScheduler())
                .subscribe(new FirmwareVersionObserver(HardwareVersionObserver.this, hardwareVersion));
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (callback != null) {
            callback.onError(e);
        }
    }
}
