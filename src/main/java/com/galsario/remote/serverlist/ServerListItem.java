/*
 * Groups every bean reported for one remote server, keyed by IP and port, and folds them into the
 * single ServerBean the list shows. updateServer stores a bean in the map and merges it into
 * mServer through mergeServer, where policyTable decides which bean wins; updateAll rebuilds
 * mServer from the whole map. Per-server user settings (resolution, touch mode, passwords, OS
 * credentials) are kept in fields, persisted through ServerStore under the static account, and
 * copied onto beans by getServer and getCandidates. Nested comparators and chained filters order
 * and select items for the list.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.progress.WakeUpAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListItem implements Serializable {
	private static final Logger log = LoggerFactory.getLogger("ST-Probe");
	private static final long serialVersionUID = 1L;
	private ServerBean mServer;
	/**
	 * Latest bean per "IP:port" key; every access synchronizes on this map, while mergeServer runs
	 * under the item's own monitor instead.
	 */
	private Map<String, ServerBean> mServerMap = new HashMap<String, ServerBean>();
	/**
	 * Snapshot taken by clearServerMap so getCandidates can still return the previous entries
	 * while mIsClear is true.
	 */
	private Map<String, ServerBean> mServerMapBak = new HashMap<String, ServerBean>();
	/**
	 * Set by clearServerMap and reset by each updateServer; it decides which map getCandidates
	 * reads.
	 */
	private boolean mIsClear = true;
	private String mTitle;
	private boolean mIsOnline;
	private boolean mIsExpanded = false;
	private String mUUID;
	private String mPwd;
	private String mOsAcct;
	private String mOsPwd;
	private String mOsDomain;
	private byte[] mPersonalCode;
	private String mResolution;
	private TouchMode mTouchMode;
	private boolean mSaveOsc;
	private long mLastUpdateTime;
	/**
	 * Shared by every item: each ServerStore is opened with whatever value is set at call time,
	 * which stays null until setAccount runs.
	 */
	private static String account = null;
	// Indexed by parsePolicyIndex(current) and parsePolicyIndex(candidate): true means the candidate replaces the current server
	private static final boolean[][] policyTable = {  { false, false, false, false },
		                       { true,  false, true,  false },
		                       { true,  false, false, false },
		                       { true,  true,  true,  false }};
	/**
	 * Makes syncWithDB read the store only once per instance.
	 */
	private boolean isDbSync = false;

	/**
	 * Starts with native resolution and undefined touch mode until syncWithDB loads stored values;
	 * the first bean becomes mServer because mServer is still null.
	 */
	public ServerListItem(Context context, ServerBean serverinfo) {
		mUUID = serverinfo.getMacUid();
		mResolution = "server_native";
		mTouchMode = TouchMode.UNDEFINED_MODE;
		updateServer(serverinfo, context);
	}
	
	/**
	 * The map is copied into a new HashMap, so later puts or clears on one item leave the other's
	 * map alone, though both maps refer to the same beans.
	 */
	public ServerListItem(ServerListItem src) {
		mUUID = src.mUUID;
		mServer = src.mServer;
		mServerMap = new HashMap<String, ServerBean>(src.mServerMap);
		mTitle = src.mTitle;
		mIsOnline = src.mIsOnline;
		mResolution = src.mResolution;
		mTouchMode = src.mTouchMode;
		mIsExpanded = src.mIsExpanded;
		mLastUpdateTime = src.mLastUpdateTime;
		mIsClear = src.mIsClear;
	}
	
	public static void setAccount(String acct) {
		account = acct;
	}

	public void syncWithDB(Context context) {
		if (!isDbSync) {
			ServerStore store = new ServerStore();
			store.open(context, account);
			mResolution = store.getResolution(mUUID);
			if(null == mResolution) {
				mResolution = "server_native";
			}
			try {
				// The stored number is used as an ordinal; an index outside TouchMode.values(), or
				// any other exception, falls back to UNDEFINED_MODE.
				mTouchMode = TouchMode.values()[store.getTouchMode(mUUID)];				
			} catch (Exception e) {
				mTouchMode = TouchMode.UNDEFINED_MODE;
			}
			String domain = store.getOsDomain(mUUID);
			String acct = store.getOsAcct(mUUID);
			String pwd = store.getOsPwd(mUUID, context);
			// Stored OS credentials are adopted, and marked as saved, only when a password exists
			// together with an account or a domain; otherwise the fields keep their current
			// values.
			if (!TextUtils.isEmpty(pwd)
					&& (!TextUtils.isEmpty(acct) || !TextUtils.isEmpty(domain))) {
				setSaveOsc(true);
				mOsPwd = pwd;
				mOsDomain = domain;
				mOsAcct = acct;
			}
			store.close();
			isDbSync = true;
		}
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public boolean isOnline() {
		return mIsOnline;
	}
	
	public boolean isExpanded() {
		return mIsExpanded;
	}
	
	public void setExpanded(boolean isExpanded) {
		mIsExpanded = isExpanded;
	}

	public String getPwd() {
		return mPwd;
	}
	
	public void setPwd(String pwd) {
		mPwd = pwd;
	}
	
	public void setOsDomain(String domain) {
		mOsDomain = domain;
	}
	
	/**
	 * Two-argument setters also write the value to the store under mUUID; the one-argument forms
	 * change only memory.
	 */
	public void setOsDomain(String domain, Context context) {
		mOsDomain = domain;
		ServerStore store = new ServerStore();
		store.open(context, account);
		store.setOsDomain(mUUID, domain);
		store.close();
	}
	
	public String getOsDomain() {
		return mOsDomain;
	}
	
	public void setOsAcct(String acct) {
		mOsAcct = acct;
	}
	
	public void setOsAcct(String acct, Context context) {
		mOsAcct = acct;
		ServerStore store = new ServerStore();
		store.open(context, account);
		store.setOsAcct(mUUID, acct);
		store.close();
	}
	
	public String getOsAcct() {
		return mOsAcct;
	}

	public void setOsPwd(String pwd) {
		mOsPwd = pwd;
	}

	public String getOsPwd() {
		return mOsPwd;
	}
	
	public void setOsPwd(String pwd, Context context) {
		mOsPwd = pwd;
		ServerStore store = new ServerStore();
		store.open(context, account);
		store.setOsPwd(mUUID, pwd, context);
		store.close();
	}

	public void setPersonalCode(byte[] personalCode) {
		mPersonalCode = personalCode;
	}

	public byte[] getPersonalCode() {
		return mPersonalCode;
	}

	/**
	 * Returns the password and forgets it, so it is handed out once.
	 */
	public String clearPwd() {
		String pwd = mPwd;
		setPwd(null);
		return pwd;
	}

	/**
	 * Stored OS credentials are wiped from memory and the store only when the user didn't choose
	 * to keep them; the personal code is always dropped.
	 */
	public void clearV3Credentials(Context context) {
		log.debug("ServerListItem::clearV3Credentials=" + mSaveOsc);
		if (!mSaveOsc) {
			setOsDomain(null, context);
			setOsAcct(null, context);
			setOsPwd(null, context);
		}
		setPersonalCode(null);
	}
	
	public void setSaveOsc(boolean saveOsc) {
		this.mSaveOsc = saveOsc;
	}
	
	public boolean getSaveOsc() {
		return mSaveOsc;
	}
	
	public String getResolution() {
		return mResolution;
	}
	
	public void setResolution(String resolution, Context context) {
		mResolution = resolution;
		
		ServerStore store = new ServerStore();
		store.open(context, account);
		store.setResolution(mUUID, resolution);
		store.close();
	}
	
	public TouchMode getTouchMode() {
		return mTouchMode;
	}
	
	public void setTouchMode(TouchMode mode, Context context) {
		log.debug("ServerListItem::setTouchMode=" + mode.toString());
		mTouchMode = mode;
		
		ServerStore store = new ServerStore();
		store.open(context, account);
		// Persisted as the enum ordinal, which syncWithDB maps back through TouchMode.values(), so
		// reordering the enum changes what stored values mean.
		store.setTouchMode(mUUID, mode.ordinal());
		store.close();
	}
	
	public long getLastUpdate() {
		return mLastUpdateTime;
	}
	
	/**
	 * Copies the map into mServerMapBak before clearing; mServer is left as it was until
	 * updateServer or updateAll.
	 */
	public void clearServerMap() {
		synchronized (mServerMap) {
			mServerMapBak = new HashMap<String, ServerBean>(mServerMap);
			mServerMap.clear();
			mIsClear = true;
		}
	}
	
	public void updateServer(ServerBean serverBean, Context context) {
		// Beans reached at the same IP and port replace each other in the map.
		String key = buildKey(serverBean);
		
		synchronized(mServerMap) {
	    	ServerBean bean = mServerMap.get(key);
	        // Once an entry at this key is online, a later bean for the same key is marked online
	        // too, so an offline report at that key can't downgrade it.
	        if (bean != null && bean.getMacOnline()) {
	            serverBean.setMacOnline(true);
	        }
			mServerMap.put(key, serverBean);
			mIsClear = false;
		}
        // Time since boot, comparable only with other elapsedRealtime values.
        mLastUpdateTime = SystemClock.elapsedRealtime();
		mergeServer(serverBean);
	}
	
	public ServerBean updateAll() {
		ArrayList<ServerBean> serverList;
		// Cleared first so the merge starts over; with an empty map the result is null.
		mServer = null;
		
		synchronized(mServerMap) {
			// Copied under the lock so the merge loop runs without holding it.
			serverList = new ArrayList<ServerBean>(mServerMap.values());
		}
		for(ServerBean bean : serverList) {
			
			mergeServer(bean);
		}
		return mServer;
	}
	
	public ServerBean getServer() {
		// Writes the local settings onto the merged bean itself on each call, so every holder of
		// that bean sees them; returns null if no bean was merged.
		applyLocalSettings(mServer);

		return mServer;
	}
	
	private void applyLocalSettings(ServerBean bean) {
		if(null != bean) {
			if (mResolution != null) { 
				bean.setMacResolution(mResolution);
			}
			if(null != mTouchMode) {
				bean.setMacSessionTouchMode(mTouchMode);
			}
			bean.setMacPwd(mPwd);
			bean.setMacOsAcct(mOsAcct);
			bean.setMacOsPwd(mOsPwd);
			bean.setMacOsDomain(mOsDomain);
			bean.setMacPersonalCode(mPersonalCode);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer text = new StringBuffer();
		if(null == mServer) {
			text.append("null");
		}
		else {
			text.append(mServer.getMacOnline()? "online" : "offline");
			text.append(" TouchMode:" + getTouchMode().ordinal());
			text.append(" Resolution:" + mResolution);
			text.append(" OsDomain:" + mOsDomain);
			text.append(" OsAcct:" + mOsAcct);
			text.append(mServer.toLessString());
		}
		text.append(" clear:" + mIsClear);
		text.append(" bak size:" + mServerMapBak.size());
		synchronized(mServerMap) {
			text.append(" size:" + mServerMap.size());
			Iterator<Map.Entry<String, ServerBean>> iter = mServerMap.entrySet().iterator();
			int index = 0;
			while(iter.hasNext()) {
				text.append("\n");
				text.append(" item[" + index + "]:" + iter.next().getValue().toLessString());
				index++;
			}
		}
		return text.toString();
	}
	
	public boolean equal(ServerBean other) {
		return mServer.isSameUid(other);
	}
	
	public List<ServerBean> getCandidates() {
		List<ServerBean> candidates;
		
		synchronized(mServerMap) {
			// Between clearServerMap and the next updateServer the backup is returned, so callers
			// still get the entries seen before the clear.
			if(mIsClear) {
				candidates = new ArrayList<ServerBean>(mServerMapBak.values());
			} else {
				candidates = new ArrayList<ServerBean>(mServerMap.values());
			}
		}
		for(ServerBean bean : candidates) {
			applyLocalSettings(bean);
		}
		return candidates;
	}

	public boolean isSupportWakeOnLAN() {
		// An online merged server needs no wake-up; otherwise any entry whose net device type is 0
		// qualifies.
		if((null != mServer) && (mServer.getMacOnline())) {
			return false;
		}
		else {
			synchronized(mServerMap) {
				Iterator<Map.Entry<String, ServerBean>> iter = mServerMap.entrySet().iterator();
				while(iter.hasNext()) {
					if(iter.next().getValue().getMacNetDevType() == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the merged server is online; otherwise sends wake-on-LAN for each map
	 * entry of net device type 0, the same test isSupportWakeOnLAN uses.
	 */
	public WakeUpAgent doWakeUp(Context context) {
		WakeUpAgent agent = null;
		ServerBean server = getServer();
		if(null == server || !server.getMacOnline()) {
			agent = new WakeUpAgent(context);
			synchronized(mServerMap) {
				Iterator<Map.Entry<String, ServerBean>> iter = mServerMap.entrySet().iterator();
				while(iter.hasNext()) {
					ServerBean bean = iter.next().getValue();
					if(bean.getMacNetDevType() == 0) {
						agent.wakeOnLan(bean.getMacHWAddr(), bean.getMacIP(), 
								bean.getMacPort());
					}
				}
			}
			// STE only, once per item: the cloud wakes the server too.
			if (ProductPolicy.policyResolver.isSteProduct() && null != server) {
				agent.wakeOnLanSte(server);
			}
		}
		return agent;
	}
	
	/**
	 * Online servers sort before offline ones, then by name ascending ignoring case; each compare
	 * calls getServer, which also applies local settings.
	 */
	public static class OnlineNameComparator implements Comparator {
		public int compareServers(ServerListItem item1, ServerListItem item2) {
			int rc = 0;
			ServerBean server1 = item1.getServer();
			ServerBean server2 = item2.getServer();
			String name1 = server1.getMacName();
			String name2 = server2.getMacName();

			if (server1.getMacOnline() != server2.getMacOnline()) {
				if (server1.getMacOnline()) {
					rc = -1;
				} else if (server2.getMacOnline()) {
					rc = 1;
				}
			} else {
				if (name2.compareToIgnoreCase(name1) < 0) {
					rc = 1;
				} else if (name2.compareToIgnoreCase(name1) <= 0) {
					rc = 0;
				} else {
					rc = -1;
				}
			}
			return rc;
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareServers((ServerListItem) object1, (ServerListItem) object2);
		}
	}

	/**
	 * Online first, then lower RDP type, then non-group before group, then name ignoring case; for
	 * example two online servers with RDP types 0 and 1 put type 0 first whatever their names.
	 */
	public static class RankComparator implements Comparator {
		public int compareServers(ServerListItem item1, ServerListItem item2) {
			int rc = 0;
			ServerBean server1 = item1.getServer();
			ServerBean server2 = item2.getServer();

			if (server1.getMacOnline() != server2.getMacOnline()) {
				if (server1.getMacOnline()) {
					rc = -1;
				} else if (server2.getMacOnline()) {
					rc = 1;
				}
			} else {
				int type1 = server1.getMacRDPType();
				int type2 = server2.getMacRDPType();
				if (type1 != type2) {
					if (type1 < type2) {
						rc = -1;
					} else {
						rc = 1;
					}
				} else {
					int group1 = server1.isGroup() ? 1 : 0;
					int group2 = server2.isGroup() ? 1 : 0;
					if (group1 != group2) {
						if (group1 < group2) {
							rc = -1;
						} else {
							rc = 1;
						}
					} else {
						String name1 = server1.getMacName();
						String name2 = server2.getMacName();
						if (name2.compareToIgnoreCase(name1) < 0) {
							rc = 1;
						} else if (name2.compareToIgnoreCase(name1) <= 0) {
							rc = 0;
						} else {
							rc = -1;
						}
					}
				}
			}
			return rc;
		}

		@Override
		public int compare(Object object1, Object object2) {
			return compareServers((ServerListItem) object1, (ServerListItem) object2);
		}
	}
	
	/**
	 * Type 1 keeps groups, 2 non-groups, 3 anything whose RDP type isn't 1, 4 RDP type at most 1;
	 * the default 0 and any other value reject every item that has a merged server, while an item
	 * without one always passes.
	 */
	public static class TypeFilter extends ChainedFilter {
		private int filterType;

		public TypeFilter() {
			super();
			filterType = 0;
		}

		public TypeFilter(ChainedFilter next) {
			super(next);
			filterType = 0;
		}

		public TypeFilter(boolean endFilter) {
			super(endFilter);
			filterType = 0;
		}

		public void setFilterType(int type) {
			filterType = type;
		}

		protected boolean matchesFilter(ServerListItem item) {
			boolean match = true;
			ServerBean bean = item.getServer();
			if (bean != null) {
				switch (filterType) {
				case 1:
					match = bean.isGroup();
					break;
				case 2:
					match = !bean.isGroup();
					break;
				case 3:
					match = (bean.getMacRDPType() != 1);
					break;
				case 4:
					match = (bean.getMacRDPType() <= 1);
					break;
				default:
					match = false;
					break;
				}
			}
			return match;
		}

		@Override
		protected boolean matches(Object object) {
			return matchesFilter((ServerListItem) object);
		}
	}

	/**
	 * Keeps items that have no merged server or whose merged server is offline.
	 */
	public static class OfflineFilter extends ChainedFilter {

		public OfflineFilter() {
			super();
		}

		public OfflineFilter(boolean endFilter) {
			super(endFilter);
		}

		public OfflineFilter(ChainedFilter next) {
			super(next);
		}

		protected boolean matchesFilter(ServerListItem item) {
			ServerBean bean = item.getServer();
			return ((bean == null) || (!bean.getMacOnline()));
		}

		@Override
		protected boolean matches(Object object) {
			return matchesFilter((ServerListItem) object);
		}
	}

	/**
	 * Key is IP and port joined by a colon; Locale.US keeps the port digits ASCII whatever the
	 * device locale.
	 */
	private String buildKey(ServerBean bean) {
		return String.format(Locale.US, "%s:%d", 
				bean.getMacIP(), bean.getMacPort());
	}

	/**
	 * The first bean is taken as is; later ones replace mServer only where policyTable allows.
	 * Force-auth is copied from the incoming bean onto whichever bean wins, and the previous
	 * mServer's BE server pack is carried over when the winner has none.
	 */
	private synchronized void mergeServer(ServerBean serverBean) {
		ServerBean.BEServerPack pack = null;
		if (mServer != null) {
			pack = mServer.getMacBeServerPack();
		}
		if (mServer == null) {
			mServer = serverBean;
		} else if (policyTable[parsePolicyIndex(mServer)][parsePolicyIndex(serverBean)]){
			mServer = serverBean;
		}
		if ((mServer != null) && (serverBean != null)) {
			mServer.setMacForceAuth(serverBean.getMacForceAuth());
		}
		if ((pack != null) && (mServer != null) && (mServer.getMacBeServerPack() == null)) {
			mServer.setMacBeServerPack(pack);
		}
	}
	
	public static int parsePolicyIndex(ServerBean bean) {
		// Adds 1 for offline and 2 for work type 2: online type 1 gives 0, offline type 1 gives 1,
		// online type 2 gives 2, offline type 2 gives 3.
		return (bean.getMacOnline() ? 0 : 1) + (2 == bean.getMacWorkType() ? 2 : 0);
	}
}
