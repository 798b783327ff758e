/*
 * Keeps strings in the RMS record store named "pgnchess", with each record holding one string in
 * DataOutputStream's writeUTF form. The constructor opens the store, creating it if needed; if
 * that fails, store stays null and the other methods do nothing, returning null or -1 where they
 * return a value. findRecords and lastRecordId pick records through PrefixRecordFilter, and
 * saveRecord overwrites the record with a positive id or appends a new one. Passing lastRecordId's
 * result to saveRecord therefore updates the matching record, and its -1 for no match makes
 * saveRecord append.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Persistent string records kept in an RMS record store
 */
public final class RmsStore
{
	/**
	 * Null when the store could not be opened.
	 */
	private RecordStore store;
	
	public RmsStore()
	{
		try
		{
			store = RecordStore.openRecordStore("pgnchess", true);
		}
		catch(RecordStoreException rse)
		{
			System.err.println(rse);
		}
	}
	
	public final void close()
	{
		if(store != null)
			try
			{
				store.closeRecordStore();
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(RecordStoreException rsnoe)
			{
				rsnoe.printStackTrace();
			}
	}
	
	private static byte[] toUtfBytes(String str) throws IOException
	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // writeUTF writes a two-byte length first, so a string whose encoding exceeds 65535 bytes
        // throws UTFDataFormatException, an IOException that saveRecord catches.
        dos.writeUTF(str);
        dos.close();
        return baos.toByteArray();
	}  
	  
    protected static String fromUtfBytes (byte[] bytes) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        return dis.readUTF();
    }  
	
	public final String[] findRecords(String filter)
	{
		// Stays null when the store is not open or the enumeration fails.
		String records[] = null;
		
		if(store != null)
		{
			try
			{
				RecordEnumeration recs = store.enumerateRecords(new PrefixRecordFilter(filter), null, false);
				// The array is sized before reading; if a record fails to decode, the array is
				// returned with its later slots still null.
				records = new String[recs.numRecords()];
				
				int count = 0;
				
				while(recs.hasNextElement())
				{
					byte[] data1 = recs.nextRecord();
					String uri = fromUtfBytes(data1);
					
					records[count++] = uri;
				}
				
				recs.destroy();
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(InvalidRecordIDException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(RecordStoreException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(IOException rsnoe)
			{
				rsnoe.printStackTrace();
			}
		}
		
		return records;
	}
	
	public final RecordStore getStore()
	{
		return store;
	}

	
	public final int lastRecordId(String url) throws RecordStoreNotOpenException
	{
		int lastId = -1;
		
		if(store != null)
		{
			try
			{
				// An empty store skips the enumeration and keeps -1.
				if(store.getNumRecords() > 0)
				{
					RecordEnumeration enumerator = store.enumerateRecords(new PrefixRecordFilter(url), null, false);
					
					while(enumerator.hasNextElement())
					{
						// With no comparator the enumeration order is not defined, so this is the
						// last id the enumeration yields, not necessarily the highest.
						lastId = enumerator.nextRecordId();
					}
					
					enumerator.destroy();
				}
			}
			catch(RecordStoreNotOpenException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(InvalidRecordIDException rsnoe)
			{
				rsnoe.printStackTrace();
			}
		}
		
		return lastId;
	}
	
	public final void saveRecord(String record, int id)
	{
		if(store != null)
		{
			try
			{
				// RMS record ids start at 1, so zero or a negative id means append.
				if(id > 0)
				{
					RecordEnumeration enumerator;
					byte[] data1 = toUtfBytes(record);
					
					if(store != null)
					{
						enumerator = store.enumerateRecords(null, null, false);
						store.setRecord(id, data1, 0, data1.length);
						enumerator.destroy();
					}
				}
				else
				{
					byte[] data1 = toUtfBytes(record);
					
					if(store != null)
						store.addRecord(data1, 0, data1.length);
				}
			}
			catch(IOException rsnoe)
			{
				rsnoe.printStackTrace();
			}
			catch(RecordStoreException rsnoe)
			{
				rsnoe.printStackTrace();
			}
		}
	}
}
