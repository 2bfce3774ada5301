/*
 * Builds a read-only overview dialog of the button shortcuts in every profile that ProfileManager
 * currently has loaded. onCreate walks each profile's widgets, keeps only BUTTON widgets as
 * icon-and-name ShortcutItems, and wraps them with the profile title in a ProfileSection.
 * addProfileSection then inflates one titled section per profile, holding a two-column table, and
 * appends it to the list container. The content reflects the profiles loaded when onCreate runs.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.ResourceResolver;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.key.ShortcutItem;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;

public class ShortcutsDialog extends AlertDialog {
    
    /**
     * Container that addProfileSection appends to; it is assigned in onCreate before any section
     * is added.
     */
    private LinearLayout shortcutsList;

    /**
     * Turns a widget's image name into a drawable resource id for the icons.
     */
    private ResourceResolver resolver;
    
    public ShortcutsDialog(Context context) {
        super(context);
        this.resolver = new ResourceResolver(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.gamepad_default_shortcuts_dialog, null);
        shortcutsList = (LinearLayout)dialogLayout
                .findViewById(R.id.xpad_default_profile_shortcuts_list);
        
        // Sections follow the order of getLoadedItems; a profile with no buttons still gets a
        // titled section with an empty table.
        for (ProfileManager.Item profileItem : ProfileManager.getLoadedItems()) {
            ArrayList<ShortcutItem> shortcutList =
                    new ArrayList<ShortcutItem>();
            
            for (WidgetInfo widget : profileItem.getData().getWidgetList()) {
                // Only BUTTON widgets become shortcuts; other device types are skipped.
                if (DeviceInfo.DeviceType.BUTTON == widget.getDeviceType()) {
                    String imageName = widget.getForegroundUp();
                    // The icon comes from the image for the button's released (up) state.
                    int imageResource = resolver.getResourceId(imageName);
                    shortcutList.add(new ShortcutItem(imageResource, widget.getName()));
                }
            }
            
            // The list is copied into an exactly sized array for the section.
            addProfileSection(new ProfileSection(profileItem.getData().getTitle(),
                    shortcutList.toArray(new ShortcutItem[shortcutList.size()])));
        }
        
        // The view is set before super.onCreate so AlertDialog installs it with the alert layout.
        setView(dialogLayout);
        super.onCreate(savedInstanceState);
    }
    
    private void addProfileSection(ProfileSection section) {
        // Inflate the section view.
        View sectionView = getLayoutInflater()
                .inflate(R.layout.xpad_default_shortcuts_view_layout, null);
        // Set the section title.
        ((TextView)sectionView.findViewById(R.id.profile_title)).setText(section.title);
        
        // Each section has its own table, found inside the just-inflated section view.
        TableLayout table = (TableLayout)sectionView
                .findViewById(R.id.profile_shortcuts_table);
        // Build the two columns of shortcuts.
        // Shortcuts are in pairs (double each step).
        int count = section.shortcuts.length;
        // Each row shows shortcuts i and i+1. For example, 5 shortcuts give rows at i=0, 2 and 4,
        // and the last row has only a left entry; 0 shortcuts give no rows.
        for (int i = 0; i < count; i+=2) {
            // A fresh TableRow wraps each inflated two-slot row layout.
            TableRow row = new TableRow(getContext());
            LinearLayout shortcutsRow = (LinearLayout)
                    getLayoutInflater().inflate(
                            R.layout.xpad_default_shortcuts_row_layout, null);
            // Add the first shortcut.
            ImageView icon = (ImageView)shortcutsRow
                    .findViewById(R.id.shortcut_left_icon);
            TextView text = (TextView)shortcutsRow.findViewById(R.id.shortcut_left_text);
            icon.setImageResource(section.shortcuts[i].iconResId);
            text.setText(section.shortcuts[i].name);
            
            // Guards the i+1 read when the count is odd.
            if (i + 1 < count) {
                // Add the second shortcut.
                icon = (ImageView)shortcutsRow
                        .findViewById(R.id.shortcut_right_icon);
                text = (TextView)shortcutsRow
                        .findViewById(R.id.shortcut_right_text);
                icon.setImageResource(section.shortcuts[i+1].iconResId);
                text.setText(section.shortcuts[i+1].name);
            } else {
                // Hide the right slot when there is no second shortcut.
                shortcutsRow.findViewById(
                        R.id.shortcut_right_icon).setVisibility(View.GONE);
                // GONE rather than INVISIBLE, so the empty right slot takes no space in the last
                // row.
                shortcutsRow.findViewById(
                        R.id.shortcut_right_text).setVisibility(View.GONE);
            }
            
            row.addView(shortcutsRow);
            table.addView(row);
        }
        
        // The section is appended only after its whole table is filled.
        shortcutsList.addView(sectionView);
    }
    
    /**
     * Groups shortcuts by which profile they're from.
     */
    class ProfileSection {
        /** Profile title */
        public String title;
        /** List of key shortcuts from that profile section */
        public ShortcutItem[] shortcuts;
        
        /**
         * Keeps the given array itself; addProfileSection reads it when the section is built.
         */
        public ProfileSection(String title, ShortcutItem[] shortcuts) {
            this.title = title;
            this.shortcuts = shortcuts;
        }
    }
}
