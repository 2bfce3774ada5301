package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile XML format (version 3):
 * <pre>
 * &lt;profile version="3" title=".." name=".." width="dp" height="dp"&gt;
 *   &lt;widget type="BUTTON" name=".." title=".." gravity="LEFT_TOP" layout="x,y,x,y" width=".." height=".."
 *           fgUp=".." fgDown=".." bgUp=".." bgDown=".." system="5"
 *           toggle="false" trigger="DEFAULT" bgColor="0"                        (buttons)
 *           mode="P4" mapping="KEYCODE_UP,.." padRadius nubRadius nubMin nubMax touchRadius (joysticks)
 *           sensitivity="5" tpmode="0"&gt;                                     (trackpoints, bars, wheels)
 *     &lt;repeat mode="NONE" initialDelay="200" repeatDelay="50"/&gt;
 *     &lt;action region="0"&gt;&lt;event code="KEYCODE_A" data1="0" data2="0"/&gt;&lt;/action&gt;
 *   &lt;/widget&gt;
 * &lt;/profile&gt;
 * </pre>
 */
@Root(name = "profile")
public class ProfileInfoImpl {
    @Attribute(required = false)
    private String version = "3";
    @Attribute(required = false)
    private String title;
    @Attribute(required = false)
    private String name;
    @Attribute
    private int width;
    @Attribute
    private int height;
    @ElementList(inline = true, required = false)
    private List<Widget> widgets = new ArrayList<Widget>();

    public ProfileInfoImpl() {
    }

    public ProfileInfoImpl(ProfileInfo p) {
        title = p.getTitle();
        name = p.getName();
        width = p.getWidth();
        height = p.getHeight();
        for (WidgetInfo w : p.getWidgetList()) {
            widgets.add(new Widget(w));
        }
    }

    public ProfileInfo getProfileInfo() {
        ProfileInfo p = new ProfileInfo(width, height);
        p.setTitle(title);
        p.setName(name);
        for (Widget w : widgets) {
            p.addWidget(w.toInfo());
        }
        return p;
    }

    @Root(name = "event")
    public static class Event {
        @Attribute
        private String code;
        @Attribute(required = false)
        private long data1;
        @Attribute(required = false)
        private long data2;

        public Event() {
        }

        Event(ActionInfo.Event e) {
            code = e.eCode.name();
            data1 = e.data1;
            data2 = e.data2;
        }
    }

    @Root(name = "action")
    public static class Action {
        @Attribute(required = false)
        private int region;
        @ElementList(inline = true, required = false)
        private List<Event> events = new ArrayList<Event>();

        public Action() {
        }

        Action(ActionInfo a) {
            region = a.getRegion();
            for (ActionInfo.Event e : a.getEvents()) {
                if (e != null) events.add(new Event(e));
            }
        }

        ActionInfo toInfo() {
            ActionInfo.Event[] list = new ActionInfo.Event[events.size()];
            for (int i = 0; i < list.length; i++) {
                Event e = events.get(i);
                list[i] = new ActionInfo.Event(EventCode.valueOf(e.code), e.data1, e.data2);
            }
            return new ActionInfo(region, list);
        }
    }

    @Root(name = "repeat")
    public static class Repeat {
        @Attribute
        private String mode;
        @Attribute
        private int initialDelay;
        @Attribute
        private int repeatDelay;

        public Repeat() {
        }

        Repeat(DeviceInfo.RepeatPolicy r) {
            mode = r.eMode.name();
            initialDelay = r.nInitialDelay;
            repeatDelay = r.nRepeatDelay;
        }
    }

    @Root(name = "widget")
    public static class Widget {
        @Attribute
        private String type;
        @Attribute(required = false) private String name;
        @Attribute(required = false) private String title;
        @Attribute(required = false) private String gravity;
        @Attribute(required = false) private String layout;
        @Attribute(required = false) private int width;
        @Attribute(required = false) private int height;
        @Attribute(required = false) private String fgUp;
        @Attribute(required = false) private String fgDown;
        @Attribute(required = false) private String bgUp;
        @Attribute(required = false) private String bgDown;
        @Attribute(required = false) private int system;
        @Attribute(required = false) private Boolean toggle;
        @Attribute(required = false) private String trigger;
        @Attribute(required = false) private Integer bgColor;
        @Attribute(required = false) private String mode;
        @Attribute(required = false) private String mapping;
        @Attribute(required = false) private Float padRadius;
        @Attribute(required = false) private Float nubRadius;
        @Attribute(required = false) private Float nubMin;
        @Attribute(required = false) private Float nubMax;
        @Attribute(required = false) private Float touchRadius;
        @Attribute(required = false) private Float sensitivity;
        @Attribute(required = false) private Integer tpmode;
        @Element(required = false)
        private Repeat repeat;
        @ElementList(inline = true, required = false)
        private List<Action> actions = new ArrayList<Action>();

        public Widget() {
        }

