package com.galsario.remote.xpad.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.GamepadContext;
import com.galsario.remote.xpad.dialog.HelpDialog;
import com.galsario.remote.xpad.dialog.XpadWizardDialog;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile editor: a full-screen layer over the gamepad frame with the profile's widgets,
 * each wrapped in a WidgetEditor that can be dragged (snapping to the grid) or long-pressed to
 * edit or remove it, and a bar to name the profile, add a widget through the wizard, save, cancel,
 * delete the profile or open the editor help.
 */
public class Editor {
    public interface EditorCallback {
        void onSave(ProfileInfo data, boolean first2create, Bitmap thumbnail);

        void onCancel();

        void onDelete();

        void onDismiss();
    }

    private static final String KEY_PROFILE = "editorProfile";
    private static final String KEY_BUILTIN = "editorBuiltin";
    private static final String KEY_NEW = "editorNew";
    /** The grid widgets snap to, in dp. */
    static final int GRID_DP = 8;
    /** Thumbnails are the screen shrunk by this factor. */
    static final int THUMB_SCALE = 4;

    private final Context context;
    private final FrameLayout gamepadFrame;
    private final EditorCallback callback;
    private final Handler hostHandler;
    private final int padType;
    private final GamepadContext gamepadContext;
    private final View root;
    private final RelativeLayout container;
    private final TextView titleText;
    private final List<WidgetEditor> widgetEditors = new ArrayList<WidgetEditor>();

    private ProfileInfo profile;
    private boolean isBuiltin;
    private boolean isNew;
    private boolean editing;

