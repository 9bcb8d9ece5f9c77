/*
 * Feeds a RecyclerView with one card per note from the filtered note list of the DataHelper
 * singleton, showing each entry's name. Both the card and its details button open DetailActivity,
 * passing the name, the NOTICE data type and the entry's extra text as intent extras. The list is
 * read afresh on every bind and count, so the adapter keeps no copy of its own and must be
 * notified after the filtered list changes.
 */
package org.dortarex.lastpassviewer.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylelio.lastpass.impl.AccountData;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.bean.AccountDataType;
import org.dortarex.lastpassviewer.service.DataHelper;
import org.dortarex.lastpassviewer.ui.activity.DetailActivity;

public class NoticesAdapter extends RecyclerView.Adapter<NoticesAdapter.ViewHolder> {

    /**
     * Context used to build and start the detail intent.
     */
    private Context context;

    public NoticesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public NoticesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_card, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the current filtered list, so the list must not shrink below the count
        // last reported by getItemCount. The entry is captured by both listeners, and rebinding a
        // recycled holder replaces them with the new entry.
        AccountData data = DataHelper.getInstance().getFilteredNoticeList().get(position);
        holder.nameView.setText(data.getName());
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailActivity(data);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailActivity(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return DataHelper.getInstance().getFilteredNoticeList().size();
    }

    /**
     * Ansicht, welche die Karte visualisiert.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageButton detailsButton;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            nameView = v.findViewById(R.id.name);
            detailsButton = v.findViewById(R.id.button_details);
        }
    }

    /**
     * The note body goes under the NOTICE key from getExtra, and no username or password extras
     * are set for notes.
     */
    public void showDetailActivity(AccountData data) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(DataHelper.NAME, data.getName());
        intent.putExtra(DataHelper.DATA_TYPE, AccountDataType.NOTICE.toString());
        intent.putExtra(DataHelper.NOTICE, data.getExtra());
        context.startActivity(intent);
    }

}
