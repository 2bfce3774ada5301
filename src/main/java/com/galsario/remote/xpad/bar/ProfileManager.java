/*
 * Stores gamepad profiles as XML files with PNG thumbnails in a private directory per cloud
 * account, and reads them back from there or from bundled assets. The static methods derive that
 * root directory and run a one-time upgrade, which copies files from older private "profiles" and
 * "thumbs" directories into it and passes XML files through ProfileUpgradeTransformer. An
 * "upgraded" marker file records that the upgrade ran. An instance creates the directories, lists
 * builtin and user profiles as Item objects, and creates, saves and deletes user profile files
 * through its XmlMapper, while each Item loads its ProfileInfo lazily through its manager. The
 * constructor sets the static paths that user Items and saveProfileToExternal read, so one must be
 * constructed before those are used.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.galsario.remote.codec.Digests;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Spid;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.upgrade.ProfileUpgradeTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");
    /**
     * Asset directories holding builtin profiles; the adapter picks one of the two by platform.
     */
    static final String WIN_PROFILES_DIR = "profiles/win";
    static final String MAC_PROFILES_DIR = "profiles/mac";
    /**
     * Relative asset path for builtin thumbnails, opened through the AssetManager rather than the
     * file system.
     */
    static final String THUMBS_DIR = "thumbs";
    /**
     * Static and overwritten by every constructor call, so all Items see the paths of the most
     * recently built manager.
     */
    private static String profilesPath;
    private static String thumbsPath;
    /**
     * The root is a subdirectory of the private "csg" app directory, named by hashing a value
     * derived from the cloud account e-mail with a fixed suffix, so each account gets its own
     * profile tree.
     */
    public static File getRootDir(Context ctx) {
        AppPreferences ap = new AppPreferences(ctx);
        String email = ap.getCloudEmail();
        String spid = new Spid(email).getValue();
        String md5 = "";
        try {
            md5 = Digests.md5Hex((spid+"CSG").getBytes());
        } catch (Exception e1) {}
        // getDir creates the "csg" directory if it is missing, which lets upgradeProfiles create
        // the root below it with a plain mkdir.
        File fDir = ctx.getDir("csg", Context.MODE_PRIVATE);
        return  new File(fDir.getAbsolutePath()+File.separator+md5);
    }
    
    /**
     * True when either the root or its "upgraded" marker is missing; upgradeProfiles writes the
     * marker as its last step.
     */
    public static boolean needsUpgrade(Context ctx) {
    	File root = getRootDir(ctx);
    	File newStyle = new File(root.getAbsolutePath()+File.separator+"upgraded");
    	return !root.exists() || !newStyle.exists();
    }
    
    // the "upgraded" marker file is removed when an upgrade is needed, created otherwise
    public static void setNeedsUpgrade(Context ctx,boolean needsUpgrade) {
    	File root = getRootDir(ctx);
    	File newStyle = new File(root.getAbsolutePath()+File.separator+"upgraded");
    	// An IOException from createNewFile is ignored, which leaves the marker absent so
    	// needsUpgrade keeps returning true.
    	if(needsUpgrade) {
    		newStyle.delete();
    	} else {
    		try {
				newStyle.createNewFile();
			} catch (IOException e) {}
    	}
		
	}
    
    /**
     * Moves profiles from the old layout, where "profiles" and "thumbs" sit directly in the app's
     * private directories, to the same names under the per-account root.
     */
    public static void upgradeProfiles(Context ctx) {
    	File profileDir = ctx.getDir("profiles", Context.MODE_PRIVATE);
    	File profileThumbsDir = ctx.getDir("thumbs", Context.MODE_PRIVATE);

    	File root = getRootDir(ctx);
    	String rootPath = root.getAbsolutePath();
    	File profilesDir = new File(rootPath+File.separator+ "profiles"); 
    	File profilesThumbsDir = new File(rootPath+File.separator+ "thumbs"); 
    	
    	// mkdir creates one level only, so the root must exist before its two subdirectories are
    	// made.
    	if(!root.exists()) {
    		root.mkdir();
    	}
    	if(!profilesDir.exists()) {
    		profilesDir.mkdir();
    	}
    	if(!profilesThumbsDir.exists()) {
    		profilesThumbsDir.mkdir();
    	}
    	
    	// Copying runs only when the old profiles directory has entries, with thumbnails copied
    	// first; the marker is set either way, so an empty old layout still counts as upgraded.
    	if(profileDir.list().length!=0) {
    		copyProfiles(ctx, profileThumbsDir.getAbsolutePath(),profilesThumbsDir.getAbsolutePath());
    		copyProfiles(ctx, profileDir.getAbsolutePath(), profilesDir.getAbsolutePath());
    	}
    	setNeedsUpgrade(ctx,false);
    }
    
    /**
     * Copies the tree below source into target, recursing into subdirectories. Any exception is
     * printed and ends the loop for the current directory level, while a nested call catches its
     * own failures.
     */
    private static void copyProfiles(Context ctx ,String source ,String target) {
    	ProfileUpgradeTransformer tran = new ProfileUpgradeTransformer();
    	try {
    		String[] files = new File(source).list();
    		for(int i=0;i<files.length;i++) {
    			File temp = null;
    			// Joins source and entry name correctly whether or not source already ends with a
    			// separator.
    			if(source.endsWith(File.separator)){
    				temp = new File(source+files[i]);
    			}
    			else{
    				temp = new File(source+File.separator+files[i]);
    			}
    			if(temp.isFile()){
    				File temp_target = new File(target+File.separator+temp.getName().toString());
    				FileInputStream input = new FileInputStream(temp);
    				try {
    				FileOutputStream output = new FileOutputStream(temp_target);
    				try {
    				if(temp.getName().endsWith(".xml")) {
    					// The screen size in dp is set on the shared transformer before each XML
    					// file, so the upgraded layout is fitted to the current display.
    					DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    					tran.setDisplayWidth(ViewUtil.pxToDp(dm, dm.widthPixels));
    					tran.setDisplayHeight(ViewUtil.pxToDp(dm, dm.heightPixels));
    					tran.transform(input, output);
    				} else {
    					try {
        					byte[] b = new byte[1024];
        					int len = 0;
        					// Copies in 1024-byte chunks until read returns 0 or -1.
        					while((len=input.read(b))>0)
        					output.write(b,0,len);
        					}
        					catch(Exception e) {
        						e.printStackTrace();
        					}
    				}
    				
    				
    				output.flush();
    				} finally {
    				output.close();
    				}
    				} finally {
    				input.close();
    				}
    			}
    			else if(temp.isDirectory()){
    				// The target subdirectory is created before recursing so the files copied into
    				// it have a parent; mkdir suffices because this level already exists.
    				new File(target+File.separator+files[i]).mkdir();
    				copyProfiles(ctx, source+File.separator+files[i],target+File.separator+files[i]);
    			}
    		}
    		} 
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    
    	
    }
    
    /**
     * Holds only the builtin items from the latest loadBuiltinProfiles call, and stays null until
     * that method first runs.
     */
    static ArrayList<Item> loadedItems = null;
    public static ArrayList<Item> getLoadedItems() {
    	return loadedItems;
    }
    private final AssetManager assets;
	private final File profilesDir;
    /**
     * Unlike upgradeProfiles, this uses mkdirs, which also creates any missing parent directories.
     */
    public ProfileManager(Context ctx) {
    	String rootPath = getRootDir(ctx).getAbsolutePath();
        this.profilesDir = new File(rootPath + File.separator + "profiles");
        profilesPath = profilesDir.getAbsolutePath();
        thumbsPath = new File(rootPath + File.separator + "thumbs").getAbsolutePath();
        profilesDir.mkdirs();
        new File(thumbsPath).mkdirs();
        this.assets = ctx.getAssets();
    }
    
    /**
     * Per instance, so the first nextDefaultName call on a new manager gives "Profile1".
     */
    private int nameCounter = 0;
    public interface XmlMapper {
        public ProfileInfo parse(InputStream is);
        /**
         * Returns whether writing succeeded; saveProfile deletes the file when this is false.
         */
        public boolean serialize(ProfileInfo entry, OutputStream os);
    }
    private XmlMapper xmlMapper = new SimpleXmlProfileMapper();
    
    /**
     * Returns the number of items added, or -1 when the asset directory cannot be listed. Each
     * Item's name is the asset path, for example "profiles/win/x.xml".
     */
    public int loadBuiltinProfiles(List<Item> target, String dir) {
    	int loadedCount = 0;
    	String[] items = null;
    	loadedItems = new ArrayList<Item>();
    	try {
			items = this.assets.list(dir);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
    	for(String str : items) {
    		// Matching entries are skipped only when Common.isStEProduct() is true; otherwise
    		// every entry is loaded.
    		if(isFiltered(str)&&Common.isStEProduct()) {
    			continue;
    		}
    		else {
	    		String fileFullName = dir + File.separator + str;
	            Item item = new Item(fileFullName, true, this);
	    		target.add(item);
	    		loadedItems.add(item);
	    		loadedCount++;
    		}
    	}
    	return loadedCount;
    }
    
    /**
     * Case-insensitive substring test against three fixed words.
     */
    public boolean isFiltered(String str) {
    	return str.toLowerCase().contains("Diablo".toLowerCase())||str.toLowerCase().contains("WOW".toLowerCase())||str.toLowerCase().contains("PES".toLowerCase());
    }
    
    /**
     * Only regular files in the profiles directory become items, named by the bare file name.
     * Returns 0 when listFiles gives null.
     */
    public int loadUserProfiles(List<Item> target) {
        int loadedCount = 0;
        File[] profiles = this.profilesDir.listFiles();
        if (profiles != null) {
            for (File f: profiles) {
                if (f.isDirectory()) continue;
                target.add(new Item(f.getName(), false, this));
                ++loadedCount;
            }
            // Sorts the whole target list, including entries it held before this call, in
            // descending order, so the newest timestamp names come first.
            Collections.sort(target, Collections.reverseOrder(new ItemComparator()));
        }
        return loadedCount;
    }
    
    public class ItemComparator implements Comparator {
        @Override
        public int compare(Object o, Object p) {
            return compareItems((Item)o,(Item)p);
        }
    
        /**
         * Compares the text after the last underscore with ".xml" removed, numerically when both
         * parse as longs. Example: "a_12.xml" and "b_9.xml" give 12 and 9, so item1 is larger;
         * compared as text, "12" would sort before "9".
         */
        public int compareItems(Item item1, Item item2) {
        String f1  = item1.mFileName;
        String f2 = item2.mFileName;

        String[] nName1 = f1.split("_");
        String[] nName2 = f2.split("_");
        f1 = nName1[nName1.length-1];
        f2 = nName2[nName2.length-1];
        
        f1 = f1.replace(".xml", "");
        f2 = f2.replace(".xml", "");
        
        
        int result = 0;
        try{
            Long n1 = Long.parseLong(f1);
            Long n2 = Long.parseLong(f2);
            result = Long.compare(n1, n2);
        } catch(Exception e) {
            // names that are not timestamps are compared as text
            result = f1.compareTo(f2);
        }
        
        return result;
        }
    }
    
    /**
     * Builtin names are asset paths and user names are relative to profilesDir. Returns null when
     * the stream cannot be opened, and closes the stream once parsing finishes.
     */
    protected ProfileInfo readProfile(Item item) {
    	InputStream is = null;
        if (item.mIsBuiltin) {
            try {
                is = this.assets.open(item.mFileName);
            } catch (IOException e) {
                return null;
            }
        } else {
            try {
            	File file = new File(profilesDir, item.mFileName);
                is = new FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
        }
        ProfileInfo p = xmlMapper.parse(is);
        try {is.close();} catch (IOException e) {}
        return p;
    }
    
    /**
     * The name is the current time in milliseconds plus ".xml". If that file already exists, the
     * loop sleeps 1 ms and tries again, so an existing file is never reused. Returns null if
     * saving fails.
     */
    public Item createProfile(ProfileInfo pi) {
        String fName;
        File file = null;
        do {
            if (file != null) SystemClock.sleep(1);
            fName = generateFileName();
            file = new File(profilesDir, fName);
        } while (file.exists() == true);
        Item item = new Item(fName, false, this);   
        return saveProfile(item, pi);
    }
    
    /**
     * Overwrites the item's file. A failed close also counts as failure, and on success the
     * ProfileInfo is cached in the item so getData will not reread the file.
     */
    public Item saveProfile(Item item, ProfileInfo p) {
        File file = new File(profilesDir, item.mFileName);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        boolean result = xmlMapper.serialize(p, os);
        try {os.close();} catch (IOException e) {result = false;}
        if (result == false) {
            // delete broken xml file
            file.delete();
            return null;
        }
        item.mInstance = p;
        return item;
    }
    
    /**
     * Throws IllegalArgumentException for builtin items. For user items mThumbName is already an
     * absolute path built from thumbsPath. The results of both deletes are ignored.
     */
    public void deleteProfile(Item profile) {
        if (profile.mIsBuiltin) throw new IllegalArgumentException("cannot delete builtin profilre");
        new File(profilesDir, profile.mFileName).delete();
        new File(profile.mThumbName).delete();
    }
    
    private String generateFileName() {
        long time = System.currentTimeMillis();
        return time + ".xml";
    }
    
    public String nextDefaultName() {
        return String.format(Locale.US, "Profile%d", ++nameCounter);
    }
    
    
    /**
     * Serializable so the adapter can pass it through a Bundle. Its identity is the builtin flag
     * plus the file name, held in mUniqueName.
     */
    public static class Item implements Serializable {
    	
    	private static final long serialVersionUID = 1L;

		public final String mFileName;
        public final boolean mIsBuiltin;
        public final String mThumbName;
        private final String mUniqueName;
        private final ProfileManager mManager;
        /**
         * Cached parsed profile, null until getData or saveProfile fills it.
         */
        protected ProfileInfo mInstance;
        protected Item(String fileName, boolean isBuiltin, ProfileManager manager) {
            mFileName = fileName;
            mIsBuiltin = isBuiltin;
            mManager = manager;
            String tmpStr;
            // Used by equals, getId and toString, so two Items with the same flag and file name
            // count as equal.
            mUniqueName = "Profile {" +
                          " mIsBuiltin:" + mIsBuiltin +
                          ", mFileName:'" + mFileName + '\'' +
                          '}';
            mInstance = null;
            if (mIsBuiltin) {
				// Example: "profiles/win/x.xml" splits to "win/x.xml", then to "win/x", giving the
				// asset path "thumbs/win/x.png".
				tmpStr = mFileName.split("profiles/")[1].split(".xml")[0]+".png";
				mThumbName = THUMBS_DIR + File.separator + tmpStr;
            }
            else {
            	// Example: "123.xml" gives "123.png" under the absolute thumbsPath.
            	tmpStr = mFileName.split(".xml")[0]+".png";
            	mThumbName = thumbsPath + File.separator + tmpStr;
            }
        }
        
        /**
         * Reads lazily on first call. A null result is not cached, so the read is tried again on
         * the next call.
         */
        public ProfileInfo getData() {
            if (mInstance == null) {
                mInstance = mManager.readProfile(this);
            }
            return mInstance;
        }
        
        /**
         * Copies the profile file from profilesPath to the root of external storage under the same
         * name, in 5 KB chunks. Returns null when storage is not mounted; otherwise it returns the
         * external path, even when the copy threw and only printed the exception.
         */
        public String saveProfileToExternal() {
        	int len;
        	byte[] buffer = new byte[1024*5];
        	String Dir = null;
        	FileInputStream input = null;
        	FileOutputStream output = null;
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		Dir = profilesPath + File.separator + mFileName;
        		String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				try {
					input = new FileInputStream(Dir);
					output = new FileOutputStream(sdCardDir+File.separator+mFileName);
					while((len=input.read(buffer))!=-1) {
						output.write(buffer,0,len);
					}
					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the streams again in case the try block ended before its own close
					// calls.
					try { if (output != null) output.close(); } catch (IOException e) {}
					try { if (input != null) input.close(); } catch (IOException e) {}
				}
				
        		Dir = sdCardDir + File.separator + mFileName;
        	}
        	return Dir;
        }
        
        /**
         * Overloads rather than overrides equals(Object), so collection methods such as
         * ArrayList.remove still compare by reference.
         */
        public boolean equals(Item item) {
            return item == null ? false : mUniqueName.equals(item.mUniqueName);
        }
        
        /**
         * A hash of the unique name, which the adapter uses as its stable row id; different items
         * can share an id if their hashes collide.
         */
        public long getId() {
            return mUniqueName.hashCode();
        }
        
        @Override
        public String toString() {
            return new StringBuffer()
                    .append(mUniqueName)
                    .toString();
        }
    }    

}
