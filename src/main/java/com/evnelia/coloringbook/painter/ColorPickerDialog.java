/*
 * Shows a color-picker dialog whose layout holds a ColorPickerView wheel linked to an SVBar. The
 * caller's listener receives the picked color, and the dialog then closes itself. The constructor
 * only stores the listener and a ResProvider; the views are looked up and wired in onCreate, after
 * the layout is set.
 */
package com.evnelia.coloringbook.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.evnelia.coloringbook.R;
import com.evnelia.coloringbook.ResProvider;

public class ColorPickerDialog extends Dialog {


    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    ResProvider resources;
    private OnColorChangedListener mListener;
    private ColorPickerView picker;
    private SVBar svBar;

    public ColorPickerDialog(Context context, OnColorChangedListener listener) {
        super(context);
        resources = new ResProvider(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener, so a pick both reports the color and dismisses the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };
        setContentView(R.layout.color_picker);
        picker = (ColorPickerView) findViewById(R.id.picker);
        svBar = (SVBar) findViewById(R.id.svbar);
        picker.setOnColorChangedListener(l);
        picker.addSVBar(svBar);
        setTitle(resources.getString("pick_color"));
    }


}
