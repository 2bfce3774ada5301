/*
 * Shows one platform's gamepad profiles in a list, where platform value 3 selects the Mac asset
 * directory and preference key and any other value selects Windows. The constructor starts a
 * worker thread that loads user profiles and then builtin ones through ProfileManager, parses
 * each, and posts every parseable item to a Handler. The Handler adds them to the list and, after
 * the last one, chooses the selection from the saved preference, falling back to
 * Common.getProfilePath. The selection reaches the OnProfileLoadedListener whether that listener
 * is set before or after loading ends. In edit mode user items show a delete icon, and confirming
 * removes the file, its sync entry and the row.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.xpad.bar.ProfileManager.Item;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManagerAdapter extends BaseAdapter implements EditableAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");

    private static final int MSG_LOAD_ITEM = 1;
    /**
     * A Handler built without arguments uses the Looper of the constructing thread, so the items
     * list is changed only on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_ITEM:
                ProfileManager.Item item = (Item) msg.getData().getSerializable("Item");
                // Skips an item whose unique name is already listed, so a repeated load does not
                // add it twice.
                if (findItem(item) == null) {
                    items.add(item);
                    notifyDataSetChanged();
                }
                break;
            case MSG_SELECT_CURRENT:
            	String pref = platform ==3?PREF_CURRENT_PROFILE_MAC:PREF_CURRENT_PROFILE_WIN;
                String uuid = prefs.getString(pref, null);
                String userProfileName = Common.getProfilePath(platform); 
                ProfileManager.Item selection = null;
                ProfileManager.Item defaultOne =  null;
                // A saved file name wins over the default one. If neither matches, selectedItem
                // becomes null and no listener is notified.
                for (ProfileManager.Item it : items) {
                    if (it.mFileName.equals(uuid)) {
                        selection = it;
                    }
                    if (it.mFileName.equals(userProfileName)) {
                        defaultOne = it;
                    }
                }
                selectedItem = null != selection ? selection : defaultOne;
                notifySelectionLoaded();
                break;
            }
        }
    };

    private static final int MSG_SELECT_CURRENT = 2;
    
    /**
     * getData runs on this worker thread, so XML parsing happens off the Handler's thread and the
     * result is cached in each Item. Items whose data is null are dropped. User items arrive
     * first, newest first, and builtin items follow in asset listing order.
     */
    private final Runnable loader = new Runnable() {
        @Override
        public void run() {
        	String path = platform==3?ProfileManager.MAC_PROFILES_DIR:ProfileManager.WIN_PROFILES_DIR;
            ArrayList<Item> target = new ArrayList<Item>();
            manager.loadUserProfiles(target);
            manager.loadBuiltinProfiles(target,path);
            for (Item item : target) {
                if (item != null && item.getData() != null) {
                    Message msg = handler.obtainMessage(MSG_LOAD_ITEM);
                    Bundle b = new Bundle();
                    b.putSerializable("Item", item);
                    msg.setData(b);
                    msg.sendToTarget();
                }
            }
            // Sent after all the item messages to the same queue, so the selection step sees every
            // loaded item.
            handler.obtainMessage(MSG_SELECT_CURRENT).sendToTarget();
        }
    };
    
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final ProfileManager manager;
    private final AssetManager assets;
    private final LayoutInflater inflater;
    private final Context context;
    private final SharedPreferences prefs;
    private final int platform;
    private static final String PREF_CURRENT_PROFILE_WIN = "GAMEPAD_CURRENT_PROFILE_WIN";
    private static final String PREF_CURRENT_PROFILE_MAC = "GAMEPAD_CURRENT_PROFILE_MAC";
    /**
     * Loading begins at once, so rows appear asynchronously after construction.
     */
    public ProfileManagerAdapter(Context ctx, ProfileManager manager, int platform) {
        this.context = ctx;
        this.manager = manager;
        this.platform = platform;
        this.assets = this.context.getAssets();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs  = Common.getAppPreferences(context);
        new Thread(loader).start();
    }
    
    public void resetState() {
    }
    
    private ProfileManager.Item selectedItem;
    private boolean editMode;
    private OnProfileLoadedListener listener;
    
    /**
     * Called both after loading and on listener registration; it does nothing until both a
     * listener and a selection exist.
     */
    private void notifySelectionLoaded() {
        if (listener != null && selectedItem != null) {
            listener.onProfileLoaded(selectedItem);
        }
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids come from Item.getId, which depends only on the flag and file name.
        return true;
    }

    /**
     * Decodes on every call with no cache, so each getView bind reads the thumbnail again.
     */
    private Bitmap loadThumbnail(ProfileManager.Item item) {
        InputStream thumb = null;
        Bitmap bitmap = null;
        try {
            if (item.mIsBuiltin) {
                thumb = assets.open(item.mThumbName);
            } else {
                thumb = new FileInputStream(item.mThumbName);
            }
            // Thumbnails for builtin items come from assets, and those for user items from
            // absolute files. Any failure is logged and gives null, which leaves the view
            // without an image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;

            bitmap = BitmapFactory.decodeStream(thumb, null, null);
        } catch (Exception e) {
            LOGGER.error("ProfileManagerAdapter::getView", e);
        } finally {
            if (thumb != null) {
                try {
                    thumb.close();
                } catch (Exception e) {
                    LOGGER.error("ProfileManagerAdapter::getView", e);
                }
            }
        }
        return bitmap;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder;

        ProfileManager.Item item = items.get(position);
        ProfileInfo profileInfo = item.getData();
        
        if (view == null) {
            view = inflater.inflate(R.layout.gamepad_profile_item, parent, false);
            holder = new ItemViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.profile_display_name);
            holder.thumbImage = (ImageView) view.findViewById(R.id.profile_display_thumb);
            holder.deleteIcon  = (ImageView) view.findViewById(R.id.profile_delete_icon);
            holder.logoImage = (ImageView) view.findViewById(R.id.profile_logo);
            
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }
        
        if (selectedItem != null && selectedItem.equals(item)) {
            view.setBackgroundResource(R.drawable.profile_list_image_bg);
        } else {
            view.setBackgroundResource(0);
        }
        
        if (profileInfo != null) {
            holder.nameText.setText(profileInfo.getTitle());
        }       
        
        if (editMode && !item.mIsBuiltin) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }
        
        if (item.mIsBuiltin) {
            holder.logoImage.setVisibility(View.VISIBLE);
        } else {
            holder.logoImage.setVisibility(View.INVISIBLE);
        }
        
        Bitmap image = loadThumbnail(item);
        if (image != null) {
            ViewGroup.LayoutParams layoutParams = holder.thumbImage.getLayoutParams();
            layoutParams.height = 180;
            // Keeps the aspect ratio at a fixed height of 180 px using integer division; for
            // example, a 320x240 image gives 180 * 320 / 240 = 240 px wide. The name text is then
            // set to the same width.
            layoutParams.width = 180 * image.getWidth() / image.getHeight();
            holder.thumbImage.setLayoutParams(layoutParams);
            holder.thumbImage.setImageDrawable(new BitmapDrawable(context.getResources(), image));
            holder.nameText.setWidth(layoutParams.width);
        } else {
            holder.thumbImage.setImageDrawable(null);
        }
        
        // A new listener on each bind ties the delete icon of a recycled row to its current item.
        holder.deleteIcon.setOnClickListener(new DeleteClickListener(item));
        return view;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }
    
    @Override
    public void setItem(Object profile,int index) {
        items.add(index, (ProfileManager.Item)profile);
        notifyDataSetChanged();
    }
    
    @Override
    public void removeItem(ProfileManager.Item item) {
        items.remove(item);
        manager.deleteProfile(item);
        ProfileSyncHandler.removeProfile(item.mFileName);
        notifyDataSetChanged();
    }
    
    /**
     * Linear search by unique name.
     */
    private ProfileManager.Item findItem(ProfileManager.Item item) {
        for(ProfileManager.Item pItem : items) {
            if(pItem.equals(item)) { return pItem; }
        }
        return null;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int storageId) {        
        return items.get(storageId).getId();
    }
    
    /**
     * Returns -1 for null or when no item has the same unique name.
     */
    public int indexOf(ProfileManager.Item item) {
        if(item == null) {
            return -1;
        }
        int count = items.size();
        ProfileManager.Item currItem = null;
        for(int i = 0; i < count; i++) {
            currItem = items.get(i);
            if(currItem.equals(item)) {
                return i;
            }
        }
        return -1;
    }
    public ProfileManager getManager() {
		return manager;
	}
    
    public static class ItemViewHolder {
        public TextView nameText;
        public ImageView thumbImage;
        public ImageView deleteIcon;
        public ImageView logoImage;
    }

	public interface OnProfileLoadedListener {
        public void onProfileLoaded(ProfileManager.Item item);
    }
	
	/**
	 * Persists the file name under the platform's key. It has no effect when the same item is
	 * passed again.
	 */
	public void setSelectedItem(ProfileManager.Item item) {
        if (selectedItem == null || selectedItem.equals(item) == false) {
            selectedItem = item;
            String pref = platform ==3?PREF_CURRENT_PROFILE_MAC:PREF_CURRENT_PROFILE_WIN;
            // commit writes the preference synchronously before the list is refreshed.
            prefs.edit().putString(pref, selectedItem.mFileName).commit();
            notifyDataSetChanged();
        }
    }
	
    public void clear() {
        // Does not call notifyDataSetChanged, so the view updates only on the next notification.
        items.clear();
    }
    
    /**
     * Notifies at once, so a listener registered after loading still receives the current
     * selection.
     */
    public void setOnProfileLoadedListener(OnProfileLoadedListener listener) {
        this.listener = listener;
        notifySelectionLoaded();
    }
    
    private class DeleteClickListener implements View.OnClickListener {
        private Item item;
        
        public DeleteClickListener(Item item) {
            this.item = item;
        }
        @Override
        public void onClick(View v) {
            // On confirmation the item is removed. If it was selected, the selection moves to the
            // first remaining item without being saved to preferences, and the listener is told.
            ProfileDeleteDialog dialog = new ProfileDeleteDialog(context, item);
            dialog.setOnDeleteListener(new ProfileDeleteDialog.OnDeleteListener() {
                @Override
                public void onDeleteConfirmed() {
                    removeItem(item);
                    if (item.equals(selectedItem)) {
                        selectedItem = items.get(0);
                    }
                    notifySelectionLoaded();
                }
                
                @Override
                public void onDeleteCancelled() {
                }
            });
            dialog.show();
            // Edit mode ends as soon as the dialog opens, before the user answers.
            setEditMode(false);
        }
    }
}
