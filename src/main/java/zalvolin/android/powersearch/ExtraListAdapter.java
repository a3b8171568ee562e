/*
 * Binds the shared RegexCheckBox list to rows holding a checkbox and a side icon, recycling rows
 * through a ListItemHolder kept in each row's tag. Each bind copies the label and checked state
 * from the entry and attaches an ItemCheckListener that writes taps back to it. The entries
 * therefore hold the state, not the reused row views.
 */
package zalvolin.android.powersearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import zalvolin.android.powersearch.model.RegexCheckBox;

/**
 * Shows patterns as checkboxes. The side icon shows delete or drag, depending on
 * ExtraSearchEdit.selectMode.
 */
class ExtraListAdapter extends ArrayAdapter<RegexCheckBox> {

    /**
     * This is the same list handed to the ArrayAdapter superclass, so add and remove through the
     * adapter change items too.
     */
    List<RegexCheckBox> items;
    int layoutId;

    ExtraListAdapter(List<RegexCheckBox> plist, int layoutId) {
        super(ExtraSearchEdit.activity.getApplicationContext(), layoutId, R.id.checkextra, plist);
        this.items = plist;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemHolder holder;

        // A recycled row already carries its holder in the tag, which saves the findViewById
        // lookups.
        if (convertView == null) {


            convertView = LayoutInflater.from(
                    ExtraSearchEdit.activity.getApplicationContext()).inflate(layoutId,
                    null);

            holder = new ListItemHolder();

            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkextra);

            holder.dragHandle = (ImageView) convertView
                    .findViewById(R.id.drag_handle);

            convertView.setTag(holder);
        } else {

            holder = (ListItemHolder) convertView.getTag();
        }

        holder.checkBox.setText(items.get(position).getText());

        if (ExtraSearchEdit.selectMode) {
            holder.dragHandle.setImageResource(R.drawable.ic_action_delete);
        } else {
            holder.dragHandle.setImageResource(R.drawable.ic_drag_updown);
        }

        // A fresh listener is set on every bind because a recycled row may now show a different
        // position.
        holder.checkBox.setOnClickListener(new ItemCheckListener(this, position));


        // setChecked does not fire an OnClickListener, so restoring the state here never writes
        // back to the entry.
        holder.checkBox.setChecked(items.get(position).isChecked());

        return convertView;
    }


}
