/*
 * Builds and runs an on-screen gamepad overlay inside a host RelativeLayout: the constructor
 * inflates the root layout, wires the toolbar, the collapsed profile-bar icon strip, the
 * horizontal profile list, the widget layer and the profile editor, then keeps the overlay hidden
 * until show2. Clicks, background touches and messages from the inner XPadHandler all go to a few
 * toggle methods, which keep the toolbar and the icon strip mutually exclusive and dim the toolbar
 * while the list is open. Picking a profile goes through selectProfile, which draws it on the
 * widget layer, binds it and updates the list and share button. The editor callback creates,
 * overwrites or deletes profiles and then restores the toolbar, and the host learns of state
 * changes through numbered messages on the handler passed in.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.BitmapSaver;
import com.galsario.remote.xpad.ProfileBinder;
import com.galsario.remote.xpad.XPadWidgetLayer;
import com.galsario.remote.xpad.editor.Editor;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnClickListener so that every button registered in setupToolbarButtons reports to the
 * single onClick switch below.
 */
public class XPadOverlay implements View.OnClickListener {

	private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    public static final String FIRST_RUN_PREF_KEY="XPAD_FIRST_RUN";
    /**
     * Defaults to true; the first profile picked from the list keeps the toolbar visible and
     * clears this flag, and later picks hide the toolbar instead.
     */
    public static final String FIRST_INIT_PREF_KEY="XPAD_FIRST_INIT";
    public static final String FIRST_ADD_PROFILE_PREF_KEY="XPAD_FIRST_ADD_PROFILE";
    /**
     * Defaults to true until the first editor save, which clears it and sets
     * FIRST_ADD_PROFILE_PREF_KEY so the next opening of the list shows the deletion hint once.
     */
    public static final String FIRST_EDIT_COMMIT_PREF_KEY="XPAD_FIRST_EDIT_COMMIT";

    /**
     * Holds the transparency seek bar progress; every reader turns it into alpha as 0.9 - value /
     * 100.
     */
    public static final String WIDGET_ALPHA_PREF_KEY ="PREFS_WIDGET_ALPHA";
    /**
     * When true, maybeShowIconUpdateHint never posts its hint.
     */
    public static final String NEVER_SHOW_ICON_UPDATE_PREF_KEY ="XPAD_NEVERSHOW_ICON_UPDATE";

	private final Context context;

	/**
	 * Assigned in the constructor after initProfileList, but the list listeners that read it only
	 * run on later user events.
	 */
	private final SharedPreferences prefs;

	/**
	 * handle all message from user interaction
	 *
	 */
    public class XPadHandler extends Handler {

        /**
         * Message codes sent to messageHandler, by the icon strip it is passed to and by the
         * delayed deletion hint in toggleProfileList.
         */
        public static final int MSG_TOGGLE_TOOLBAR = 1;
        public static final int MSG_TOGGLE_ALL_KEYS = 2;
        public static final int MSG_TOGGLE_PROFILE_LIST = 3;
        public static final int MSG_SHOW_DELETION_HINT = 4;
        public static final int MSG_HIDE_TOOLBAR_LIST = 5;
        public static final int MSG_HIDE_OVERLAY = 6;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_TOGGLE_TOOLBAR:
                    toggleToolbar();
                    break;
                case MSG_TOGGLE_ALL_KEYS:
                    toggleAllKeys();
                    break;
                case MSG_TOGGLE_PROFILE_LIST:
                    toggleProfileList();
                    break;
                case MSG_SHOW_DELETION_HINT:
                    showDeletionHint();
                    break;
                case MSG_HIDE_TOOLBAR_LIST:
                    // Hides only the profile list bar, with animation; the toolbar keeps its
                    // current state.
                    setProfileListVisibility(View.GONE, true);
                    break;
                case MSG_HIDE_OVERLAY:
                    hide();
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * profile layout
	 */
	private final ServerInfoBean serverInfo;
	/**
	 * Bound to the newly selected item on every selectProfile call.
	 */
	private final ProfileBinder profileBinder;
	/**
	 * Holds the toolbar and profile list bar, and is the container handed to the widget layer and
	 * the editor.
	 */
	private final FrameLayout gamepadFrame;
	private final RelativeLayout rootLayout;
	/**
	 * Host container; rootLayout is added to it in the constructor and removed in destroy.
	 */
	private final RelativeLayout parentLayout;
	private final LinearLayout toolbar;
	private final LinearLayout toolbarScrollPanel;
	private final LinearLayout profileListBar;
	/**
	 * Collapsed icon strip that setToolbarVisibility shows whenever the toolbar is hidden and
	 * hides whenever it is shown.
	 */
	private final ProfileBarIcon profileBarIcon;
	/**
	 * Host handler that receives the overlay's numbered messages (501, 504, 505 to 507, 509, 510)
	 * and runs the deletion hint timeout.
	 */
	private final Handler handler;

