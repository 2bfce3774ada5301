/*
 * Holds one serializable action: a region number and the ordered events it produces, each event a
 * code with two long values.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;

public class ActionInfo implements Serializable {
    private static final long serialVersionUID = -1956676730028335576L;

    private int mRegion;
    private Event[] mEventList;

    /**
     * Fields are final; the one-argument constructor sets both values to zero.
     */
    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;

        public final EventCode eCode;
        public final long data1;
        public final long data2;

        public Event(EventCode eCode, long data1, long data2) {
            this.eCode = eCode;
            this.data1 = data1;
            this.data2 = data2;
        }

        public Event(EventCode eCode) {
            this.eCode = eCode;
            data1 = data2 = 0;
        }
    }

    public ActionInfo() {
    }

    /**
     * Stores the varargs array itself; with no events it gets an empty array.
     */
    public ActionInfo(int region, Event... events) {
        mRegion = region;
        mEventList = events;
    }

    public ActionInfo(ActionInfo action_spec) {
        mRegion = action_spec.getRegion();
        // Clones the array, so the copy's list can be replaced element by element on its own; the
        // Event objects are shared, and their fields are final.
        mEventList = action_spec.getEvents().clone();
    }

    public int getRegion() {
        return mRegion;
    }

    public Event[] getEvents() {
        // Replaces a null list with an empty array on first read, so callers and the copy
        // constructor never see null.
        if (mEventList == null) 
            mEventList = new Event[0]; 
        return mEventList;
    }

    public void setRegion(int region) {
         mRegion = region;       
    }
    
    public void setEventList(Event[] eventList) {
    	mEventList = eventList;
    }
}