    public Editor(Context context, FrameLayout gamepadFrame, EditorCallback callback, Handler hostHandler, int padType) {
        this.context = context;
        this.gamepadFrame = gamepadFrame;
        this.callback = callback;
        this.hostHandler = hostHandler;
        this.padType = padType;
        this.gamepadContext = new GamepadContext(context);

        root = LayoutInflater.from(context).inflate(R.layout.xpad_editor, gamepadFrame, false);
        container = (RelativeLayout) root.findViewById(R.id.xpad_editor_container);
        titleText = (TextView) root.findViewById(R.id.xpad_editor_title);
        container.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Object state = event.getLocalState();
                if (!(state instanceof WidgetEditor)) return false;
                WidgetEditor we = (WidgetEditor) state;
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        we.hide();
                        return true;
                    case DragEvent.ACTION_DROP:
                        we.moveAndShow(event.getX(), event.getY());
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        we.getView().setVisibility(View.VISIBLE);
                        return true;
                    default:
                        return true;
                }
            }
        });
        root.findViewById(R.id.xpad_editor_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWizard(new XpadWizardDialog(Editor.this.context, Editor.this, Editor.this.hostHandler));
            }
        });
        root.findViewById(R.id.xpad_editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.findViewById(R.id.xpad_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Editor.this.callback.onCancel();
            }
        });
        root.findViewById(R.id.xpad_editor_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Editor.this.callback.onDelete();
            }
        });
        root.findViewById(R.id.xpad_editor_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editor.this.hostHandler.obtainMessage(508, HelpDialog.ITEM_1, HelpDialog.ARG_NONE).sendToTarget();
            }
        });
    }

    private void showWizard(XpadWizardDialog wizard) {
        wizard.show();
        wizard.restorePages(null);
    }

    public void loadProfile(ProfileInfo profile, boolean isBuiltin) {
        this.profile = profile;
        this.isBuiltin = isBuiltin;
        gamepadContext.setProfile(profile);
        titleText.setText(profile.getTitle());
        refreshLayout();
    }

    /** Rebuilds the widget editors from the profile. */
    public void refreshLayout() {
        container.removeAllViews();
        widgetEditors.clear();
        if (profile == null) return;
        for (WidgetInfo w : profile.getWidgetList()) {
            addEditor(w);
        }
    }

    private WidgetEditor addEditor(WidgetInfo w) {
        WidgetEditor we = new WidgetEditor(this, container);
        we.init(gamepadContext, w);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
        we.applyLayoutParams(lp);
        container.addView(we.getView(), lp);
        widgetEditors.add(we);
        return we;
    }

    public void show(boolean isNew) {
        this.isNew = isNew;
        if (root.getParent() == null) {
            gamepadFrame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.setVisibility(View.VISIBLE);
        editing = true;
        // the live widgets give way to the editor
        callback.onDismiss();
    }

    private void close() {
        editing = false;
        root.setVisibility(View.GONE);
        gamepadFrame.removeView(root);
    }

    private void save() {
        profile.setTitle(titleText.getText().toString());
        Bitmap thumbnail = createThumbnail();
        close();
        callback.onSave(profile, isNew, thumbnail);
    }

    /** The widgets as they stand, shrunk to a thumbnail. */
    Bitmap createThumbnail() {
        int w = Math.max(container.getWidth(), gamepadFrame.getResources().getDisplayMetrics().widthPixels);
        int h = Math.max(container.getHeight(), gamepadFrame.getResources().getDisplayMetrics().heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w / THUMB_SCALE), Math.max(1, h / THUMB_SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / THUMB_SCALE, 1f / THUMB_SCALE);
        for (WidgetEditor we : widgetEditors) we.setBorderVisible(false);
        container.draw(canvas);
        for (WidgetEditor we : widgetEditors) we.setBorderVisible(true);
        return bitmap;
    }

    public void destroy() {
        close();
        container.setOnDragListener(null);
        widgetEditors.clear();
    }

    public boolean onBackPressed() {
        if (!editing) return false;
        close();
        callback.onCancel();
        return true;
    }

    public boolean isEditing() {
        return editing;
    }

    public void saveState(Bundle state) {
        state.putSerializable(KEY_PROFILE, profile);
        state.putBoolean(KEY_BUILTIN, isBuiltin);
        state.putBoolean(KEY_NEW, isNew);
    }

    public void restoreState(Bundle state) {
        ProfileInfo p = (ProfileInfo) state.getSerializable(KEY_PROFILE);
        if (p == null) return;
        loadProfile(p, state.getBoolean(KEY_BUILTIN));
        show(state.getBoolean(KEY_NEW));
    }

    public Handler getHandler() {
        return hostHandler;
    }

    public int getPadType() {
        return padType;
    }

    public ProfileInfo getProfile() {
        return profile;
    }

    public void addWidget(WidgetInfo widget) {
        profile.addWidget(widget);
        addEditor(widget);
    }

    public void updateWidget(WidgetEditor widgetEditor, WidgetInfo widget) {
        profile.replaceWidget(widgetEditor.getInfo(), widget);
        container.removeView(widgetEditor.getView());
        widgetEditors.remove(widgetEditor);
        addEditor(widget);
    }

    public void removeWidget(WidgetEditor widgetEditor) {
        profile.removeWidget(widgetEditor.getInfo());
        container.removeView(widgetEditor.getView());
        widgetEditors.remove(widgetEditor);
    }

    /** Grid size in px; margins snap down to multiples of it. */
    public int getGridSize() {
        return Math.round(GRID_DP * context.getResources().getDisplayMetrics().density);
    }

    public void onWidgetLongPressed(final WidgetEditor widgetEditor) {
        String[] items = {context.getString(R.string.xpad_editor_edit_widget), context.getString(R.string.xpad_editor_remove_widget)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    editWidget(widgetEditor);
                } else {
                    removeWidget(widgetEditor);
                }
            }
        }).show();
    }

    /** Opens the wizard on an editable copy of the widget. */
    public void editWidget(WidgetEditor widgetEditor) {
        WidgetInfo editable = toEditable(widgetEditor.getInfo());
        showWizard(new XpadWizardDialog(context, this, widgetEditor, editable, hostHandler));
    }

    /** The Editable* form the wizard pages work on. */
    static WidgetInfo toEditable(WidgetInfo w) {
        if (w instanceof TrackPointInfo) return new TrackPointInfo((TrackPointInfo) w);
        if (w instanceof JoystickInfo) return new EditableJoystickInfo((JoystickInfo) w);
        if (w instanceof ButtonInfo) return new EditableButtonInfo((ButtonInfo) w);
        if (w instanceof NumericKeypadInfo) return new EditableNumericKeypadInfo((NumericKeypadInfo) w);
        if (w instanceof ScrollbarInfo) return new EditableScrollBarInfo((ScrollbarInfo) w);
        if (w instanceof ScrollWheelInfo) return new EditableScrollWheelInfo((ScrollWheelInfo) w);
        return w;
    }
}
