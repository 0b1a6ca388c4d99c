/*
 * Feeds an expandable list of grouped settings, where each group pairs a header string with its
 * SettingItem rows, and each row is shown as one of four widget kinds or a plain layout chosen by
 * its ItemType. The adapter keeps the caller's list as given, so changes to that list show up on
 * the next query. A row's view is built on its first request, stored in the item, wired so that
 * widget changes flow back into the item's callbacks, and then returned unchanged afterwards.
 * convertView is not used for rows or headers.
 */
package com.jalvebex.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvebex.ptp.Resources.Id;
import com.jalvebex.ptp.Resources.Layout;
import com.jalvebex.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CaptureOptionsAdapter extends BaseExpandableListAdapter {
    /**
     * Selects which widget getChildView looks up in a row's layout and wires; None inflates the
     * layout but wires no widget.
     */
    public enum ItemType {
        None,
        EditText,
        Spinner,
        Switch,
        Button
    }

    /**
     * The group list, where first is the header text and second holds the rows in display order;
     * adapter positions index straight into it.
     */
    private final ArrayList<Pair<String, List<SettingItem>>> items;
    private final LayoutInflater inflater;
    private final Context context;

    public CaptureOptionsAdapter(Context context,
                                 final ArrayList<Pair<String,List<SettingItem>>>
                                         settings) {
        this.context = context;
        this.items = settings;
        // The context must be an Activity because it is cast to get its inflater; any other
        // Context throws ClassCastException here.
        this.inflater = ((Activity) this.context).getLayoutInflater();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the raw group and child positions returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and labelled with the pair's first value.
        View view =
                inflater.inflate(Layout.list_group, parent, false);

        TextView textView = (TextView) view.findViewById(Id.textView);
        textView.setText(items.get(groupPosition).first);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final SettingItem item =
                items.get(groupPosition).second.get(childPosition);
        // Only the first request for an item builds and wires its view; later calls return the
        // stored view, so listeners are never attached twice and widget state survives scrolling.
        if (item.view == null) {
            item.view = inflater.inflate(item.layoutId, parent, false);

            switch (item.type) {
                case EditText:
                    TextView editText = (TextView) item.view.
                            findViewById(Id.editText);
                    // The text is set before the watcher is added, so filling in the initial value
                    // is not reported to the item.
                    editText.setText((String) item.value);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s,
                                                  int start, int before,
                                                  int count) {
                            // Each change forwards the field's whole current text, not just the
                            // changed range.
                            item.onTextChanged(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the field opens an input dialog that targets this same view,
                            // titled and described from the item.
                            DialogHelper.
                                    showTextViewInputDialog(
                                            (TextView) v, item.getTitle(),
                                            item.getDescription());
                        }
                    });
                    break;
                case Switch:
                    Switch sw =
                            (Switch) item.view.findViewById(Id.switch1);
                    // For switch rows, value must hold a Boolean; it is applied before the
                    // listener is attached, so the initial state is not reported.
                    sw.setChecked((Boolean) item.value);
                    sw.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    item.onSwitchChanged(isChecked);
                                }
                            });
                    break;
                case Spinner:
                    final Spinner spinner = (Spinner) item.view.findViewById(
                            Id.spinner);
                    // For spinner rows, value holds the ArrayAdapter that supplies the choices.
                    spinner.setAdapter((ArrayAdapter) item.value);
                    spinner.setSelection(((ArrayAdapter) item.value).
                            getPosition(item.value));
                    spinner.setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(
                                        AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                                    // The item receives the chosen entry's text, not its position.
                                    item.onSpinnerChanged(
                                            spinner.
                                                    getSelectedItem().
                                                    toString());
                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> parent) {
                                }
                            });
                    break;
                case Button:
                    Button button =
                            (Button) item.view.findViewById(Id.button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.onPrimaryAction();
                        }
                    });

                    // onSecondaryAction runs once, when the button row's view is first built, and
                    // not on any click.
                    item.onSecondaryAction();
                    break;
                case None:
                    break;
            }
            // Now that the view exists, the item's title is re-applied and its related-item hook
            // is run once with the item itself.
            item.setTitle(item.getTitle());
            item.onRelatedItemChanged(item);
        }
        return item.view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selectable as list items; all interaction goes through their widgets.
        return false;
    }
}
