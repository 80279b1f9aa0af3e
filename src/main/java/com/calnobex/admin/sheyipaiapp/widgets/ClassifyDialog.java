/*
 * Shows a full-screen, title-less dialog that holds a list of strings and reports taps by row
 * position. Every constructor runs initViews, which inflates the layout, attaches the inner
 * adapter and routes list clicks to the ItemSelectListener. The adapter reads the shared items
 * field on each call, and only the constructor that takes a list replaces the empty default. show
 * and dismiss check isShowing first, so repeated calls do nothing.
 */
package com.calnobex.admin.sheyipaiapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;

import java.util.ArrayList;

/**
 * 悬浮分类弹窗
 */

public class ClassifyDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private ListView listView;

    /**
     * Starts empty, so the adapter reports zero rows when a constructor without a list is used;
     * the list-taking constructor assigns the caller's list object to this field.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Read when a row is tapped, so it can be set at any time after construction.
     */
    private ItemSelectListener itemSelectListener;

    private AnimationDrawable loadingAnimation;
    private LayoutInflater inflater;
    private String title;


    public ClassifyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    /**
     * items is assigned before initViews runs, so the adapter's first count already includes the
     * caller's rows.
     */
    public ClassifyDialog(Context context, ArrayList<String> items) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.items = items;
        initViews();
    }

    protected ClassifyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Same style as the list constructor, but the dialog keeps the empty default list.
     */
    public static ClassifyDialog create(Context context) {
        return new ClassifyDialog(context, R.style.MyDialogStyle);
    }

    /**
     * 设置文字
     */
    public void setTitle(String titleText) {
        setTitleText(titleText);
    }

    /**
     * 设置文字
     */
    public void setTitleText(String titleText) {
        // titleView is assigned in initViews during construction, so this check only matters when
        // the layout has no view with that id.
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void show() {
        // Makes a repeated show call a no-op while the dialog is already visible.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Skipping super.dismiss when hidden lets callers dismiss without checking the state
        // first.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void initViews() {
        // Has to come before setContentView below, because the platform rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_showthing, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        listView = (ListView) view.findViewById(R.id.lv_showBrand);
        setContentView(view);
        // Runs after setContentView and stretches the window to fill the screen in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setAdapter(new ClassifyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes only the zero-based row position, which indexes the same items list the
                // adapter displays.
                itemSelectListener.onItemSelected(position);
            }
        });

    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Inner class, so it reads the outer items and context directly and keeps no data of its own.
     */
    class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so a row's id changes if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view; the ViewHolder stored in the tag
            // saves the findViewById lookup on reused rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_classify, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_classifyName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Runs for both new and recycled rows, so a reused view always shows the text for its
            // current position.
            viewHolder.nameView.setText(items.get(position));
            return convertView;

        }

        class ViewHolder {
            TextView nameView;
        }
    }


    /**
     * Implemented by the caller to react to a tap; the position is the zero-based index into the
     * dialog's list.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

}
