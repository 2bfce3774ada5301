package com.galsario.remote.xpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.xpad.bar.HorizontalListView;
import com.galsario.remote.xpad.bar.SimpleXmlProfileMapper;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: the profile XML format, the event codes, widget placement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class XPadRulesTest {
    private final SimpleXmlProfileMapper mapper = new SimpleXmlProfileMapper();

    private String xml(ProfileInfo p) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(mapper.serialize(p, out));
        return out.toString("UTF-8");
    }

    @Test
    public void profileXmlRoundTripKeepsEveryKindOfWidget() throws Exception {
        ProfileInfo p = new ProfileInfo(1280, 800);
        p.setTitle("All");
        ButtonInfo b = new ButtonInfo();
        b.setName("Save");
        b.setGravity(LayoutGravity.RIGHT_BOTTOM);
        b.setLayout(1, 2, 3, 4);
        b.setSize(80, 60);
        b.setSkin("csg_icon_save", null, "std_gp_bg_released", "std_gp_bg_pressed_blue");
        b.setToggle(true);
        b.setTrigger(ButtonInfo.TriggerType.UP);
        b.setSystemInfo(3);
        b.getActionList().add(new ActionInfo(0, new ActionInfo.Event(EventCode.KEYCODE_MAC), new ActionInfo.Event(EventCode.MOUSE_WHEEL, -1, 120)));
        JoystickInfo j = new JoystickInfo();
        j.eMode = JoystickInfo.JoystickMode.P8;
        j.eventCodes = new EventCode[] {EventCode.KEYCODE_W, EventCode.KEYCODE_D, EventCode.KEYCODE_S, EventCode.KEYCODE_A};
        j.setAppearance(80, 40);
        j.setNubMotionRange(20, 40, 80);
        j.getActionList().add(new ActionInfo(JoystickInfo.Region.NORTH.ordinal(), new ActionInfo.Event(EventCode.KEYCODE_W)));
        TrackPointInfo t = new TrackPointInfo();
        t.setSensitivity(1.5f);
        t.setTpmode(2);
        ScrollbarInfo s = new ScrollbarInfo();
        s.setSensitivity(7);
        ScrollWheelInfo w = new ScrollWheelInfo();
        w.setSensitivity(3);
        for (WidgetInfo x : new WidgetInfo[] {b, j, t, s, w, new NumericKeypadInfo()}) p.addWidget(x);

        String text = xml(p);
        ProfileInfo back = mapper.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
        assertEquals(text, xml(back));
        ButtonInfo b2 = (ButtonInfo) back.getWidgetList().get(0);
        assertEquals(LayoutGravity.RIGHT_BOTTOM, b2.getGravity());
        assertEquals(3, b2.getSystemInfo());
        assertEquals(ButtonInfo.TriggerType.UP, b2.getTrigger());
        ActionInfo.Event wheel = b2.getActionList().get(0).getEvents()[1];
        assertEquals(EventCode.MOUSE_WHEEL, wheel.eCode);
        assertEquals(-1, wheel.data1);
        assertEquals(2, ((TrackPointInfo) back.getWidgetList().get(2)).getTpmode());
        assertEquals(JoystickInfo.JoystickMode.P8, ((JoystickInfo) back.getWidgetList().get(1)).getJoystickMode());

        // long data may be written in hex; a broken file gives no profile
        ProfileInfo hex = mapper.parse(new ByteArrayInputStream(text.replace("data2=\"120\"", "data2=\"0x78\"").getBytes("UTF-8")));
        assertEquals(120, hex.getWidgetList().get(0).getActionList().get(0).getEvents()[1].data2);
        assertEquals(null, mapper.parse(new ByteArrayInputStream("<profile".getBytes("UTF-8"))));
    }

    @Test
    public void builtInProfilesParseAndHoldEveryWidgetKind() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        java.util.Set<Object> kinds = new java.util.HashSet<Object>();
        for (String dir : new String[] {"profiles/win", "profiles/mac"}) {
            for (String f : a.getAssets().list(dir)) {
                InputStream is = a.getAssets().open(dir + "/" + f);
                ProfileInfo p = mapper.parse(is);
                is.close();
                for (WidgetInfo w : p.getWidgetList()) kinds.add(w.getDeviceType());
                a.getAssets().open(dir.replace("profiles", "thumbs") + "/" + f.replace(".xml", ".png")).close();
            }
        }
        assertEquals(6, kinds.size());
    }

    @Test
    public void keyCodesAreAndroidKeyCodesAndMouseCodesTheEngines() throws Exception {
        for (EventCode c : EventCode.values()) {
            // HOME is the keyboard's Home key (MOVE_HOME), not the device's home button
            if (c.kind != EventCode.Kind.KEYBOARD || c == EventCode.KEYCODE_HOME) continue;
            try {
                Field f = KeyEvent.class.getField(c.name());
                assertEquals(c.name(), f.getInt(null), c.data);
            } catch (NoSuchFieldException e) {
                // names the key events spell otherwise
            }
        }
        assertEquals(KeyEvent.KEYCODE_DEL, EventCode.KEYCODE_BACKSPACE.data);
        assertEquals(KeyEvent.KEYCODE_MINUS, EventCode.KEYCODE_SUB.data);
        assertEquals(KeyEvent.KEYCODE_CTRL_LEFT, EventCode.KEYCODE_LEFT_CTRL.data);
        assertEquals(KeyEvent.KEYCODE_MOVE_HOME, EventCode.KEYCODE_HOME.data);
        assertEquals(5, EventCode.LEFT_BUTTON_DOWN.data);
        assertEquals(9, EventCode.RIGHT_BUTTON_UP.data);
        assertEquals(11, EventCode.MOUSE_WHEEL.data);
        assertEquals(138, EventCode.MOUSE_MOVE_OFFSET.data);
        assertEquals(EventCode.Kind.MOUSE, EventCode.LEFT_BUTTON_CLICK.kind);
        // every key of the pickers finds its icon (the ordinal ranges KeyIcon relies on)
        for (KeyIcon[] table : new KeyIcon[][] {KeyIcon.KEYS_LETTERS, KeyIcon.KEYS_DIGITS, KeyIcon.KEYS_FUNCTION,
                KeyIcon.KEYS_ARROWS, KeyIcon.KEYS_MODIFIERS, KeyIcon.KEYS_MOUSE}) {
            for (KeyIcon k : table) assertEquals(k.keyCode.name(), k.iconRes, KeyIcon.iconFor(k.keyCode));
        }
        assertTrue(EventCode.KEYCODE_LEFT_CTRL.ordinal() < EventCode.KEYCODE_A.ordinal());
    }

    @Test
    public void widgetsArePlacedFromTheirGravityCorner() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        ButtonInfo b = new ButtonInfo();
        b.setSize(80, 60);
        b.setLayout(20, 30, 5, 5);
        AbstractViewActor<?, ?> actor = BitmapSaver.createWidget(new GamepadContext(a), b);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        int[] expected = {20, 30, 1280 - 80 - 20, 30, 20, 800 - 60 - 30, 1280 - 80 - 20, 800 - 60 - 30};
        LayoutGravity[] corners = {LayoutGravity.LEFT_TOP, LayoutGravity.RIGHT_TOP, LayoutGravity.LEFT_BOTTOM, LayoutGravity.RIGHT_BOTTOM};
        for (int i = 0; i < corners.length; i++) {
            b.setGravity(corners[i]);
            actor.applyLayoutParams(lp);
            assertEquals(80, lp.width);
            assertEquals(corners[i].name(), expected[2 * i], lp.leftMargin);
            assertEquals(corners[i].name(), expected[2 * i + 1], lp.topMargin);
        }
        assertNotEquals(null, actor.getView());
    }

    @Test
    public void profileRowTakesAnEmptyAdapterBareItemViewsAndNoAdapter() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView row = new HorizontalListView(a);
        a.setContentView(row);
        final List<String> names = new ArrayList<>();
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return names.size(); }
            public Object getItem(int position) { return names.get(position); }
            public long getItemId(int position) { return position; }
            public boolean hasStableIds() { return true; }
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView name = new TextView(parent.getContext()); // no layout params
                name.setText(names.get(position));
                return name;
            }
        };
        row.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        row.layout(0, 0, 400, 100);
        assertEquals(0, row.getChildCount());
        names.add("Desktop");
        adapter.notifyDataSetChanged();
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 400, 100);
        assertEquals(1, row.getChildCount());

        row.setAdapter(null);
        row.layout(0, 0, 480, 100); // a new width, so the row lays out again
        assertEquals(0, row.getChildCount());
    }
}
