/*
 * Stand-in for the JarBull game framework (com.jarbull.jbf), which no package registry serves.
 * It holds only what the game calls: getInstance() and a key/value storage kept in MIDP record
 * stores (RMS), so stored values last between runs.
 */
package com.jarbull.jbf;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Framework {

	/** singleton instance*/
	private static Framework instance = new Framework();

	/** the key/value storage of the game*/
	public final Storage storage = new Storage();

	public static Framework getInstance() {
		return instance;
	}

	/**
	 * Keeps each key in a record store of its own name, its value in the first record. One call
	 * at a time: the emulator's record store is closed by any thread's close.
	 */
	public static final class Storage {

		/**
		 * Returns the value stored under the key.
		 * @throws IOException when the key was never put or the store can't be read.
		 */
		public synchronized String get(String key) throws IOException {
			try {
				RecordStore store = RecordStore.openRecordStore(key, false);
				try {
					return new String(store.getRecord(1), "UTF-8");
				} finally {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				throw new IOException(key + ": " + e);
			}
		}

		/**
		 * Stores the value under the key, replacing an earlier one.
		 * @throws IOException when the store can't be written.
		 */
		public synchronized void put(String key, String value) throws IOException {
			byte[] data = value.getBytes("UTF-8");
			try {
				RecordStore store = RecordStore.openRecordStore(key, true);
				try {
					if (store.getNumRecords() == 0) {
						store.addRecord(data, 0, data.length);
					} else {
						store.setRecord(1, data, 0, data.length);
					}
				} finally {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				throw new IOException(key + ": " + e);
			}
		}
	}
}
