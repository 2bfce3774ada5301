/*
 * Shows a vertical seek bar inflated from a layout and turns its position into mouse wheel
 * scrolls. createView sets the bar's background and listener and computes the scale factor. Each
 * progress change sends a wheel amount proportional to the distance from the centre value 50.
 * Letting go sends one more amount and snaps the bar back to 50. The activate, release and
 * deactivate hooks do nothing.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.view.RotationView;

public class VScrollbarActor extends AbstractViewActor<RotationView,ScrollbarInfo>{

    private final static float DEFAULT_SENSITIVITY = 5;

    private final static float MIN_SENSITIVITY = 5;

    /**
     * Scale factor for wheel amounts; it is set only in createView, so the listener depends on
     * createView having run.
     */
    private float mSens;

    private SeekBar.OnSeekBarChangeListener mSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With mSens 2, progress 30 sends (50-30)*2 = 40; positions above 50 give negative
            // amounts, and the centre gives 0.
            InputEventHelper.sendMouseWheel(0, (int)((50-progress)*mSens) );
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Send the final offset, then snap the bar back to its centre
            InputEventHelper.sendMouseWheel(0, (int)((50-seekBar.getProgress())*mSens) );
            // Moving the bar back to 50 calls onProgressChanged again, which sends a wheel amount
            // of 0.
            seekBar.setProgress(50);
        }
    };

    @Override
    public RotationView createView(ScrollbarInfo input) {
        LayoutInflater inflater = (LayoutInflater)  getGamepadContext().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RotationView v = (RotationView) inflater.inflate(R.layout.xpad_vscrollbar, null);

        Drawable btnUp = getDrawable(input.getBackgroundUp());

        SeekBar seekBar = (SeekBar) v.findViewById(R.id.seek_bar);
        seekBar.setBackgroundDrawable(btnUp);
        seekBar.setOnSeekBarChangeListener(mSeekChangeListener);

        mSens = DEFAULT_SENSITIVITY;
        if( 0 < input.getSensitivity() ) {
            mSens = input.getSensitivity();
        }
        // Dividing by MIN_SENSITIVITY gives the default a factor of 1; a profile sensitivity of 10
        // gives 2, and zero or negative values fall back to the default before the division.
        mSens /= MIN_SENSITIVITY;

        return v;
    }

    @Override
    protected void onActivate() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onDeactivate() {

    }
}
