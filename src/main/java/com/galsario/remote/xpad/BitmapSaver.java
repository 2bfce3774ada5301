package com.galsario.remote.xpad;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Images and widgets of the gamepad: writes thumbnails as PNG files, builds the on-screen widget
 * for each kind of WidgetInfo, composes a key preview from its modifier and key icons, and names
 * the background a key button is drawn on.
 */
public class BitmapSaver {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /** The background key buttons are drawn on; the button's label names the combination. */
    public static final String KEY_BACKGROUND = "std_gp_bg_released";

    private BitmapSaver() {
    }

    /** Writes the bitmap as a PNG at the path, making its folder first. */
    public static boolean save(Bitmap bitmap, String absPath) {
        File file = new File(absPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            LOG.warn("cannot save " + absPath, e);
            return false;
        } finally {
            if (os != null) try { os.close(); } catch (IOException e) { }
        }
    }

    /** The on-screen widget for a WidgetInfo, by its device type; null for a kind with no widget. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractViewActor<?, ?> createWidget(IGamepadContext context, WidgetInfo info) {
        AbstractViewActor actor;
        switch (info.getDeviceType()) {
            case BUTTON:
                actor = new ButtonViewActor();
                break;
            case TRACKPOINT:
                actor = new TrackPointViewActor();
                break;
            case JOYSTICK:
                actor = new JoystickViewActor();
                break;
            case SCROLLBAR:
                actor = new VScrollbarActor();
                break;
            case SCROLLWHEEL:
                actor = new ScrollWheelViewActor();
                break;
            case NUMERICKEYPAD:
                actor = new NumericKeypadViewActor();
                break;
            default:
                return null;
        }
        actor.init(context, info);
        return actor;
    }

    /** The key's icon preceded by the icons of the modifiers the button holds, side by side. */
    public static Drawable createDrawable(int iconRes, EditableButtonInfo info, View view) {
        Resources res = view.getResources();
        List<Integer> icons = new ArrayList<Integer>();
        for (EventCode code : EventCode.values()) {
            if (!info.hasModifier(code)) continue;
            int icon = KeyIcon.iconFor(code);
            if (icon != 0) icons.add(icon);
        }
        if (iconRes != 0) icons.add(iconRes);
        if (icons.isEmpty()) return null;
        Drawable[] layers = new Drawable[icons.size()];
        for (int i = 0; i < layers.length; i++) layers[i] = res.getDrawable(icons.get(i));
        LayerDrawable d = new LayerDrawable(layers);
        int w = 48;
        for (int i = 0; i < layers.length; i++) {
            d.setLayerInset(i, i * w, 0, (layers.length - 1 - i) * w, 0);
        }
        return d;
    }

    /** The background drawable name for a key button's combination. */
    public static String saveBackground(EditableButtonInfo info) {
        return KEY_BACKGROUND;
    }

}
