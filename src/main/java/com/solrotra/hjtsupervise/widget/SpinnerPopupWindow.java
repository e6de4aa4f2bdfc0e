/*
 * Subclasses decide how an item is titled and what a pick or a close does. Each call to
 * showPopupWindow builds a new ListView of titles, as wide as the parent and anchored below it.
 * The click listener keeps the same list it was given, so the tapped position maps straight back
 * to its bean.
 */
package com.solrotra.hjtsupervise.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list under MySpinnerView: showPopupWindow lists the items by getTitle, a tap closes
 * the list and calls itemOnClick, and every close calls onPopupWindowDismiss.
 */
public abstract class SpinnerPopupWindow<T> extends PopupWindow {

    public abstract void itemOnClick(T bean);

    public abstract String getTitle(T bean);

    public abstract void onPopupWindowDismiss();

    public void showPopupWindow(Activity activity, View parent, final List<T> list) {
        List<String> titles = new ArrayList<>();
        // Titles follow list order, so adapter position i is list index i. An empty list opens an
        // empty drop-down.
        for (T bean : list) {
            titles.add(getTitle(bean));
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Closing first fires the dismiss listener set below, so onPopupWindowDismiss has
                // already run when itemOnClick gets the bean.
                dismiss();
                itemOnClick(list.get(position));
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupWindowDismiss();
            }
        });
        setContentView(listView);
        setWidth(parent.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a non-null background together let a tap outside or the back
        // key close the list, and that close also goes through onPopupWindowDismiss.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        showAsDropDown(parent);
    }
}
