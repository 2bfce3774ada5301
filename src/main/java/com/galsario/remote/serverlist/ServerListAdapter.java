/*
 * Turns a collection of server list items into expandable list rows, each with an icon, a title, a
 * resolution spinner and action buttons. getView creates or reuses a ServerListItemView, gives it
 * its position and last-row flag, then calls bind, which first syncs the item with the database
 * and then sets every widget from the item's state. Each row's listeners act on the item it was
 * last bound to. Expanding a row collapses the other rows through collapseOthers, and deleting
 * removes the item from the shared items2 collection under that collection's lock. Both then call
 * notifyDataSetChanged so the list rebinds its rows, while wake-on-LAN and select events go to
 * listeners set from outside.
 */
package com.galsario.remote.serverlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObservable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List adapter whose sort order depends on the product policy. The rows it produces keep a
 * back-reference to it, so expand and delete actions can change the shared item collection.
 */
public class ServerListAdapter extends ObservableListAdapter<ServerListItem> {
    private static final Logger log = LoggerFactory.getLogger("ST-Probe");

    // Rows: offline / online / online over WAN; columns: server type
    private final int[][] iconResources = new int[][]{ {R.drawable.lite_pc_disable, 		R.drawable.lite_pc_wol, 		     R.drawable.lite_pc_disable,   R.drawable.lite_pc_disable},
                                                       {R.drawable.lite_pc_default, 		R.drawable.lite_pc_windows, 		 R.drawable.lite_pc_mac,       R.drawable.lite_pc_default},
                                                       {R.drawable.lite_pc_wan, 		    R.drawable.lite_pc_windows_wan,     R.drawable.lite_pc_mac_wan,   R.drawable.lite_pc_wan} };
    /**
     * Called with the row's item when a wake button is clicked. The click handler calls it without
     * a null check, so it must be set before any wake button can be tapped.
     */
    private OnWolListener wolListener;
    /**
     * Optional, and only called when a row has just been expanded, with that row's list position.
     */
    private OnSelectListener selectListener;
    private OnRefreshListener refreshListener;

    /**
     * The comparator is picked once here, ranking for the Ste product and online state plus name
     * otherwise.
     */
    public ServerListAdapter(Context context, Collection<ServerListItem> items, DataSetObservable notifierA) {
        super(context, items, notifierA);
        if(ProductPolicy.policyResolver.isSteProduct()){
            setComparator(new ServerListItem.RankComparator());
        }else {
            setComparator(new ServerListItem.OnlineNameComparator());
        }
        // items2 holds the collection passed in, and every removal and collapse loop in this class
        // synchronizes on that object.
        this.items2 = items;
    }

