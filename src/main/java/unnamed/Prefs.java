/*
 * Caches the flags as one byte. bits is -1 until the first isSet reads record 1 of the store, or
 * falls back to 0 on any failure; set writes the whole byte back.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Bits that survive a restart, kept in the record store "prefs".
 */
public final class Prefs {
    private static int bits = -1;

    public static boolean isSet(int bit) {
        if (bits == -1) {
            bits = 0;
            try {
                RecordStore store = RecordStore.openRecordStore("prefs", false);
                byte[] record = store.getRecord(1);
                store.closeRecordStore();
                // Masking keeps the cache in 0-255, so it never reads as -1 again.
                bits = record[0] & 0xFF;
            } catch (Exception e) {
            }
        }
        return (bits & 1 << bit) != 0;
    }

    public static void set(int bit, boolean value) {
        // Loads the cache first, so that setting one bit does not write the others back as zero.
        isSet(bit);
        bits = value ? bits | 1 << bit : bits & ~(1 << bit);
        byte[] record = new byte[]{(byte) bits};
        try {
            RecordStore store = RecordStore.openRecordStore("prefs", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, 1);
            } else {
                store.setRecord(1, record, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
