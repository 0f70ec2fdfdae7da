/*
 * Backs a list of saved items, each held as a map, and reuses row views by keeping each row's
 * holder in the view's tag. The adapter is passed to every holder as its click listener. A click
 * whose tag contains "trash" reads the row index from the tag and the item's "num" slot from its
 * map. It then asks for confirmation and, on "Yes", deletes the saved item and its caption,
 * removes the row, refreshes the list and stores the new count.
 */
package com.evdedor.android.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdedor.android.R;
import com.evdedor.android.helpers.extensions.DBDataKeeper;
import com.evdedor.android.helpers.utils.DBAlert;
import com.evdedor.android.helpers.utils.DBSaveManager;
import com.evdedor.android.ui.viewholders.DBSavedDubyViewHolder;

import java.util.HashMap;
import java.util.List;

public class DBSavedDubysAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<HashMap<String, Object>> mSavedDubys;

    public DBSavedDubysAdapter(Context appContext, List<HashMap<String, Object>> savedDubys) {
        mContext = appContext;
        mSavedDubys = savedDubys;
    }

    @Override
    public int getCount() {
        return mSavedDubys.size();
    }

    @Override
    public Object getItem(int position) {
        return mSavedDubys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBSavedDubyViewHolder holder;

        // A new view is inflated only when no recycled view is offered, and its holder is stored
        // in the tag so later calls skip the view lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_saved_duby, parent, false);
            holder = new DBSavedDubyViewHolder (convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (DBSavedDubyViewHolder) convertView.getTag ( );
        }
        HashMap<String, Object> s = mSavedDubys.get(position);
        // The position is passed along so the holder can build tags that onClick parses back.
        holder.setSavedDuby (s, position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag( );
        if (tag.contains("trash")) {
            // This assumes the tag starts with the five-letter "trash"; for example, "trash2"
            // gives row 2.
            final int idx = Integer.valueOf (tag.substring (5));
            Log.d("Pressed", "Trash" + idx);

            // "num" is the saved slot in storage, which is separate from the list index idx.
            // Unboxing throws if the entry is missing or not an Integer.
            final int num = (int) mSavedDubys.get (idx).get("num");
            String delMsg = mContext.getResources( ).getString(R.string.are_you_sure_delete);

            DBAlert.show(mContext, delMsg, "Yes", "No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Storage and caption are cleared by slot number first. Then the row is
                    // removed by list index, and the stored count is set from the shrunk list, so
                    // it stays equal to the rows shown.
                    DBSaveManager.deleteSavedDubyAt(num);
                    DBDataKeeper.setSavedCaptionAt(num, "");
                    mSavedDubys.remove (idx);
                    notifyDataSetChanged ( );
                    DBDataKeeper.setSavedDubyCount (mSavedDubys.size ( ));
                }

            }, null);
        }
    }
}
