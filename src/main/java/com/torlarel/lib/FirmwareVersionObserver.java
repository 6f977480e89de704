/*
 * Handles the firmware version string read after the hardware check. It parses the string, stores
 * it on the owner's lib, then reports the firmware string, hardware string and flavor to the
 * owner's callback. Failures reach that callback as errors.
 */
package com.torlarel.lib;

import unnamed.EmptyObserver;
import unnamed.Logger;
import unnamed.VersionCallback;

/**
 * Second step of checkHardwareVersion. It stores the parsed firmware version on lib and reports
 * both raw version strings together with the owner's flavor.
 */
public class FirmwareVersionObserver extends EmptyObserver<String> {
    public final HardwareVersionObserver owner;
    public final String hardwareVersion;

    public FirmwareVersionObserver(HardwareVersionObserver owner, final String hardwareVersion) {
        this.owner = owner;
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public void onNext(String sfw) {
        try {
            // A parse failure drops the original exception. The callback gets a new Exception with
            // the logged message and no version value.
            StethoLib.setFirmwareVersion(owner.lib, new VersionInfo(sfw));
        } catch (Exception e) {
            Logger.writer.error(StethoLib.getTag(), "Could not parse firmware version code");
            if(owner.callback != null) {
                owner.callback.onError(new Exception("Could not parse firmware version code"));
            }
            return;
        }
        if (owner.callback != null) {
            // Arguments go firmware string, then hardware string, then the flavor given to the
            // first step.
            owner.callback.onVersionRead(new VersionCallback.VersionValue(
                    sfw,
                    hardwareVersion,
                    owner.flavor));
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if(owner.callback != null) {
            owner.callback.onError(e);
        }
    }
}
