/*
 * Drives the session's chunked firmware write against a fake bootloader that sits behind a
 * shadowed GATT connection. The test connects the session, makes the vendor service discoverable
 * and reports the connection by hand. It then calls writeChunks and idles the main looper, so that
 * each posted answer can trigger the next write until the exchange ends. Afterwards it compares
 * what the fake recorded (page addresses, flush CRCs, padded page data) against values derived
 * from the image and the three constants.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bundled firmware image written page by page to a bootloader, through the session's request
 * queue: page addresses, chunk sequence bytes, the zero-padded last page and each page's CRC.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUploadTest {
    /**
     * Reported as the base address in the INFO answer, so page i is expected at BASE + i * PAGE;
     * for example, the third page starts at 0x10800.
     */
    private static final int BASE = 0x00010000;
    /**
     * Page size sent in the INFO answer; each flushed page is zero-padded to this length.
     */
    private static final int PAGE = 1024;
    /**
     * Chunk size passed to writeChunks.
     */
    private static final int CHUNK = 256;

    /** The bootloader's side: answers every command written to the vendor characteristic. */
    private static class Bootloader extends BluetoothGattCallback {
        final StethoscopeSession session;
        /**
         * One entry per command 2, read as a little-endian int that follows the opcode.
         */
        final List<Integer> pageAddresses = new ArrayList<>();
        /**
         * CRC carried by each flush command, masked to unsigned so it compares with
         * CRC32.getValue().
         */
        final List<Long> flushedCrcs = new ArrayList<>();
        /**
         * CRC computed here over the padded page that was actually received.
         */
        final List<Long> pageCrcs = new ArrayList<>();
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * Replaced by each command 2; seq counts the chunks received since then.
         */
        ByteArrayOutputStream page;
        int seq;

        Bootloader(StethoscopeSession session) {
            this.session = session;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] cmd = c.getValue();
            ByteBuffer in = ByteBuffer.wrap(cmd).order(ByteOrder.LITTLE_ENDIAN);
            // Default answer is the opcode with its high bit set plus a zero byte; for example,
            // command 3 is answered with 0x83, 0.
            byte[] answer = {(byte) (cmd[0] + 0x80), 0};
            switch (cmd[0]) {
                case 1: // INFO: flags, base address, max size, page size
                    // 13 bytes in total: opcode 0x81, two zero bytes, a 4-byte base, a 4-byte
                    // maximum of 0x40000 and a 2-byte page size.
                    answer = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x81).put((byte) 0)
                            .put((byte) 0).putInt(BASE).putInt(0x40000).putShort((short) PAGE).array();
                    break;
                case 2:
                    pageAddresses.add(in.getInt(1));
                    page = new ByteArrayOutputStream();
                    seq = 0;
                    break;
                case 3:
                    // The second byte must be 0xF0 plus the chunk's index within the page, so the
                    // first chunk carries 0xF0 and the fourth 0xF3.
                    assertEquals("chunk size and sequence", (byte) (0xF0 + seq++), cmd[1]);
                    page.write(cmd, 2, cmd.length - 2);
                    break;
                case 4:
                    flushedCrcs.add(in.getInt(1) & 0xFFFFFFFFL);
                    // copyOf zero-pads a short last page to PAGE, so its CRC and the written bytes
                    // include that padding.
                    byte[] data = Arrays.copyOf(page.toByteArray(), PAGE);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    pageCrcs.add(crc.getValue());
                    written.write(data, 0, data.length);
                    break;
            }
            // The lambda needs an effectively final copy of answer.
            byte[] response = answer;
            // Answered later, as a device does
            new Handler(Looper.getMainLooper()).post(() -> {
                // Delivered on the main looper after the write returns, so the session must wait
                // for the answer instead of expecting it during the call.
                c.setValue(response);
                session.onCharacteristicWrite(gatt, c, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            session.onCharacteristicRead(gatt, c, status);
        }
    }

    @Test
    public void bundledImageIsWrittenPageByPageWithEachPagesCrc() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] firmware = new BundledFirmwareSource(context).getFirmware();

        StethoscopeSession session = new StethoscopeSession(new StethoscopeSession.SessionListener() {
            public void onDisconnected() {}
            public void onServiceDiscovered(UUID uuid) {}
            public void onSample(CharacteristicValue sample) {}
            public void onRawData(AudioLeEvent event) {}
            public void onStringValue(String s) {}
            public void onStringNotify(String s) {}
            public void onConnected(BluetoothGatt gatt) {}
            public void onConnectionFailed() {}
            public void onSerialNumber(String value) {}
            public void onFirmwareVersion(String value) {}
        });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        session.connect(context, device);
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        Bootloader bootloader = new Bootloader(session);
        // Writes on this gatt reach the fake bootloader, which then forwards its answers to the
        // session.
        shadowOf(gatt).setGattCallback(bootloader);
        BluetoothGattService vendor = new BluetoothGattService(BleScanner.VENDOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        vendor.addCharacteristic(new BluetoothGattCharacteristic(BleScanner.VENDOR_CHARACTERISTIC_0001,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(vendor);
        gatt.discoverServices();
        // The connected state is fed to the session by hand, with this shadowed gatt rather than
        // the one that connect opened.
        session.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        PublishSubject<AudioChunk> progress = PublishSubject.create();
        TestObserver<AudioChunk> observer = progress.test();
        session.writeChunks(firmware, CHUNK, progress);
        // Runs every posted answer, and each write it triggers, until the queue is empty.
        shadowOf(Looper.getMainLooper()).idle();

        observer.assertComplete();
        // Ceiling division; for example, 2500 bytes gives 3 pages.
        int pages = (firmware.length + PAGE - 1) / PAGE;
        List<Integer> expectedAddresses = new ArrayList<>();
        for (int i = 0; i < pages; i++) expectedAddresses.add(BASE + i * PAGE);
        assertEquals(expectedAddresses, bootloader.pageAddresses);
        assertEquals(bootloader.pageCrcs, bootloader.flushedCrcs);
        assertArrayEquals(Arrays.copyOf(firmware, pages * PAGE), bootloader.written.toByteArray());
        AudioChunk last = observer.values().get(observer.valueCount() - 1);
        assertEquals(firmware.length, last.totalBytes());
        // The final progress value carries the offset where the last chunk starts; for example,
        // 2500 bytes gives 2499 / 256 * 256 = 2304.
        assertEquals((firmware.length - 1) / CHUNK * CHUNK, last.sentBytes());
    }
}