        Widget(WidgetInfo w) {
            type = w.getDeviceType().name();
            name = w.getName();
            title = w.getTitle();
            gravity = w.getGravity() == null ? null : w.getGravity().name();
            int[] l = w.getLayout();
            layout = l[0] + "," + l[1] + "," + l[2] + "," + l[3];
            width = w.getWidth();
            height = w.getHeight();
            fgUp = w.getForegroundUp();
            fgDown = w.getForegroundDown();
            bgUp = w.getBackgroundUp();
            bgDown = w.getBackgroundDown();
            system = w.getSystemInfo();
            repeat = new Repeat(w.getRepeatPolicy());
            for (ActionInfo a : w.getActionList()) {
                actions.add(new Action(a));
            }
            if (w instanceof ButtonInfo) {
                ButtonInfo b = (ButtonInfo) w;
                toggle = b.getToggleMode();
                trigger = b.getTrigger() == null ? null : b.getTrigger().name();
                bgColor = b.getBGColor();
            }
            if (w instanceof JoystickInfo) {
                JoystickInfo j = (JoystickInfo) w;
                mode = j.getJoystickMode() == null ? null : j.getJoystickMode().name();
                EventCode[] codes = j.getJoystickMapping();
                if (codes != null) {
                    StringBuilder sb = new StringBuilder();
                    for (EventCode c : codes) sb.append(sb.length() > 0 ? "," : "").append(c.name());
                    mapping = sb.toString();
                }
                padRadius = j.getPadRadius();
                nubRadius = j.getNubRadius();
                nubMin = j.getNubMoveRadiusMin();
                nubMax = j.getNubMoveRadiusMax();
                touchRadius = j.getTouchRadius();
            }
            if (w instanceof TrackPointInfo) {
                sensitivity = ((TrackPointInfo) w).getSensitivity();
                tpmode = ((TrackPointInfo) w).getTpmode();
            } else if (w instanceof ScrollbarInfo) {
                sensitivity = ((ScrollbarInfo) w).getSensitivity();
            } else if (w instanceof ScrollWheelInfo) {
                sensitivity = ((ScrollWheelInfo) w).getSensitivity();
            }
        }

        WidgetInfo toInfo() {
            WidgetInfo w;
            switch (DeviceInfo.DeviceType.valueOf(type)) {
                case BUTTON: {
                    ButtonInfo b = new ButtonInfo();
                    if (toggle != null) b.setToggle(toggle);
                    if (trigger != null) b.setTrigger(ButtonInfo.TriggerType.valueOf(trigger));
                    if (bgColor != null) b.setBGColor(bgColor);
                    w = b;
                    break;
                }
                case TRACKPOINT: {
                    TrackPointInfo t = new TrackPointInfo();
                    if (sensitivity != null) t.setSensitivity(sensitivity);
                    if (tpmode != null) t.setTpmode(tpmode);
                    w = t;
                    break;
                }
                case JOYSTICK:
                    w = new JoystickInfo();
                    break;
                case SCROLLBAR: {
                    ScrollbarInfo s = new ScrollbarInfo();
                    if (sensitivity != null) s.setSensitivity(sensitivity);
                    w = s;
                    break;
                }
                case SCROLLWHEEL: {
                    ScrollWheelInfo s = new ScrollWheelInfo();
                    if (sensitivity != null) s.setSensitivity(sensitivity);
                    w = s;
                    break;
                }
                case NUMERICKEYPAD:
                    w = new NumericKeypadInfo();
                    break;
                default:
                    throw new IllegalArgumentException("unsupported widget type " + type);
            }
            if (w instanceof JoystickInfo) {
                JoystickInfo j = (JoystickInfo) w;
                if (mode != null) j.eMode = JoystickInfo.JoystickMode.valueOf(mode);
                if (mapping != null && mapping.length() > 0) {
                    String[] names = mapping.split(",");
                    j.eventCodes = new EventCode[names.length];
                    for (int i = 0; i < names.length; i++) j.eventCodes[i] = EventCode.valueOf(names[i].trim());
                }
                j.setAppearance(padRadius == null ? 0 : padRadius, nubRadius == null ? 0 : nubRadius);
                j.setNubMotionRange(nubMin == null ? 0 : nubMin, nubMax == null ? 0 : nubMax,
                        touchRadius == null ? 0 : touchRadius);
            }
            w.setName(name);
            w.setTitle(title);
            if (gravity != null) w.setGravity(LayoutGravity.valueOf(gravity));
            if (layout != null) {
                String[] l = layout.split(",");
                w.setLayout(Integer.parseInt(l[0].trim()), Integer.parseInt(l[1].trim()),
                        Integer.parseInt(l[2].trim()), Integer.parseInt(l[3].trim()));
            }
            w.setSize(width, height);
            w.setSkin(fgUp, fgDown, bgUp, bgDown);
            w.setSystemInfo(system);
            if (repeat != null) {
                w.setRepeatPolicy(DeviceInfo.RepeatMode.valueOf(repeat.mode), repeat.initialDelay, repeat.repeatDelay);
            }
            for (Action a : actions) {
                w.getActionList().add(a.toInfo());
            }
            return w;
        }
    }
}