	/**
	 * Alias of View.VISIBLE that show2 uses.
	 */
	public final static int VIEW_VISIBLE = View.VISIBLE;

    /**
     * Toolbar buttons keyed by view id; filled by setupToolbarButtons and walked by
     * setToolbarEnabled to dim or restore them.
     */
    private HashMap<Integer, View> toolbarViews;
    private HashMap<Integer, View> profileBarIconViews;

    /**
	 * profile list
	 */
	private ProfileManager profileManager;
	private ProfileManagerAdapter profileAdapter;
	private HorizontalListView profileListView;
	/**
	 * Null after show2 until a profile is loaded through profileLoadedListener or picked from the
	 * list.
	 */
	private ProfileManager.Item selectedItem;
	public ArrayList<String> profileNames;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the overlay.
     */
    private XPadHandler messageHandler = new XPadHandler();

    /**
	 * all keys mode
	 */
	private final XPadWidgetLayer widgetLayer;

	private final Editor editor;

	private PopupWindow shareMenuPopup;
	private PopupWindow helpMenuPopup;
	private PopupWindow settingMenuPopup;

	/**
	 * Receives background touches that are not used to leave edit mode or close the list.
	 */
	private View.OnTouchListener touchListener;

    /**
     * the click listener for all buttons
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xpad_toolbar_indicator: // toolbar icon
                toggleToolbar();
                break;
            case R.id.xpad_toolbar_allkeys: // eye icon
                toggleAllKeys();
                break;
            case R.id.xpad_toolbar_fold: // fold icon
                // While the list is open, the first press closes only the list; otherwise the
                // press toggles the toolbar.
                if(profileListBar.isShown())
                    setProfileListVisibility(View.GONE, true);
                else
                    toggleToolbar();
                break;
            case R.id.xpad_browseprofiles:
                toggleProfileList();
                break;
            case R.id.xpad_addnewprofile:
			{
				// create an empty profile
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// Converts the screen size to dp with ViewUtil.pxToDp so the new empty profile is
				// sized to the current display.
				int w = ViewUtil.pxToDp( metrics, metrics.widthPixels);
				int h = ViewUtil.pxToDp( metrics, metrics.heightPixels);

				// Passes the selected item's mIsBuiltin flag, or false when nothing is selected.
				editor.loadProfile( new ProfileInfo(w, h), selectedItem != null ? selectedItem.mIsBuiltin : false);
				editor.show(true);

				// Code 504 with arg1 1 marks entering the editor; onEditFinished sends the same
				// code with arg1 0, so the host always sees a matching pair.
				Message msg = handler.obtainMessage(504);
				msg.arg1 = 1;
				handler.sendMessage(msg);

                // created start editor mode, hide profiles and toolbar
                setProfileListVisibility(View.GONE, true);
                // Hides the list, the toolbar and the icon strip so the editor has the whole frame
                // to itself.
                setToolbarVisibility(View.GONE, true);
                setProfileBarIconVisibility(View.GONE);
				break;
			}
            case R.id.xpad_edit:
                // Editing needs a selected item with loaded data; otherwise the user only gets a
                // short prompt toast.
                if(selectedItem!=null && selectedItem.getData()!=null) {
                    // Hands the editor a new ProfileInfo built from the item's data, with the
                    // item's builtin flag.
                    ProfileInfo profileInfo = new ProfileInfo(selectedItem.getData());
                    editor.loadProfile(profileInfo, selectedItem.mIsBuiltin);
                    editor.show(false);

                    Message msg = handler.obtainMessage(504);
                    msg.arg1 = 1;
                    handler.sendMessage(msg);

				    // created start editor mode, hide profiles and toolbar
                    setProfileListVisibility(View.GONE, true);
                    setToolbarVisibility(View.GONE, true);
                    setProfileBarIconVisibility(View.GONE);
                }
                else{
                    Toast.makeText(context, context.getString(R.string.xpad_prompt_select_profile), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.xpad_share:
                // The share, settings and help popups are created on first use and reused; a
                // second press dismisses them.
                toggleShareMenu(v);
                break;
            case R.id.xpad_allKeys:
                LOG.debug("SHOW HIDE ALL KEYS");
                // Same action as the eye icon in the icon strip.
                toggleAllKeys();
                break;
            case R.id.xpad_config:
                toggleSettingMenu(v);
                break;
            case R.id.xpad_help:
                toggleHelpMenu(v);
                break;
            case R.id.xpad_exit:
                hide();
                break;
        }
    }

	/**
	 * profile list adapter click listener
	 */
	ProfileManagerAdapter.OnProfileLoadedListener profileLoadedListener = new ProfileManagerAdapter.OnProfileLoadedListener(){

		@Override
		public void onProfileLoaded(ProfileManager.Item item) {
			// Only called while the overlay is shown, because show2 registers this listener and
			// hide removes it.
			selectProfile(item);
		}
	};

