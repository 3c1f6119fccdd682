/*
 * Keeps a list of Impression objects in memory and mirrors it to a record store named transid0,
 * one record per impression with eight fields joined by '|'. getInstance creates the single
 * instance on first use and reloads it from storage on every later call, so unsaved in-memory
 * changes are replaced. Callers add or remove impressions in the vector and then call save, which
 * deletes every stored record and rewrites the list.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ImpressionStore {
	private String storeName = "transid0";
	/**
	 * An element's position in this vector is what removeIndices matches against.
	 */
	public Vector impressions = new Vector(1);
	/**
	 * Number of records in the store after the last reload or save; after save it can be below
	 * impressions.size() when an impression fails to be written.
	 */
	public int recordCount = 0;

	private static ImpressionStore instance;

	private ImpressionStore() throws RecordStoreException {
		reload();
	}

	public static synchronized ImpressionStore getInstance() throws RecordStoreException {
		if (instance == null) {
			instance = new ImpressionStore();
		} else {
			instance.reload();
		}
		return instance;
	}

	public final void reload() throws RecordStoreException {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true,
					RecordStore.AUTHMODE_ANY, true);
			re = rs.enumerateRecords(null, null, false);

			// Set before parsing, so it counts stored records even if a later parse throws.
			recordCount = rs.getNumRecords();
			impressions.removeAllElements();
			while (re.hasNextElement()) {
				byte[] record = re.nextRecord();
				String recordString = new String(record);
				// The extra separator is needed because split makes one field per '|':
				// "1|5|0|1000|t|m|30|10" has seven, and with the added one split yields eight
				// fields.
				recordString = recordString + "|";
				String[] fields = split(recordString, '|');

				Impression impression = new Impression();
				// Only the first two fields are trimmed; a malformed number throws and ends the
				// reload with the vector partly filled.
				impression.id = Integer.parseInt(fields[0].trim());
				impression.adId = Integer.parseInt(fields[1].trim());
				impression.status = Integer.parseInt(fields[2]);
				impression.timestamp = Long.parseLong(fields[3]);
				impression.transactionId = fields[4];
				impression.mdn = fields[5];
				impression.duration = Integer.parseInt(fields[6]);
				impression.watched = Integer.parseInt(fields[7]);
				impressions.addElement(impression);
			}
		} finally {
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
	}

	public final void save() throws RecordStoreException {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true,
					RecordStore.AUTHMODE_ANY, true);
			re = rs.enumerateRecords(null, null, false);
			// Deletes every existing record first so the store holds exactly the vector's
			// contents.
			while (re.hasNextElement()) {
				rs.deleteRecord(re.nextRecordId());
			}
			for (int j = 0; j < impressions.size(); j++) {
				try {
					byte[] recData = (""
							+ ((Impression) impressions.elementAt(j)).id + "|"
							+ ((Impression) impressions.elementAt(j)).adId
							+ "|"
							+ ((Impression) impressions.elementAt(j)).status
							+ "|"
							+ ((Impression) impressions.elementAt(j)).timestamp
							+ "|"
							+ ((Impression) impressions.elementAt(j)).transactionId
							+ "|"
							+ ((Impression) impressions.elementAt(j)).mdn
							+ "|"
							+ ((Impression) impressions.elementAt(j)).duration
							+ "|"
							+ ((Impression) impressions.elementAt(j)).watched)
							.getBytes();

					rs.addRecord(recData, 0, recData.length);
				} catch (Exception e) {
					System.out
							.println("EXCEPTION DURING SAVING OF impressionVector   ");
				}
			}
			recordCount = rs.getNumRecords();
		} finally {
			if (re != null) {
				re.destroy();
			}
			if (rs != null) {
				rs.closeRecordStore();
			}
		}
	}

	public final void addImpression(Impression impression) {
		impressions.addElement(impression);
	}

	/**
	 * Keeps elements whose current position is not listed; duplicate or out-of-range indices have
	 * no effect and null elements are dropped, so [A,B,C] with {1} becomes [A,C].
	 */
	public final void removeIndices(Vector indices2Remove) {
		int[] indices2RemoveArray = new int[indices2Remove.size()];
		Vector newImpressionVector = new Vector(1);
		for (int i = 0; i < indices2Remove.size(); i++) {
			indices2RemoveArray[i] = ((Integer) indices2Remove.elementAt(i))
					.intValue();
		}

		for (int i = 0; i < impressions.size(); i++) {
			boolean remove = false;
			for (int j = 0; j < indices2RemoveArray.length; j++) {
				if (indices2RemoveArray[j] == i) {
					remove = true;
				}
			}
			if (!remove) {
				newImpressionVector.addElement(impressions.elementAt(i));
			}
		}

		impressions.removeAllElements();
		for (int i = 0; i < newImpressionVector.size(); i++) {
			if (newImpressionVector.elementAt(i) != null) {
				impressions.addElement(newImpressionVector.elementAt(i));
			}
		}
	}

	/**
	 * Makes one string per '|'; text after the last '|' is dropped and adjacent separators give
	 * empty strings.
	 */
	private static String[] split(String original, char separator) {
		int count = 0;
		for (int i = 0; i < original.length(); i++) {
			if (original.charAt(i) == '|') {
				count++;
			}
		}

		String[] result = new String[count];
		for (int i = 0; i < result.length; i++) {
			result[i] = "";
		}
		int resultIndex = 0;
		for (int i = 0; i < original.length(); i++) {
			if (original.charAt(i) == '|') {
				resultIndex++;
			} else {
				if (resultIndex < result.length) {
					result[resultIndex] += original.charAt(i);
				}
			}
		}
		return result;
	}

}
