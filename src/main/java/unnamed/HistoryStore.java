/*
 * Keeps two capped histories in record store slots 5 and 6, each encrypted with ByteCodec: full
 * location records (at most 40) and short feedback entries (at most 100). save appends through a
 * load, modify and rewrite of the whole slot, the load methods decode a whole slot, and addStats
 * copies both lists into a request parameter table. The static recordsDone and feedbackDone flags
 * let addStats skip a list known to be empty or cleared; each append resets its flag, and clearAll
 * sets both.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class HistoryStore {

	private static boolean feedbackDone;
	private static boolean recordsDone;

	private HistoryStore() {
	}
	/**
	 * Both puts share one Date and Calendar, so records and feedback are formatted against the
	 * same moment.
	 */
	public static void addStats(Hashtable params) {
		Date now= new Date();
		Calendar cal= Calendar.getInstance();
		putRecords(params, now, cal);
		putFeedback(params, now, cal);
	}

	private static void putRecords(Hashtable params, Date now, Calendar cal) {
		if (recordsDone) {
			return;
		}

		// A non-empty list is added again on every call, since the done flag is set only when the
		// list is empty or cleared.
		Vector records= loadRecords();
		int count= records.size();

		if (count == 0) {
			recordsDone= true;
			return;
		}

		// Example: three records give _s=3 and keys _i1, _i2 and _i3, numbered from 1.
		params.put("_at", "c");
		params.put("_v", "1");
		params.put("_s", new StringBuffer().append(count).toString());

		for (int i= 0; i < count; ++i) {
			HistoryRecord record= (HistoryRecord) records.elementAt(i);
			String value= record.format(now, cal, true);
			String key= new StringBuffer().append("_i").append(1 + i).toString();
			params.put(key, value);
		}
	}

	private static void putFeedback(Hashtable params, Date now, Calendar cal) {
		if (feedbackDone) {
			return;
		}

		Vector feedback= loadFeedback();
		int count= feedback.size();

		if (count == 0) {
			feedbackDone= true;
			return;
		}

		// 100 chars per entry is only the starting capacity; the formatted entries are joined with
		// no separator into _fb.
		StringBuffer buffer= new StringBuffer(100 * count);

		for (int i= 0; i < count; ++i) {
			HistoryRecord fb= (HistoryRecord) feedback.elementAt(i);
			String value= fb.format(now, cal, false);
			buffer.append(value);
		}

		params.put("_fb", buffer.toString());
	}

	/**
	 * Empty arrays are stored without encryption; both loaders treat a zero-length slot as an
	 * empty list before any decrypt.
	 */
	public static void clearAll() {
		RmsStore.storeRecord(5, new byte[0]);
		recordsDone= true;
		RmsStore.storeRecord(6, new byte[0]);
		feedbackDone= true;
	}

	public static Vector loadRecords() {
		// Slot 5 layout after decryption: int count, then per record int type, UTF name, float
		// latitude, float longitude, int kind, UTF category, long timestamp and int flag, the same
		// order appendRecord writes.
		byte[] stored = RmsStore.loadRecord(5);

		if (stored.length == 0) {
			return new Vector(0);
		}

		stored= ByteCodec.decrypt(stored);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(stored);
		DataInputStream dataIn = new DataInputStream(byteIn);
		boolean hadError = false;
		Vector result = null;

		try {
			int size= dataIn.readInt();
			result = new Vector(size);

			for (int i= 0; i < size; ++i) {
				HistoryRecord record= new HistoryRecord();
				record.type= dataIn.readInt();

				MapItem item= new MapItem();
				String name= dataIn.readUTF();
				item.setName(name);
				item.latitude= dataIn.readFloat();
				item.longitude= dataIn.readFloat();
				item.setKind(dataIn.readInt());
				String category= dataIn.readUTF();
				item.setCategory(category);
				record.point= item;

				record.timestamp= dataIn.readLong();

				record.flag= dataIn.readInt();

				result.addElement(record);
			}
		}
		catch (IOException e) {
			// A read error discards any entries already decoded; the caller gets an empty list,
			// not a partial one.
			hadError = true;
			e.printStackTrace();
		}
		finally {
			try {
				byteIn.close();
			}
			catch (IOException e) {
			}

			try {
				dataIn.close();
			}
			catch (IOException e) {
			}
		}

		if (hadError) {
			result= new Vector(0);
		}
		return result;
	}

	public static Vector loadFeedback() {
		// Slot 6 layout after decryption: int count, then per entry a long timestamp and an int
		// flag; no other HistoryRecord fields are kept.
		byte[] data= RmsStore.loadRecord(6);

		if (data.length == 0) {
			return new Vector(0);
		}

		data= ByteCodec.decrypt(data);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);
		boolean hadError = false;
		Vector result = null;

		try {
			int count= dataIn.readInt();
			result = new Vector(count);

			for (int i= 0; i < count; ++i) {
				HistoryRecord record= new HistoryRecord();
				record.timestamp= dataIn.readLong();

				record.flag= dataIn.readInt();

				result.addElement(record);
			}
		}
		catch (IOException e) {
			hadError = true;
			e.printStackTrace();
		}
		finally {
			try {
				byteIn.close();
			}
			catch (IOException e) {
			}

			try {
				dataIn.close();
			}
			catch (IOException e) {
			}
		}
		if (hadError) {
			result= new Vector(0);
		}
		return result;
	}

	/**
	 * Synchronized on the class so two saves cannot interleave their load and rewrite of the same
	 * slot; prepare() runs on the record before it is stored.
	 */
	public static synchronized void save(boolean feedbackOnly, HistoryRecord record) {
		record.prepare();

		if (feedbackOnly) {
			appendFeedback(record);
		}
		else {
			appendRecord(record);
		}
	}

	private static void appendRecord(HistoryRecord record) {
		recordsDone= false;

		Vector records= loadRecords();
		records.addElement(record);
		int count= records.size();

		// Drops the single oldest entry: 40 loaded plus the new one gives 41, trimmed back to 40.
		if (count > 40) {
			records.removeElementAt(0);
		}

		byte[] serialized = null;
		boolean hadError = false;
		// 126 bytes per entry is only the initial buffer size; the stream grows if entries are
		// longer.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(126 * records.size());
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		try {
			dataOut.writeInt(records.size());

			for (int i= 0; i < records.size(); ++i) {
				HistoryRecord entry= (HistoryRecord) records.elementAt(i);
				dataOut.writeInt(entry.type);

				MapItem item= entry.point;
				String name= item.getName();

				// A null name is written as an empty string, so it reads back as "" rather than
				// null.
				if (name == null) {
					dataOut.writeUTF("");
				}
				else {
					dataOut.writeUTF(name);
				}

				dataOut.writeFloat(item.latitude);
				dataOut.writeFloat(item.longitude);
				dataOut.writeInt(item.kind);
				String category= item.category;
				dataOut.writeUTF(category);
				dataOut.writeLong(entry.timestamp);
				dataOut.writeInt(entry.flag);
			}

			serialized= byteOut.toByteArray();
		}
		catch (IOException e) {
			hadError = true;
			e.printStackTrace();
		}
		finally {
			try {
				dataOut.close();
			}
			catch (IOException e) {
			}

			try {
				byteOut.close();
			}
			catch (IOException e) {
			}
		}
		// On an encoding error the empty array is what gets encrypted and stored in place of the
		// list.
		if (hadError) {
			serialized= new byte[0];
		}

		serialized= ByteCodec.encrypt(serialized);
		RmsStore.storeRecord(5, serialized);
	}

	private static void appendFeedback(HistoryRecord record) {
		feedbackDone= false;
		Vector feedback= loadFeedback();
		feedback.addElement(record);
		int count= feedback.size();

		// Same trim as for records with a cap of 100; count is refreshed so the written count
		// matches the entries written.
		if (count > 100) {
			feedback.removeElementAt(0);
			count= feedback.size();
		}

		byte[] serialized = null;
		boolean hadError = false;

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(126 * count);
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		try {
			dataOut.writeInt(count);

			for (int i= 0; i < count; ++i) {
				HistoryRecord entry= (HistoryRecord) feedback.elementAt(i);
				long timestamp= entry.timestamp;
				dataOut.writeLong(timestamp);
				dataOut.writeInt(entry.flag);
			}

			serialized= byteOut.toByteArray();
		}
		catch (IOException e) {
			hadError = true;
			e.printStackTrace();
		}
		finally {
			try {
				dataOut.close();
			}
			catch (IOException e) {
			}

			try {
				byteOut.close();
			}
			catch (IOException e) {
			}
		}
		if (hadError) {
			serialized= new byte[0];
		}

		serialized= ByteCodec.encrypt(serialized);
		RmsStore.storeRecord(6, serialized);
	}
}