	/**
	 * callback for editor
	 */
	private Editor.EditorCallback editorCallback = new Editor.EditorCallback() {
		// Called when the editor commits; first2create and the selected item's builtin flag decide
		// whether a new file is created or the current one is overwritten.
		@Override
		public void onSave(ProfileInfo data, boolean first2create, Bitmap thumbnail) {
			ProfileManager manager = profileAdapter.getManager();

			ProfileManager.Item newPofile = null;
			// A builtin selection is never overwritten: its edits are saved as a new user profile
			// instead.
			if (first2create || selectedItem.mIsBuiltin) {  // create a new profile
				// An empty title gets the manager's next default name before the profile is
				// created.
				if (TextUtils.isEmpty(data.getTitle())) {
					data.setTitle(manager.nextDefaultName());
				}
				newPofile = manager.createProfile(data);
				saveThumbnail(thumbnail, newPofile);
				if (newPofile != null) {
					// The new profile is placed at adapter position 0 so it heads the list.
					profileAdapter.setItem(newPofile, 0);
				}
			} else {
				// Existing user profile: saved over selectedItem, and the list is redrawn to show
				// the change.
				newPofile = manager.saveProfile(selectedItem, data);
				saveThumbnail(thumbnail, selectedItem);
				profileAdapter.notifyDataSetChanged();
			}
			// When no item comes back, nothing is marked or reselected, but the editor still
			// closes below.
			if (newPofile != null) {
				// Marks the file for syncing; ProfileSyncHandler.sync(true) is called from
				// onBackPressed when the overlay gives up the back key.
				ProfileSyncHandler.markChanged(newPofile.mFileName);
				// Reselecting redraws the widget layer and thumbnail state from the saved data.
				selectProfile(newPofile);
			}

			onEditFinished();
            // Runs only on the first commit ever (the key defaults to true); it arms the one-time
            // deletion hint that toggleProfileList shows.
            if(prefs.getBoolean(FIRST_EDIT_COMMIT_PREF_KEY, true)) {
                prefs.edit().putBoolean(FIRST_ADD_PROFILE_PREF_KEY, true)
                            .putBoolean(FIRST_EDIT_COMMIT_PREF_KEY, false)
                            .commit();
            }
		}

		@Override
		public void onCancel() {
			onEditFinished();
		}

		@Override
		public void onDelete() {
			// Deleting a builtin profile is treated as a cancel, so builtin items are never
			// removed.
			if (selectedItem.mIsBuiltin) {
				onCancel();
			} else {
				// After removal the item at position 0 becomes the selection and the list scrolls
				// there.
				profileAdapter.removeItem(selectedItem);
				selectProfile((ProfileManager.Item) profileAdapter.getItem(0));
				profileListView.setSelection(0);

				onEditFinished();
			}
		}

		// Shared end of save, cancel and delete: hides the list, shows the toolbar, sends 504 with
		// arg1 0 and restores the widget layer.
		private void onEditFinished() {
			// the editor is finished, hide the profile list and re-show the toolbar
            setProfileListVisibility(View.GONE, true);
            setToolbarVisibility(View.VISIBLE, true);

			Message msg = handler.obtainMessage(504);
			msg.arg1 = 0;
			handler.sendMessage(msg);

			// Pairs with the release in onDismiss.
			widgetLayer.restore();
		}
		@Override
		public void onDismiss() {
			widgetLayer.release();
		}

		// Skips the write when either argument is null; for a file name "pad1.xml" the thumbnail
		// goes to rootDir + "/thumbs/pad1.png".
		private void saveThumbnail(Bitmap thumbnail, ProfileManager.Item item) {
			if (thumbnail != null && item != null) {
				String thumbFilePath = ProfileManager.getRootDir(context).getAbsolutePath() +
                        "/thumbs/"+ item.mFileName.split(".xml")[0] + ".png";
				BitmapSaver.save(thumbnail, thumbFilePath);
			}
		}
	};