    public void setWolListener(final OnWolListener listener) {
        log.trace("listener:" + listener);
        this.wolListener = listener;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    /**
     * One list row. getView creates it once and then reuses it for other items, so bind has to
     * reset every widget rather than rely on earlier state.
     */
    class ServerListItemView extends LinearLayout {
		private final ImageView itemImage;
		private final TextView  titleView;
		private final ImageView itemButton;
		private final LinearLayout editLayout;
		private final ImageView shadowRight;
		private final ImageView shadowBottom;
		private final ViewGroup wolButton;
		private final TextView wolSummary;
		private final Button rmsrsButton;
		private final Button clearOscButton;
		private final Spinner resolutionSpinner;  
		
		private final List<Map<String, String>> resolutionEntries;
		
		private ServerListItem item;
		private ServerListAdapter adapter;
		private boolean lastItem;
		private int position;
		/**
		 * The layout is inflated and the listeners are wired only once. The listeners read item,
		 * adapter and position when a click happens, so they always act on the most recent bind.
		 */
		public ServerListItemView(Context context) {
			super(context);
			
			View view = LayoutInflater.from(context).inflate(R.layout.server_list_items, null);
			itemImage = (ImageView) view.findViewById(R.id.item_image);
			titleView = (TextView) view.findViewById(R.id.item_title);
			itemButton = (ImageView) view.findViewById(R.id.item_btn);
			editLayout = (LinearLayout) view.findViewById(R.id.server_list_item_edit_layout);
			shadowRight = (ImageView) view.findViewById(R.id.server_list_item_shadow_inner_right);
			shadowBottom = (ImageView) view.findViewById(R.id.server_list_item_shadow_inner_bottom);
			wolButton = (ViewGroup) view.findViewById(R.id.server_list_item_wake_on_lan_button);
			wolSummary = (TextView) view.findViewById(R.id.server_list_item_wake_on_lan_summary);
			rmsrsButton =(Button) view.findViewById(R.id.server_list_item_rmsrs_button);
			clearOscButton =(Button) view.findViewById(R.id.server_list_item_clear_osc);
            itemButton.setOnClickListener(expandClickListener);
			itemButton.setOnTouchListener(editTouchListener);
			wolButton.setOnClickListener(wolClickListener);
			rmsrsButton.setOnClickListener(deleteClickListener);
			clearOscButton.setOnClickListener(clearOscClickListener);
			
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // The keys and the string resources are parallel lists. Any insertion has to use the
            // same index in both, or a spinner entry's text will not match its key.
            List<String> resolutionIndices = new ArrayList<>(Arrays.asList("800_600", "1024_768", "1280_720", "1280_800", "1366_768", "1920_1080", "server_native"));
            List<Integer> resolutionTexts = new ArrayList<>(Arrays.asList(R.string.resolution_800_600, R.string.resolution_1024_768, R.string.resolution_1280_720, R.string.resolution_1280_800, R.string.resolution_1366_768, R.string.resolution_1920_1080, R.string.resolution_server_native));

    		// On small screens 1024_600 goes in at index 1, right after 800_600, which shifts
    		// every later entry up by one.
    		if (ViewUtil.getScreenSize(context) <= 600) {
    			resolutionIndices.add(1, "1024_600");
    			resolutionTexts.add(1, R.string.resolution_1024_600);
    		}
    		// client_native goes in just before the last entry, so server_native stays last. On a
    		// tablet whose screen size is above 600 there are 7 entries, so pos is 6:
    		// client_native becomes index 6 and server_native moves to 7.
    		if (ViewUtil.isTablet(context) || !Common.isReleaseBuild()) {
    			int pos = resolutionIndices.size() - 1;
    			resolutionIndices.add(pos, "client_native");
    			resolutionTexts.add(pos, R.string.resolution_client_native);
    		}
    		
            // Each entry maps ItemIndex to the stored key and ItemText to the localized label. A
            // spinner position is an index into this list, which bind and
            // resolutionSelectedListener both rely on.
            resolutionEntries = new ArrayList<>();
			for (int i=0; i<resolutionIndices.size(); i++)
			{
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("ItemIndex", resolutionIndices.get(i));
				hashMap.put("ItemText", context.getResources().getString(resolutionTexts.get(i)));
				resolutionEntries.add(hashMap);
			}    		
    		
			// Copies only the labels, in entry order, so the spinner's positions line up with
			// resolutionEntries.
			String[] resolutionItems = new String[resolutionEntries.size()];
			
			for (int i=0; i<resolutionEntries.size(); i++)
			{
				HashMap<String, String> hashMap = (HashMap<String, String>)resolutionEntries.get(i);
				String itemText = hashMap.get("ItemText");
				resolutionItems[i] = itemText;
			}		
			
            ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(context, R.layout.server_list_spinner, resolutionItems);
            resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            resolutionSpinner = (Spinner)view.findViewById(R.id.server_list_item_resolution_spinner);
            resolutionSpinner.setAdapter(resolutionAdapter);
            resolutionSpinner.setOnItemSelectedListener(resolutionSelectedListener);
            
		}
		
        /**
         * Offline servers stay in row 0. An online server gets row 1, or row 2 when its work type
         * is 2.
         */
        private final int getIconRow(final ServerBean srv) {
        	int row = 0;
        	
			if (srv.getMacOnline()) {
				row = 1;
        	
	        	switch (srv.getMacWorkType()) {
	        	case 2:
	        		row = 2;
	        		break;
	        	default:
	        		break;
	        	}
			}
        	
        	return row;
        }
        
        /**
         * Only online servers get a column other than 0, with type 3 giving 2, type 4 giving 3,
         * type 5 giving 1 and any other type 0. For example, an online server of type 3 with work
         * type 2 gets iconResources[2][2].
         */
        private final int getIconColumn(final ServerBean srv) {
        	int column = 0;
        	
        	if (srv.getMacOnline()) {
        	switch (srv.getMacServerType()) {
        	case 3:
        		column = 2;
        		break;
        	case 4:
        		column = 3;
        		break;
        	case 5:
        		column = 1;
        		break;
        	default:
        		break;
        	}
        	}
        	
        	return column;
        }

        /**
         * The item is synced with the database before anything is read, so the row shows stored
         * values. Every visibility and image is set explicitly because the view may still hold a
         * previous item's state.
         */
        public void bind(final ServerListAdapter adapter, final ServerListItem item) {
            this.item = item;
            this.adapter = adapter;

			this.item.syncWithDB(getContext());
			
            ServerBean srv = item.getServer();

            titleView.setText(srv.getMacName());
            
            int image = R.drawable.lite_pc_disable;
            
            if (srv.getMacOnline()) {
            	
            }
            
            // A single server's icon depends on whether it is online. An offline server may
            // instead show the wake-on-LAN controls.
            if (!srv.isGroup()) {
            	if (srv.getMacOnline()) {
					// For the Ste product, an online server with an RDP type above 0 gets an
					// application icon, and unknown types fall back to the plain RDP icon. Every
					// other case uses the online-state icon grid.
					if(ProductPolicy.policyResolver.isSteProduct() && srv.getMacRDPType()>0){
						switch(srv.getMacRDPType()){
							case 2:
								image = R.drawable.lite_rdp_app;
								break;
							case 3:
								image = R.drawable.lite_rdp_ie;
								break;
							case 4:
								image = R.drawable.lite_rdp_word;
								break;
							case 5:
								image = R.drawable.lite_rdp_excel;
								break;
							case 6:
								image = R.drawable.lite_rdp_ppt;
								break;
							case 10:
								image = R.drawable.lite_rdp_cad;
								break;
							default:
								image = R.drawable.lite_rdp;
								break;
						}
					}else {
						image = iconResources[getIconRow(srv)][getIconColumn(srv)];
					}
            		wolButton.setVisibility(View.GONE);
            		wolSummary.setVisibility(View.GONE);
            	} else {
            		// An offline server shows the disabled icon unless the item supports
            		// wake-on-LAN. In that case the wake icon and controls are shown instead.
            		image = R.drawable.lite_pc_disable;
            		if (item.isSupportWakeOnLAN()) {
            			wolButton.setVisibility(View.VISIBLE);
            			wolSummary.setVisibility(View.VISIBLE);
            			image = R.drawable.lite_pc_wol;
            		}
            		else {
            			wolButton.setVisibility(View.GONE);
            			wolSummary.setVisibility(View.GONE);                		
            		}
            	}
            } else {
				// Groups use the same RDP-type icons, except that type 1 and unknown types give
				// group icons. Groups never show wake-on-LAN.
				switch(srv.getMacRDPType()){
					case 1:
						image = R.drawable.lite_rdp_group;
						break;
					case 2:
						image = R.drawable.lite_rdp_app;
						break;
					case 3:
						image = R.drawable.lite_rdp_ie;
						break;
					case 4:
						image = R.drawable.lite_rdp_word;
						break;
					case 5:
						image = R.drawable.lite_rdp_excel;
						break;
					case 6:
						image = R.drawable.lite_rdp_ppt;
						break;
					case 10:
						image = R.drawable.lite_rdp_cad;
						break;
					default:
						image = R.drawable.lite_pc_group;
						break;
				}
            	wolButton.setVisibility(View.GONE);
            	wolSummary.setVisibility(View.GONE);
            }
            
            itemImage.setImageResource(image);
            
			// Selects the entry whose key equals the item's resolution. A null or unknown
			// resolution matches nothing, and the first entry is then selected, as on a new row.
			int selected = 0;
			for (int i=0; i<resolutionEntries.size(); i++)
			{
				HashMap<String, String> hashMap = (HashMap<String, String>)resolutionEntries.get(i);
				String itemIndex = hashMap.get("ItemIndex");
				if (itemIndex.equals(item.getResolution())) {
					selected = i;
					break;
				}
			}    		
			resolutionSpinner.setSelection(selected);
			
			// Expanded rows show the edit area, and the bottom shadow is hidden only on the last
			// row. Collapsed rows hide both.
			if (item.isExpanded()) {
				itemButton.setImageResource(R.drawable.server_list_item_edit_o);
				editLayout.setVisibility(View.VISIBLE);
				shadowBottom.setVisibility(lastItem ? View.GONE : View.VISIBLE);
			} else {
				itemButton.setImageResource(R.drawable.server_list_item_edit_d);
				editLayout.setVisibility(View.GONE);
				shadowBottom.setVisibility(View.GONE);
			}

			// The delete button appears only for a non-group server that is offline and whose
			// server status is false.
			boolean canRms = !srv.isGroup() && !srv.getMacOnline() && !srv.getMacServerStatus(); 
                
			if (canRms) {
				rmsrsButton.setVisibility(View.VISIBLE);
			} else {
				rmsrsButton.setVisibility(View.GONE);
			}
			
			
			// The clear button is shown only while item.getSaveOsc() is true. Once
			// clearOscClickListener resets that flag, the next bind hides the button.
			if (item.getSaveOsc()) {
				clearOscButton.setVisibility(View.VISIBLE);
			}
			else {
				clearOscButton.setVisibility(View.GONE);				
			}
        }
		
		/**
		 * Set by getView before bind, because bind reads this flag to decide on the bottom shadow.
		 */
		public void setLastItem(final boolean lastItem) {
			this.lastItem = lastItem;
		}
		
		/**
		 * Also set before bind, and this is the value passed to selectListener when the row
		 * expands.
		 */
		public void setPosition(final int position) {
			this.position = position;
		}
		
		private final OnClickListener expandClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The expansion is toggled first and the other rows are collapsed afterwards.
				// collapseOthers always notifies when given a non-null item, so this row is
				// redrawn even when no other row changed.
				item.setExpanded(!item.isExpanded());
				adapter.collapseOthers(item);
				if (item.isExpanded() && selectListener != null)
					selectListener.onSelect(position);
			}
		};
		
