/*
 * Edits a button that has a single action. The action's event list is split into a primary event
 * (the last one) and a set of modifier codes (all earlier ones), which are edited separately.
 * flush() then rebuilds the event array as modifiers followed by the primary and resets the
 * backgrounds to the default pair. fromActionList keeps only the first action and stores it in
 * mAction, so mAction is the one action that flush writes into.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class EditableButtonInfo extends ButtonInfo {
    private static final long serialVersionUID = -3657105062199877538L;
    /**
     * EnumSet removes duplicates and iterates in EventCode declaration order, so flush emits
     * modifiers in that order, not in the order they were added.
     */
    private final EnumSet<EventCode> mModifiers = EnumSet.noneOf(EventCode.class);
    private ActionInfo mAction;
    private ActionInfo.Event mPrimary;
    private String mDefaultBackgroundDown;
    private String mDefaultBackgroundUp;
    private String mToggleBackgroundDown;
    private String mToggleBackgroundUp;

    public EditableButtonInfo() {
        mAction = new ActionInfo();
        // Arrays.asList gives a fixed-size list, so adding or removing actions on it throws.
        mActionList = Arrays.asList(mAction);
    }

    public EditableButtonInfo(ButtonInfo c)
    {
        super(c);
        // The last event is the primary key, the ones before it are modifiers.
        ActionInfo.Event[] events = mAction.getEvents();
        if(events != null && events.length > 0) {
            mPrimary = events[events.length - 1];
            for(int i = 0; i < events.length - 1; i++) {
                mModifiers.add(events[i].eCode);
            }
        }

        // The default and toggle pairs both start as the copied button's current backgrounds.
        mDefaultBackgroundDown = getBackgroundDown();
        mDefaultBackgroundUp = getBackgroundUp();

        mToggleBackgroundDown = getBackgroundDown();
        mToggleBackgroundUp = getBackgroundUp();
    }
    
    public ActionInfo.Event getPrimaryEvent()
    {
        return mPrimary;
    }
    
    public void setPrimaryEvent(ActionInfo.Event event)
    {
        mPrimary = event;
    }
    
    public boolean hasModifier(EventCode eCode)
    {
        return mModifiers.contains(eCode);
    }
    
    public void setModifier(EventCode eCode, boolean bAdd)
    {
        if(bAdd) {
            mModifiers.add(eCode);
        } else {
            mModifiers.remove(eCode);
        }
    }
    
    /**
     * Example: modifiers {KEYCODE_A} and a primary W event give [A event, W event]; each modifier
     * event is built with both long arguments 0.
     */
    public void flush()
    {
        List<ActionInfo.Event> events = new ArrayList<ActionInfo.Event>();
        for(EventCode m : mModifiers) {
            events.add(new ActionInfo.Event(m, 0L, 0L));
        }
        
        // This throws before any field changes, so a failed flush leaves the action and the
        // backgrounds as they were.
        if(mPrimary == null) {
            throw new IllegalArgumentException("primary event not set");
        }
        events.add(mPrimary);
        
        mAction.setEventList(events.toArray(new ActionInfo.Event[events.size()]));
        // The default pair is applied here; the toggle pair is only stored.
        setBackgroundDown(mDefaultBackgroundDown);
        setBackgroundUp(mDefaultBackgroundUp);
    }

    @Override
    protected List<ActionInfo> fromActionList(List<ActionInfo> actions)
    {
        // An empty list gives a fresh action; any action after the first is dropped.
        if(actions.size() == 0) {
            mAction = new ActionInfo();
        } else {
            mAction = new ActionInfo(actions.get(0));
        }
        return Arrays.asList(mAction);
    }
    
    public ButtonInfo getButtonInfo()
    {
        return this;
    }

    public void setDefaultBackground(String backgroundUp, String backgroundDown)
    {
        mDefaultBackgroundDown = backgroundDown;
        mDefaultBackgroundUp = backgroundUp;
    }

    public void setToggleBackground(String backgroundUp, String backgroundDown)
    {
        mToggleBackgroundDown = backgroundDown;
        mToggleBackgroundUp = backgroundUp;
    }

    public void setForeground(String foreground)
    {
        setForegroundDown(foreground);
        setForegroundUp(foreground);
    }
}