	/**
	 * Order matters here: the views are looked up before the button and list setup that uses them,
	 * and the editor is built last on the finished frame.
	 */
	public XPadOverlay(final Context context, final RelativeLayout parentLayout,
					   final Handler handler, final ServerInfoBean serverInfo ) {


		this.context = context;
		this.parentLayout = parentLayout;
		this.handler = handler;
		this.serverInfo = serverInfo;

		// binding layer
		profileBinder = new ProfileBinder(context);

        LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false so the layout params come from parentLayout, then
        // attaches it explicitly with addView.
        rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.xpad_root, parentLayout, false);
        // setup the tap for the root view
        rootLayout.findViewById(R.id.gamepad_widget_container_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the touch first leaves list edit mode, or else closes an open
                // list, and is consumed; any other touch goes to touchListener. Returning true
                // keeps the whole gesture on the background.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (profileAdapter.isEditMode()) {
                        profileAdapter.setEditMode(false);
                        return true;
                    } else if (profileListBar.isShown()) {
                        setProfileListVisibility(View.GONE, true);
                        return true;
                    }
                }
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                return true;
            }
        });
        parentLayout.addView(rootLayout);

        gamepadFrame = (FrameLayout) rootLayout.findViewById(R.id.gamepad_frame);

        profileBarIcon = new ProfileBarIcon(context, rootLayout, messageHandler);
        toolbar = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar);
        profileListBar = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_profile_list_bar);
        toolbarScrollPanel = (LinearLayout) gamepadFrame.findViewById(R.id.xpad_toolbar_scrollpanel);
        toolbarScrollPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same closing rules as the background, but other touches return false so the
                // panel's normal touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if(profileAdapter.isEditMode()){
                        profileAdapter.setEditMode(false);
                        return true;
                    }
                    else if(profileListBar.isShown()){
                        setProfileListVisibility(View.GONE,true);
                        return true;
                    }
                }
                return false;
            }
        });

        // Needs toolbar and profileBarIcon to be assigned first.
        setupToolbarButtons(toolbar);
        setupProfileBarIcons(profileBarIcon);
        // The server type is used as the pad type for both the adapter and the editor.
        initProfileList(context, serverInfo.getType());


		prefs = Common.getAppPreferences(context);
		// Initialises syncing before any save can call markChanged.
		ProfileSyncHandler.init(context);
		widgetLayer = new XPadWidgetLayer(gamepadFrame);

		editor = new Editor(context, gamepadFrame, editorCallback, handler, serverInfo.getType());
		// The overlay stays hidden until show2.
		rootLayout.setVisibility(View.GONE);
	}

    /**
     * register the click listener for each toolbar button
     * @param root the toolbar holding the buttons
     */
    private void setupToolbarButtons(ViewGroup root) {
        // Ids not found in the layout are skipped, so the map only holds buttons that exist.
        toolbarViews = new HashMap<Integer, View>();

        final int[] resIds = new int[] {
            R.id.xpad_toolbar_fold,
            R.id.xpad_browseprofiles,
            R.id.xpad_addnewprofile,
            R.id.xpad_edit,
            R.id.xpad_share,
            R.id.xpad_allKeys,
            R.id.xpad_config,
            R.id.xpad_help,
            R.id.xpad_exit
        };
        for(int i =0; i< resIds.length; i++) {
            View v = root.findViewById(resIds[i]);
            if(v!=null) {
                v.setOnClickListener(this);
                toolbarViews.put(v.getId(), v);
            }
        }
    }

    /**
     * Only records the icon views so setToolbarEnabled can dim them; no click listener is attached
     * here.
     */
    private void setupProfileBarIcons(ProfileBarIcon root) {
        profileBarIconViews = new HashMap<Integer, View>();
        final int[] resIds = new int[] {
            R.id.xpad_toolbar_indicator,
            R.id.xpad_toolbar_allkeys,
            R.id.xpad_toolbar_browseprofiles
        };

        for(int i =0; i< resIds.length; i++) {
            View v = root.findChildView(resIds[i]);
            if(v!=null) {
                profileBarIconViews.put(v.getId(), v);
            }
        }
    }

    /**
     * The browse button and its icon twin are never disabled, so the list can still be closed
     * while the rest is dimmed to 0.5 alpha.
     */
    private void setToolbarEnabled(boolean enabled) {
        for (View view : toolbarViews.values()) {
            if(R.id.xpad_browseprofiles != view.getId()) {
                view.setEnabled(enabled);
                view.setClickable(enabled);
                view.setAlpha(enabled? 1.0f : 0.5f);
            }
        }
        for (View view : profileBarIconViews.values()) {
            if(R.id.xpad_toolbar_browseprofiles != view.getId()) {
                view.setEnabled(enabled);
                view.setClickable(enabled);
                view.setAlpha(enabled? 1.0f : 0.5f);
            }
        }

        // Enabling re-enables share for every button, so it is dimmed again when the selection is
        // builtin.
        if(selectedItem!=null && enabled) {
            setShareEnabled(!selectedItem.mIsBuiltin);
        }
    }

    /**
     * Share is only usable for user profiles; builtin ones get it dimmed.
     */
    private void setShareEnabled(boolean enabled) {
        View view = toolbar.findViewById(R.id.xpad_share);
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled? 1.0f : 0.5f);
    }

    /**
     * Posts message 510 at most once per call, at the first button widget whose foreground-up icon
     * equals "csg_icon_empty" ignoring case, unless the never-show preference is set.
     */
    private void maybeShowIconUpdateHint(boolean shouldCheckProfileStatus) {
        if(shouldCheckProfileStatus
            && true!= prefs.getBoolean(NEVER_SHOW_ICON_UPDATE_PREF_KEY,false)) {
            for(WidgetInfo widget : selectedItem.getData().getWidgetList()) {
                if(DeviceInfo.DeviceType.BUTTON == widget.getDeviceType()
                    && "csg_icon_empty".equalsIgnoreCase(widget.getForegroundUp())) {
                        // a button still uses the empty icon
                    handler.obtainMessage(510).sendToTarget();
                    break;
                }
            }
        }
    }

    private void initProfileList(final Context context, final int padType) {
		// setup profile list
		profileListView = (HorizontalListView) profileListBar.findViewById(R.id.profile_list_view);
		profileManager = new ProfileManager( context );
		profileAdapter = new ProfileManagerAdapter( context, profileManager, padType);
		profileListView.setAdapter(profileAdapter);
        profileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Long press puts the adapter in edit mode; returning true stops the click
                // listener from firing as well.
                profileAdapter.setEditMode(true);
                return true;
            }
        });

		profileListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
				// Whatever in edit mode, just back to normal mode.
				if( profileAdapter.isEditMode() ) {
					profileAdapter.setEditMode( false );

				} else { // load this profile and hide the profile list bar
					selectProfile( (ProfileManager.Item)profileAdapter.getItem(position) );
                    setProfileListVisibility(View.GONE, false);
                    // The first pick ever leaves the toolbar open; later picks hide it, which
                    // brings the icon strip back.
                    if(prefs.getBoolean(XPadOverlay.FIRST_INIT_PREF_KEY, true)) {
                        prefs.edit().putBoolean(XPadOverlay.FIRST_INIT_PREF_KEY, false).commit();
                        setToolbarVisibility(View.VISIBLE, false);
                    }
                    else {
					    setToolbarVisibility(View.GONE, false);
                    }
				}
			}
		});
		profileListView.setOnAuxiliaryStateChangeListener(new HorizontalListView.OnAuxiliaryStateChangeListener() {
			// Both indicators are looked up once, when the listener is created.
			private View leftIndicator = profileListBar
					.findViewById(R.id.scroll_left_indicator);
			private View rightIndicator = profileListBar
					.findViewById(R.id.scroll_right_indicator);

			@Override
			public void onAuxiliaryStateChanged(int state) {
				// bit 1: can scroll left, bit 2: can scroll right
				leftIndicator.setVisibility(
						(state & 1) > 0 ? View.VISIBLE
								: View.INVISIBLE);
				rightIndicator
						.setVisibility((state & 2) > 0 ? View.VISIBLE
								: View.INVISIBLE);
			}
		});
	}

	/**
	 * clear for reclaim memory
	 */
	public void destroy() {
		rootLayout.setOnTouchListener(null);
		parentLayout.removeView(rootLayout);

		profileListView.setAdapter(null);
		profileListView.setOnItemClickListener(null);
		profileListView.setOnAuxiliaryStateChangeListener(null);
		profileListView = null;
		profileAdapter.clear();

		profileBarIcon.destroy();
        toolbarScrollPanel.setOnTouchListener(null);
		editor.destroy();

		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}

	/**
	 * select profile and update the profile list
	 * @param item the profile selected
	 */
	private void selectProfile( ProfileManager.Item item ) {
		clearWidgetLayer();
		selectedItem = item;
		refreshProfileView();

		profileBinder.bind(selectedItem);
		profileAdapter.setSelectedItem( selectedItem );
		profileListView.setSelection(profileAdapter.indexOf(selectedItem));

        setShareEnabled(!selectedItem.mIsBuiltin);
        // Builtin profiles skip the empty-icon check.
        maybeShowIconUpdateHint(!selectedItem.mIsBuiltin);
	}

	/**
	 * show the selected profile on the widget layer and its title on the toolbar
	 */
	private void refreshProfileView() {
		ProfileInfo profile = selectedItem.getData();
		LOG.trace("name:" + profile.getName() + " title:" + profile.getTitle());

		// Stored 0 gives 0.9 alpha; stored 40 gives 0.5.
		final float alpha = 0.9f - prefs.getInt(WIDGET_ALPHA_PREF_KEY, 0) / 100f;
		widgetLayer.setProfile(profile, alpha);
        TextView profileName = (TextView)toolbar.findViewById(R.id.profile_name);
        profileName.setText(profile.getTitle());
	}

    /**
     * clean up widget layer cos profile have been unselect or deleted or.. etc.
     */
	private void clearWidgetLayer() {
        final float alpha = 0.9f - prefs.getInt(WIDGET_ALPHA_PREF_KEY, 0) / 100f;
		widgetLayer.setProfile(null, alpha);
	}

	protected void createHelpMenu() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.xpad_help_menu_dialog, null, false);
		helpMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so the focusable popup can be dismissed by touching outside it.
		helpMenuPopup.setBackgroundDrawable(new BitmapDrawable());

		contentView.findViewById(R.id.help_basics).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        // Each help entry posts its own code (505 with args 0 and 0, 506, 507) to
                        // the host and then closes the menu.
                        handler.obtainMessage(505, 0, 0).sendToTarget();
						helpMenuPopup.dismiss();
					}
				});

		contentView.findViewById(R.id.help_faultshortcuts).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        handler.obtainMessage(506).sendToTarget();
						helpMenuPopup.dismiss();
					}
				});

		contentView.findViewById(R.id.help_triggermode).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        handler.obtainMessage(507).sendToTarget();
						helpMenuPopup.dismiss();
					}
				});
	}

	private void toggleHelpMenu(View anchor) {
		if (helpMenuPopup == null) {
			createHelpMenu();
		}
		if (helpMenuPopup.isShowing()) {
			helpMenuPopup.dismiss();
		} else {
			helpMenuPopup.showAsDropDown(anchor);
		}
	}

	private void toggleShareMenu(View anchor) {
		if (shareMenuPopup == null) {
			createShareMenu();
		}
		if (shareMenuPopup.isShowing()) {
			shareMenuPopup.dismiss();
		} else {
			shareMenuPopup.showAsDropDown(anchor);
		}
	}

	protected void createShareMenu() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.xpad_menu_share, null, false);
		shareMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		shareMenuPopup.setBackgroundDrawable(new BitmapDrawable());

		contentView.findViewById(R.id.share_by_email).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        // Only user profiles are exported; the value from saveProfileToExternal is
                        // sent under "PROFILE_NAME" in message 509, while a builtin selection just
                        // closes the menu.
                        if(!selectedItem.mIsBuiltin){
                            Message msg = handler.obtainMessage(509);
                            msg.getData().putString("PROFILE_NAME", selectedItem.saveProfileToExternal());
                            handler.sendMessage(msg);
                        }
						shareMenuPopup.dismiss();
					}
				});
	}


	protected void createSettingMenu() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.xpad_menu_setting, null, false);
		settingMenuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		settingMenuPopup.setBackgroundDrawable(new BitmapDrawable());

		SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.xpad_setting_seekBar);
		// Starts from the stored progress so the bar matches the current transparency.
		seekBar.setProgress( prefs.getInt(WIDGET_ALPHA_PREF_KEY, 0) );
		seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the drag ends, while onProgressChanged already applies every
				// step live.
				prefs.edit().putInt(WIDGET_ALPHA_PREF_KEY, seekBar.getProgress() ).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example progress 25 gives alpha 0.65.
				final float alpha = 0.9f - progress / 100f;
				setWidgetAlpha(alpha);
			}
		});
	}

	private void toggleSettingMenu(View anchor) {
		if (settingMenuPopup == null) {
			createSettingMenu();
		}
		if (settingMenuPopup.isShowing()) {
			settingMenuPopup.dismiss();
		} else {
			settingMenuPopup.showAsDropDown(anchor);
		}
	}

	public void setTouchListener(View.OnTouchListener listener){
		touchListener = listener;
	}

	/**
	 * INVISIBLE keeps the layer's space in the layout; both eye icons are switched together so the
	 * toolbar and the icon strip stay in step.
	 */
	public void toggleAllKeys() {
		if (widgetLayer.getVisibility() == View.VISIBLE) {
			widgetLayer.setVisibility(View.INVISIBLE);
			((ImageView) toolbar.findViewById(R.id.xpad_allKeys))
					.setImageResource(R.drawable.profilebar_icon_eye_close);
			((ImageView) profileBarIcon.findChildView(R.id.xpad_toolbar_allkeys))
					.setImageResource(R.drawable.profilebar_icon_eye_close);
		} else {
			widgetLayer.setVisibility(View.VISIBLE);
			((ImageView) toolbar.findViewById(R.id.xpad_allKeys))
					.setImageResource(R.drawable.profilebar_icon_eye_open);
			((ImageView) profileBarIcon.findChildView(R.id.xpad_toolbar_allkeys))
					.setImageResource(R.drawable.profilebar_icon_eye_open);
		}
	}

	public void setWidgetAlpha(float alpha) {
		widgetLayer.setAlpha(alpha);
	}

	/**
	 * Opening scrolls to the current selection; the one-time deletion hint is delayed 300 ms so
	 * the list is shown before it is anchored to a row.
	 */
	private void toggleProfileList() {
		if (profileListBar != null) {
			if (profileListBar.isShown()){
                setProfileListVisibility(View.GONE, true);
            } else {
                setProfileListVisibility(View.VISIBLE, true);
                profileListView.scrollToSelection();
                // Defaults to false and is set only by the first editor save, so the hint appears
                // at most once per arming.
                if(prefs.getBoolean(FIRST_ADD_PROFILE_PREF_KEY, false)) {
                    prefs.edit().putBoolean(FIRST_ADD_PROFILE_PREF_KEY, false).commit();
                    messageHandler.sendEmptyMessageDelayed(XPadHandler.MSG_SHOW_DELETION_HINT, 300);
                }
            }
		}
	}

    /**
     * Builds a fresh hint popup each time and anchors it to the selected row; with no selected row
     * it returns without showing anything.
     */
    private void showDeletionHint() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
                R.layout.xpad_oobe_profile_deletion, null, false);
        final PopupWindow deletionHintPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deletionHintPopup.setBackgroundDrawable(new BitmapDrawable());
        View selectedView = profileListView.getSelectedView();
        if(selectedView==null) {
            LOG.warn("can't find selected view, ignore showing popup hints");
            return;
        }
        // For a 120 by 80 row the hint is placed 60 px right and 40 px up from the row's
        // bottom-left.
        int xoff = selectedView.getWidth()/2;;
        int yoff = - selectedView.getHeight()/2;
        deletionHintPopup.showAsDropDown(selectedView, xoff ,yoff);

        // Removes the hint after 3000 ms if the user has not already dismissed it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deletionHintPopup.isShowing()) {
                    deletionHintPopup.dismiss();
                }
            }
        } , 3000);
    }

    /**
     * Showing animates only if the bar was hidden, and dims the toolbar; hiding re-enables it. The
     * hide animation sets GONE only when it ends, so the bar stays visible while it slides out.
     */
    private void setProfileListVisibility(int visibility, boolean animation) {
        if (profileListBar != null) {
            if (visibility == View.VISIBLE) {
                if (profileListBar.getVisibility() != View.VISIBLE) {
                    if (animation) {
                        profileListBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
                    }
                    profileListBar.setVisibility(View.VISIBLE);
                }
                setToolbarEnabled(false);
                // Pushes the list below the icon strip by the strip's height.
                int gap =profileBarIcon.getIconHeight();
                ((LinearLayout.LayoutParams) profileListBar.getLayoutParams()).topMargin = gap;
            } else {
                if(View.GONE != profileListBar.getVisibility()) {
                    if (animation) {
                        final Animation animationPushUpOut = AnimationUtils.loadAnimation(
                                context, R.anim.push_top_out);
                        animationPushUpOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                profileListBar.setVisibility(View.GONE);
                            }
                        });
                        profileListBar.startAnimation(animationPushUpOut);
                    } else {
                        profileListBar.setVisibility(View.GONE);
                    }
                }
                setToolbarEnabled(true);
            }
        }
    }

	/**
	 * toggle the display of the toolbar
	 */
	public void toggleToolbar() {

		if (toolbar != null) {
			if (toolbar.isShown()) {
                setToolbarVisibility(View.GONE, true);
			} else {
                setToolbarVisibility(View.VISIBLE, true);
			}
		}
	}

    /**
     * Showing the toolbar hides the icon strip and drops the list bar without animation; hiding
     * the toolbar brings the icon strip back, so exactly one of the two is visible.
     */
    private void setToolbarVisibility(int visibility, boolean animation) {
        if (toolbar != null) {
            if (visibility == View.VISIBLE) {
                setProfileBarIconVisibility(View.GONE);
                if(toolbar.getVisibility()!= View.VISIBLE) {
                    if (animation) {
                        toolbar.startAnimation(AnimationUtils.loadAnimation(context,
                                R.anim.push_bottom_in));
                    }
                    toolbar.setVisibility(View.VISIBLE);
                }
                profileListBar.setVisibility(View.GONE);
            } else {
                if(View.GONE != toolbar.getVisibility()) {
                    if (animation) {
                        final Animation animationPushUpOut = AnimationUtils.loadAnimation(
                                context, R.anim.push_top_out);
                        animationPushUpOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toolbar.setVisibility(View.GONE);
                            }
                        });
                        toolbar.startAnimation(animationPushUpOut);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }
                }
                setProfileBarIconVisibility(View.VISIBLE);
            }
        }

    }

	private void setProfileBarIconVisibility(int visibility) {
		if (profileBarIcon != null) {
			profileBarIcon.setVisibility(visibility);
		}
	}

    /**
     * show the ui
     */
    public void show2() {
        rootLayout.setVisibility(VIEW_VISIBLE);

        selectedItem = null;
        setProfileListVisibility(View.GONE, false);
        setToolbarVisibility(View.GONE, false);

        profileAdapter.setOnProfileLoadedListener(profileLoadedListener);

		handler.obtainMessage(501, Boolean.valueOf(true)).sendToTarget();
    }

	/**
	 * hide the ui
	 */
	public void hide() {
		setProfileListVisibility(View.GONE, true);
		setToolbarVisibility(View.GONE, true);
		rootLayout.setVisibility(View.GONE);

		profileAdapter.setOnProfileLoadedListener((ProfileManagerAdapter.OnProfileLoadedListener)null);
		if( widgetLayer.isActive() ) {
			widgetLayer.release();
		}

		handler.obtainMessage(501, Boolean.valueOf(false)).sendToTarget();
	}

	public boolean isOverlayShown() {
		return (rootLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * handle back key
	 *
	 * @return true if the back key was consumed
	 */
	public boolean onBackPressed() {
		if( profileListBar.isShown() ){
			setProfileListVisibility(View.GONE, true);
			return true;
		}
		else
			if( toolbar.isShown() ){
				setToolbarVisibility(View.GONE, true);
				return true;
			}
			else  {
				if (!editor.onBackPressed() ){
					ProfileSyncHandler.sync(true);
					return false;
				} else {
					return true;
				}
			}
	}

	/**
	 * Writes nothing unless the editor is open; the "isInEditor" flag tells restoreEditorState
	 * whether to rebuild it.
	 */
	public void saveEditorState(Bundle savedInstanceState) {
		if( !editor.isEditing() )
			return;

		savedInstanceState.putBoolean( "isInEditor", true );
		editor.saveState(savedInstanceState);
	}

	/**
	 * Re-enters editor mode like the edit buttons do, sending 504 with arg1 1, but without
	 * animation.
	 */
	public void restoreEditorState(Bundle savedInstanceState) {
		if (savedInstanceState.getBoolean("isInEditor", false)) {
			editor.restoreState(savedInstanceState);

			Message msg = handler.obtainMessage(504);
			msg.arg1 = 1;
			handler.sendMessage(msg);

			// created start editor mode, hide profiles and toolbar
            setProfileListVisibility(View.GONE, false);
            setToolbarVisibility(View.GONE, false);
            setProfileBarIconVisibility(View.GONE);
		}
	}

	/**
	 * While editing only the editor lays itself out again; otherwise the selected profile is
	 * redrawn for the new screen, and the icon strip is told in both cases.
	 */
	public void handleConfigurationChange(Configuration newConfig) {
		final boolean isInEditing = editor != null && editor.isEditing();
		if( isInEditing ) {
			editor.refreshLayout();
		} else {
			clearWidgetLayer();
			refreshProfileView();
		}
		if (profileBarIcon != null) {
			profileBarIcon.onConfigurationChanged(newConfig);
		}
	}
}
