package com.galsario.remote.tracking;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingAgent {
    private final static String SEPARATOR = "/";
	private final static String LOG_FILE_NAME = "tracking_log.csv";
	private final static int MAX_ENTRIES  = 10;
	
    private final static Logger LOG = LoggerFactory.getLogger("ST-View");
    
	private static TrackingAgent instance = null;
	
	private static synchronized TrackingAgent getInstance() {
		if (instance == null) {
			instance = new TrackingAgent();
		}
		
		return instance;
	}
	
	private ArrayList<TrackingRecord> entries = null;
	private String logFilePath = null;
	private boolean enabled = true;
	private boolean initialized = false;
	private boolean externalStorage = false;
	
	private TrackingAgent() {
	}
	

	
	public static ArrayList<TrackingRecord> getEntries() {
		return getInstance().entries;
	}
	
	public static void init(Context context) {
		TrackingAgent agent = getInstance();
		
		if (!agent.initialized) {
			agent.entries = new ArrayList<TrackingRecord>();
			
			String state = Environment.getExternalStorageState();
			File sdcardPath = Environment.getExternalStorageDirectory();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if (sdcardPath.canWrite()) {
					agent.externalStorage = true;
				}
			}
		
			if (agent.externalStorage) {
				LOG.trace("init tracking agent on external storage");
				agent.logFilePath = sdcardPath.getPath() + SEPARATOR + LOG_FILE_NAME;
			}
			else  {
				LOG.trace("init tracking agent on private storage");
				agent.logFilePath = context.getFileStreamPath(LOG_FILE_NAME).getPath();
			}
			
			// Get previous entries from log file
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(agent.logFilePath));
				String line;
				while ((line = br.readLine()) != null) {	
					LOG.trace("initAgent -- read line:" + line);
					String[] items = line.split(",");
					
					if (items!=null && items.length>=4) {
						TrackingEntry entry = new TrackingEntry();
						entry.setDate(items[0]);
						entry.setType(items[1]);
						entry.setAction(items[2]);
						entry.setDetail(items[3]);
						agent.entries.add(entry);
						LOG.trace("initAgent -- read record:" + entry.toString());
					}
					else {
						LOG.error("TrackingAgentSTE::initAgent -- wrong line content");
					}
				}
		        	    
				br.close();
			}
			catch (Exception e) {
				LOG.trace("TrackingAgentSTE::initAgent Exception - " + e.toString());
			}
			finally {
				if (br != null) {
					try {
						br.close();
					}
					catch (Exception e) {
					}
				}
			}

			agent.initialized = true;
		}

	}
	
	public static synchronized void postEntry(Context context, String type, String action, String detail) {
		LOG.trace("TrackingAgent::postEntry(String) + ");
		
		TrackingEntry entry = new TrackingEntry();
		entry.setDate((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
		entry.setType(type);
		entry.setAction(action);
		entry.setDetail(detail);
		
		postEntry(context, entry);		
	}
	
	/**
	 * The name some callers use for postEntry(Context, String, String, String).
	 */
	public static void postEntry3(Context context, String type, String action, String detail) {
		postEntry(context, type, action, detail);
	}

	public static synchronized void postEntry(Context context, TrackingEntry entry) {	
		LOG.trace("TrackingAgent::postEntry() +");
		if (entry == null) {
			return;
		}
		
		TrackingAgent agent = getInstance();
		if (!agent.enabled) {
			return;
		}
		
		agent.entries.add(entry);
		if (agent.entries.size() > MAX_ENTRIES) {
			agent.entries.remove(0);
		}
		
		StringBuffer buffer = new StringBuffer();
		for(TrackingRecord record : agent.entries) {
			buffer.append(record.toString());
		}
		
		FileOutputStream fos = null;
		try {
			if (agent.externalStorage) {
				fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + SEPARATOR, LOG_FILE_NAME));
			}
			else {
				fos = context.openFileOutput(LOG_FILE_NAME, Context.MODE_PRIVATE);
			}

			fos.write(buffer.toString().getBytes());
			fos.close();
		
			LOG.trace("TrackingAgent::commit file " + agent.logFilePath);
		}
		catch (Exception e) {
			LOG.error("TrackingAgent::commit", e);
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	public static void setEnabled(boolean enabled) {
		getInstance().enabled = enabled;
	}
	
}
