/*
 * Loads a packed archive of named resources (sprites, raw byte blocks and media players) into
 * parallel arrays and looks them up by exact name. It also keeps a key/value save store backed by
 * a device record store, and a shared progress value on a 0–256 scale for loading screens. The
 * constructor reads the whole archive in one pass and reports progress through setProgress, which
 * has effect only between beginLoad and endLoad. Saved values live in two parallel Vectors in
 * memory: loadRecords fills them from the store, the put and get methods change and read them, and
 * saveRecords writes them back as key/data record pairs.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ResourceManager {
	
    // =========================================================================
    // PROGRESS STUFF
	
	private static boolean loading;
	/**
	 * GameScreen state captured by beginLoad and restored by endLoad.
	 */
	private static int savedMode;
	/**
	 * Counts finished load steps; beginLoad resets it and fragmentDone increments it, which
	 * loadRecords and saveRecords do at their end.
	 */
	public static int fragmentsDone;
	
	/**
	 * Fragment count passed to beginLoad; it is only stored here.
	 */
	public static int progressMax;
	/**
	 * Current progress on a 0–256 scale; setProgress clamps it to at most 256.
	 */
	public static int progress;


	// =========================================================================

    private Object[] resources;
	/**
	 * Type byte of each entry, kept parallel to resources and resourceNames so release knows which
	 * entries need extra cleanup.
	 */
	private byte[] resourceTypes;
	private String[] resourceNames;

	// =========================================================================
	// =========================================================================    
	// =========================================================================

	public ResourceManager(DataInputStream in, boolean show_progress) {

		// A read or decode failure stops loading at that entry and is reported through
		// Main.showError; the object is still built, and slots not yet reached stay null.
		try {
			in.readInt(); // skipped
			int numFiles = in.readInt();

			resources =     new Object[numFiles];
 			resourceNames = new String[numFiles];
  			resourceTypes = new byte[numFiles];

			for (int i = 0; i < numFiles; i++) {

				// Progress runs from 0 up to below 256 across the entries: with 4 files, entry 2
				// reports (2 << 8) / 4 = 128.
				setProgress(((i << 8) / numFiles), true);

	  			in.readInt(); // skipped
				in.readByte(); // skipped
  			
  				// Entry header layout: an ignored int and byte, then the type byte, the int
  				// payload size and the name; the payload follows.
  				byte type = in.readByte();
				resourceTypes[i] = type;
				
  				int size = in.readInt();
  			
				resourceNames[i] = readName(in);

				switch (type) {

					// A sprite parses its own payload from the stream, so size is not used for
					// this type.
					case 1	: resources[i] = new Sprite(in); break;
					case 0	: resources[i] = readBytes(in, size); break;
					// Types 2, 3 and 4 all become players and differ only in the value 0, 1 or 2
					// handed to GameScreen.createPlayer.
					case 2	: resources[i] = readPlayer(in, size, 0); break;
					case 3	: resources[i] = readPlayer(in, size, 1); break;
					case 4	: resources[i] = readPlayer(in, size, 2); break;

					// Type 5 payloads are skipped and leave a null slot, so getResource returns
					// null for their names.
					case 5	: Util.skipFully(in, size); break;

				}

			}


		} catch (Exception e) {

			Main.showError("" + e, e);

		}

	}

	// =========================================================================

	public final void release() {

		// Sprites drop their images before their slot is cleared; other types only lose the
		// reference. Afterwards resources and resourceNames are null, while resourceTypes is kept.
		for (int i = 0; i < resources.length; i++) {

			// perform the required steps for each type

			switch (resourceTypes[i]) {

				case 1	: ((Sprite)resources[i]).releaseImages(); break;

			}

			// release reference

			resources[i] = null;
			resourceNames[i] = null;

		}

		resources = null;
		resourceNames = null;


	}

	// =========================================================================

	private String readName(DataInputStream in) throws Exception  {

		// read lengths byte
		byte length = in.readByte();

		// read and return name
		
		return new String(readBytes(in, length));

	}

	// =========================================================================

	private byte[] readBytes(DataInputStream in, int size) throws Exception {

		// read and return byte array

		byte[] b = new byte[size];
		// readName also calls this with its one-byte length and turns the result into a String
		// using the platform default charset.
		Util.readFully(in, b, 0, b.length);

		return b;

	}

	// =========================================================================

	private Player readPlayer(DataInputStream in, int size, int type) throws Exception {

		// read and return player object

		byte[] b = readBytes(in, size);

		// Buffering the whole payload first means the archive stream moves forward by size bytes,
		// however much createPlayer reads from its in-memory copy.
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bais);
		
		Player p = GameScreen.createPlayer(dis, type);

		// Closing this wrapper closes only the in-memory stream, not the archive stream.
		dis.close();

		return p;
		
	}

	// =========================================================================

    public final Object getResource(String name) {

        System.out.println("getResource(\""+name+"\")");
		// Linear, case-sensitive search; the first entry with an equal name wins, and null means
		// no entry matched.
		for (int i = 0; i < resourceNames.length; i++) {

			if (name.compareTo(resourceNames[i]) == 0) {

				System.out.println("returning: "+i);
				return resources[i];

			}

		}

		System.out.println("resource not found!");

		return null;

    }



	// =========================================================================
	// =========================================================================    
    // RESOURCE RELATED STUFF
	// =========================================================================    
	// =========================================================================    

	public static final DataInputStream openResource (String resourceName) {

		try {

            System.out.println("Res.openResource(): open file: "+resourceName);
			// The leading slash makes the name absolute from the root of the class path. Null is
			// returned both when the resource is missing and when opening throws, so callers must
			// check for it.
			InputStream in = "".getClass().getResourceAsStream("/" + resourceName);

            if (in != null) {

				return new DataInputStream(in);

            } else {

                System.out.println("Res.openResource(): inputstream is null");

            }

        } catch (Exception e) {

            //	 something went wrong

            Main.showError("Res.openResource(String) error: "+ e, e);

        }

        return null;

    }

	// =========================================================================

    public static final boolean closeResource (DataInputStream in) {

		try {

            // Returns true when closing worked and false after reporting the error.
            in.close();

            return true;

        } catch (Exception e) {

            Main.showError("Res.closeResource(): "+e, e);

        }

        return false;

    }
	// =========================================================================
	// =========================================================================

	// PROGRESS STUFF
	public static final void beginLoad(int fragments, boolean drawing_window, boolean clear) {
  		// Must run before setProgress, which ignores calls while loading is false; the current
  		// screen state is saved so endLoad can return to it.
  		loading = true;
  		savedMode = GameScreen.state;
    	GameScreen.state = GameScreen.STATE_LOADING;
 		GameScreen.showProgress = drawing_window;
  		GameScreen.clearScreen = clear;
  		fragmentsDone = 0;
  		progressMax = fragments;
	}

	public static final void endLoad() {
		// Called while loading is still true, so the progress value resets to zero before the flag
		// clears.
		setProgress(0, true);
  		loading = false;
 		GameScreen.showProgress = false;
    	GameScreen.state = savedMode;
	}

	public static final void setProgress(int n, boolean repaint) {
		if (loading) {
			// Values above 256 are clamped; negative values pass through unchanged.
			if (n > 256) {
        		n = 256;
			}
	
			progress = n;
	
			// The value is always stored, but a repaint happens only when asked for and when the
			// loading window is shown.
			if (!repaint || !GameScreen.showProgress) {
	    		return;
			}
	
			GameScreen.repaintScreen();
		}
	}

	public static final void fragmentDone() {
		System.out.println("Res.progressFragmentDone()");
		fragmentsDone++;
	}
	
	// =========================================================================
	// =========================================================================

	private static boolean storeExists() {
  	
  		// Checking the list first lets loadRecords return false without opening, because opening
  		// with create set to true would make an empty store.
  		String[] stores = RecordStore.listRecordStores();

        if (stores == null) return false;
  	
        for (int i = 0; i < stores.length; i++) {

            if (storeName.equals(stores[i])) return true;

        }

        return false;
  
	}
	
	// =========================================================================
	// =========================================================================
	
  	private static String storeName = "Kiloo.LimboKing";
	private static Vector recordKeys = new Vector(), recordData = new Vector();

	// =========================================================================

	public static final boolean loadRecords() {

		if (!storeExists()) return false;
      
		RecordStore store = null;
		try {

			store = RecordStore.openRecordStore(storeName, true);
			// Records come in pairs, key then data. Record IDs start at 1, so pair k uses ID 2k+1
			// for the key and 2k+2 for the data; pair 1 uses IDs 3 and 4. With an odd record count
			// the last record is ignored, and with none the loop never divides by total.
			int j = store.getNumRecords(), total = j >> 1;
         
			for (int record_key_index = 0; record_key_index < (j >> 1); record_key_index++) {
	        	
				// UPDATE PROGRESS
				setProgress((256 * (record_key_index + 1)) / total, true);
	        	
				// The key bytes are decoded with the platform default charset.
				String key = new String(store.getRecord(0 + (record_key_index << 1) + 1)); // Key
	        	
				byte[] data = store.getRecord(1 + (record_key_index << 1) + 1);
	      
				// Stored through putBytes, so keys are lowercased and a repeated key replaces the
				// earlier value.
				putBytes(key, data);
			}

			store.closeRecordStore();
	
		} catch (Exception ex) {
			// On any failure the store is closed and false is returned; pairs read before the
			// failure stay in memory.
			closeRecords(store);
			return false; 
		}	

		setProgress(256, true);
		fragmentDone();

      return true;

   }

	// =========================================================================

	public static final void saveRecords() {

		RecordStore store = null;
		try {

			store = RecordStore.openRecordStore(storeName, true);
			
			// each stored key occupies two records (key, data)
			int j = store.getNumRecords() >> 1, total = j, done = 0;
			// total is the number of stored pairs plus any in-memory entries beyond them, so
			// progress reaches 256 on the last write: 3 stored pairs and 5 entries give a total of
			// 5.
			if ((recordKeys.size() - j) > 0) {
				total += (recordKeys.size() - j);
			}

			// Existing pairs are overwritten in place, taking in-memory entries by position. This
			// needs at least as many in-memory entries as stored pairs; otherwise elementAt throws
			// and the error path runs.
			for (int record_key_index = 0; record_key_index < j; record_key_index++) {

				// UPDATE PROGRESS
				setProgress((256 * (done + 1)) / total, true);
	        		
	        	String key = (String) recordKeys.elementAt(record_key_index);
				byte[] keyBytes = key.getBytes();
				byte[] dataBytes = (byte[]) recordData.elementAt(record_key_index);
				
				store.setRecord(0 + (record_key_index << 1) + 1, keyBytes, 0, keyBytes.length); // Key
				store.setRecord(1 + (record_key_index << 1) + 1, dataBytes, 0, dataBytes.length);
				
				done++;

			}

			// The remaining entries are appended key first, so new records take the next IDs and
			// keep the key/data pairing that loadRecords reads.
			for (int record_key_index = 0; record_key_index < (recordKeys.size() - j); record_key_index++) {

				// UPDATE PROGRESS
				setProgress((256 * (done + 1)) / total, true);
	        	
				String key = (String) recordKeys.elementAt(record_key_index + j);
				byte[] keyBytes = key.getBytes();
				byte[] dataBytes = (byte[]) recordData.elementAt(record_key_index + j);

				store.addRecord(keyBytes, 0, keyBytes.length);
				store.addRecord(dataBytes, 0, dataBytes.length);
				
				done++;

			}

			store.closeRecordStore();
         
		} catch (Exception ex) {
			// The error is reported, yet progress is still set to full and the fragment is counted
			// below.
			closeRecords(store);
			Main.showError("Res.saveRecords(): " + ex, ex);
		}
      
		// UPDATE PROGRESS
		setProgress(256, true);
      	
		fragmentDone();

	}

	// closes a store left open by a failed load or save
	private static void closeRecords(RecordStore store) {

		try {
			if (store != null) store.closeRecordStore();
		} catch (Exception ex) {
		}

	}

	public static final byte[] getRecordBytes (String key) {

		// Lowercased to match putBytes, so lookups ignore case; null means the key is absent.
		key = key.toLowerCase();
		byte[] result = null;
		
		for (int i = 0; i < recordKeys.size(); i++) {
			
			String b_key = (String) recordKeys.elementAt(i);
	      
			if (b_key.equals(key)) {
				
				result = (byte[]) recordData.elementAt(i);
				break;
			}
		}
	
		return result;
	
	}

	public static final String getRecordString(String key) {
		
		String result = null;
		byte[] recordBytes = getRecordBytes(key);
		
		if (recordBytes != null) {
			result = new String(recordBytes);
		}

		return result;
	
	}

	/**
	 * Returns 0 both for a missing key and for a checksum mismatch, so a stored 0 cannot be told
	 * apart from a bad record. The bytes must be in the five-byte layout written by putInt.
	 */
	public static final int getRecordInt(String key) {

		byte[] recordBytes = getRecordBytes(key);
		int result = 0;
	 
		if (recordBytes != null) {
	      
			// SIGNED BYTE FIX
			int b0 = recordBytes[0];
			// Each byte is shifted into 0–255 before the checksum and the shifts below.
			if (b0 < 0) { b0 = 256 + b0; }
			
			int b1 = recordBytes[1];
			if (b1 < 0) { b1 = 256 + b1; }
			
			int b2 = recordBytes[2];
			if (b2 < 0) { b2 = 256 + b2; }
			
			int b3 = recordBytes[3];
			if (b3 < 0) { b3 = 256 + b3; }
			
			int b4 = recordBytes[4];
			if (b4 < 0) { b4 = 256 + b4; }
	      
			// This is the same checksum as putInt. It always lies between 66 and 126, so the
			// stored fifth byte is never negative and can be compared directly.
			int checksum = (15 - (b0 & 15)) + (64 - (b1 & 15)) + (32 - (b2 & 15)) + (15 - (b3 & 15));
	      
			if (checksum != b4) return 0;
	      
			// Big-endian rebuild; a first byte of 128 or more yields a negative int, restoring the
			// sign of the stored value.
			result = (b0 << 8*3)+(b1 << 8*2)+(b2 << 8)+(b3 << 8*0);
		}
	      
		return result;
	
	}
	
	// =========================================================================
	// =========================================================================

	public static final void putString (String key, String data) {
	
		// The string is encoded with the platform default charset, matching getRecordString.
		putBytes(key, data.getBytes());

	}
	
	public static final void putInt (String key, int data) {

		int b0 = ((data >> 8*3) & 0xff); int b1 = ((data >> 8*2) & 0xff); int b2 = ((data >> 8) & 0xff); int b3 = ((data >> 8*0) & 0xff);
		// For 0x01020304 the bytes are 1, 2, 3 and 4, and the checksum is 14 + 62 + 29 + 11 = 116.
		int checksum = (15 - (b0 & 15)) + (64 - (b1 & 15)) + (32 - (b2 & 15)) + (15 - (b3 & 15));

		byte[] bytes = new byte[5];
		
		bytes[0] = (byte) b0;
		bytes[1] = (byte) b1;
		bytes[2] = (byte) b2;
		bytes[3] = (byte) b3;
		bytes[4] = (byte) (checksum & 0xFF);
		
		putBytes(key, bytes);
		
	}
	
	public static final void putBytes (String key, byte[] data) {

		// Keys differing only in case share one entry. An existing key keeps its position and has
		// its data replaced, preserving the order saveRecords writes in. A new key is appended to
		// both Vectors together so they stay parallel. Only memory changes until saveRecords runs.
		key = key.toLowerCase();
     
		for (int r = 0; r < recordKeys.size(); r++) {

			String dk = (String)recordKeys.elementAt(r);

			if (dk.equals(key)) {

				recordData.setElementAt(data, r);

				return;
				
			}
			
		}

		recordKeys.addElement(key);
		recordData.addElement(data);

	}

	// =========================================================================
	// =========================================================================

}