		/**
		 * Swaps in the pressed image on touch down and the normal image on release or cancel. It
		 * returns false so the click listener still receives the tap.
		 */
		private final OnTouchListener editTouchListener = new OnTouchListener () {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (editLayout.isShown())
						shadowRight.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_pressed);
					((ImageView)view).setImageResource(R.drawable.server_list_item_edit_p);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (editLayout.isShown()) {
						shadowRight.setBackgroundResource(R.drawable.server_list_item_shadow_inner_right_expanded);
						((ImageView)view).setImageResource(R.drawable.server_list_item_edit_o);
					}
					else {
						((ImageView)view).setImageResource(R.drawable.server_list_item_edit_d);
					}
					break;
				default:
					break;
				}
				return false;
			}
		};
		
        private final OnClickListener wolClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("WOL");

                // Hands the bound item to the outside listener.
                wolListener.onWakeOnLan(item);
            }
        };
        
		private final OnClickListener deleteClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
		    	log.debug("DELETE");
		    	
				// The delete task is keyed by the server's MAC uid. Removing the local entry and
				// notifying follow at once, without waiting for the task to finish.
				final String mac = item.getServer().getMacUid();
				// Task id 9 deletes the server from the cloud list
				FulongContext.getInstance(getContext()).newTask(9, mac).execute();
				
				// Locks the same object that collapseOthers iterates over, so a removal cannot
				// overlap that loop.
				synchronized (items2) {
					items2.remove(item);
				}
				
				notifyDataSetChanged();
			}
		};
		
		private final OnClickListener clearOscClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				log.debug("ServerListItemView::onClick ClearOsc");
				
	            // Asks for confirmation first. Only the positive button changes anything, and
	            // cancel simply closes the dialog.
	            new AlertDialog.Builder(getContext()).setTitle(R.string.clear_osc_dialog_title)
	                                                   .setMessage(R.string.clear_osc_dialog_msg)
	                                                   .setCancelable(true)
	                                                   .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
	               
	        						@Override
	        						public void onClick(DialogInterface dialog, int which) {
	        			    			// Clears the flag and the stored V3 credentials, then
	        			    			// notifies so the rebind hides the clear button.
	        			    			item.setSaveOsc(false);
	        			    			item.clearV3Credentials(getContext());		    									
	        			    			notifyDataSetChanged();															
	        						}
	        					})
	        				    .setNegativeButton(R.string.cancel_button, null)
	        				    .create()
	        				    .show();				
			}
		};
		
		private final AdapterView.OnItemSelectedListener resolutionSelectedListener = new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The spinner position indexes resolutionEntries directly, and the matching key is
				// saved on the item.
				HashMap<String, String> hashMap = (HashMap<String, String>)resolutionEntries.get(position);
				String itemIndex = hashMap.get("ItemIndex");
				item.setResolution(itemIndex, getContext());	
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};
    }

    /**
     * Collapses every expanded item except the one given and returns whether any was collapsed.
     * With a null argument it collapses all items, and it notifies only if something changed. For
     * example, with one other row expanded it returns true and notifies.
     */
    public boolean collapseOthers(final ServerListItem except) {
        boolean collapsed = false;
        synchronized (items2) {
            for(ServerListItem serverListItem: items2) {
                if (serverListItem == except)
                    continue;
                if (serverListItem.isExpanded()) {
                    serverListItem.setExpanded(false);
                    collapsed = true;
                }
            }
        }

        // A non-null item always causes a notify, because the caller has just toggled that item's
        // own state.
        if (collapsed || except != null)
            notifyDataSetChanged();

        return collapsed;
    }
    
    private Collection<ServerListItem> items2;

    /**
     * Reuses convertView when it exists. The cast assumes every recycled view came from this
     * adapter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerListItemView view = null;
        View ret = null;

        if (convertView == null) {
            view = new ServerListItemView(getContext2());
            ret = view;
        }
        else {
            view = (ServerListItemView)convertView;
            ret = convertView;
        }

        // The last row is the one whose position plus one equals the count, so with 5 items that
        // is position 4.
        boolean last = (position + 1 == getCount());
        
        // An exception during binding is logged together with the row position, and the row is
        // still returned. A reused view may then keep showing the previous item's contents.
        try {
			view.setLastItem(last);
			view.setPosition(position);
        	view.bind(this, getItem(position));
		} catch (Exception e) {
			log.error("position:"+position, e);
		}
        

        return ret;
    }
    
    /**
     * Implemented by the screen that sends wake-on-LAN requests for a row's item.
     */
    public interface OnWolListener {
        void onWakeOnLan(final ServerListItem item);
    }
    
    /**
     * Receives the list position of a row that has just been expanded.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }
    
    public interface OnRefreshListener {
        void onRefresh();
    }

}
