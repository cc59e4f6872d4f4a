// Stand-in for PowerSpinner (com.skydoves.powerspinner), which no registry here serves: a text view
// that opens a drop-down list (a RecyclerView in a popup window, b) below itself when clicked. Its
// fields keep the short names the app's code uses: c the popup is showing, d the selected index
// (-1 for none), j the least time in ms between two accepted clicks and l the time of the last
// one, k the text is left as it is on selection, D the popup closes on selection, O the name
// under which the selection is saved.
package com.skydoves.powerspinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PowerSpinnerView extends AppCompatTextView {
    public final PopupWindow b;
    public boolean c;
    public int d = -1;
    public long j = 300L;
    public long l;
    public boolean k;
    public boolean D = true;
    public String O;
    /** Height in px of each item in the drop-down list; Integer.MIN_VALUE: the item layout's own height. */
    public int spinnerItemHeight = Integer.MIN_VALUE;
    private final RecyclerView spinnerRecyclerView;
    private Object spinnerOutsideTouchListener;

    public PowerSpinnerView(Context context) {
        this(context, null);
    }

    public PowerSpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PowerSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spinnerRecyclerView = new RecyclerView(context);
        spinnerRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        b = new PopupWindow(spinnerRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        b.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        b.setOutsideTouchable(true);
        b.setOnDismissListener(() -> {
            c = false;
            j(false);
        });
        setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            if (now - l <= j) {
                return;
            }
            l = now;
            RecyclerView.Adapter<?> adapter = spinnerRecyclerView.getAdapter();
            if (c || adapter == null || adapter.getItemCount() <= 0) {
                if (c) {
                    j(false);
                    b.dismiss();
                    c = false;
                }
            } else {
                h(this);
            }
        });
    }

    public int getSelectedIndex() {
        return d;
    }

    public RecyclerView getSpinnerRecyclerView() {
        return spinnerRecyclerView;
    }

    public Object getSpinnerOutsideTouchListener() {
        return spinnerOutsideTouchListener;
    }

    public void setSpinnerOutsideTouchListener(Object listener) {
        spinnerOutsideTouchListener = listener;
    }

    /** Turns the drop-down arrow; the arrow is drawn by the library only, so nothing changes here. */
    public void j(boolean expanded) {
    }

    /** Opens the list below the spinner, as wide as the spinner. */
    public static void h(PowerSpinnerView spinner) {
        spinner.j(true);
        spinner.b.setWidth(spinner.getWidth());
        spinner.b.showAsDropDown(spinner);
        spinner.c = true;
    }
}
