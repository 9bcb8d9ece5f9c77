/*
 * Feeds a RecyclerView with one card per website entry from the filtered website list of the
 * DataHelper singleton. Each card shows the entry name, two buttons that copy the username or
 * password to the system clipboard with a confirming toast, and a details button. Tapping the card
 * itself also opens the details. DetailActivity receives the name, the WEBSITE type, username,
 * password and URL as intent extras. The shared list is read on every bind and count, so it and
 * the adapter's notifications must stay in step.
 */
package org.dortarex.lastpassviewer.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelio.lastpass.impl.AccountData;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.bean.AccountDataType;
import org.dortarex.lastpassviewer.service.DataHelper;
import org.dortarex.lastpassviewer.ui.activity.DetailActivity;

public class WebsitesAdapter extends RecyclerView.Adapter<WebsitesAdapter.ViewHolder> {

    private Context context;

    public WebsitesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public WebsitesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.websites_card, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The entry is captured by all four listeners. Rebinding a recycled holder replaces every
        // listener, so no earlier entry stays attached to the buttons.
        AccountData data = DataHelper.getInstance().getFilteredWebsiteList().get(position);
        holder.nameView.setText(data.getName());
        holder.copyUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(data.getUsername());
                // The toast only confirms the copy and does not show the copied value.
                Toast.makeText(context, context.getString(R.string.toast_copy_user), Toast.LENGTH_SHORT).show();
            }
        });
        holder.copyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(data.getPassword());
                Toast.makeText(context, context.getString(R.string.toast_copy_password), Toast.LENGTH_SHORT).show();
            }
        });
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
        return DataHelper.getInstance().getFilteredWebsiteList().size();
    }

    /**
     * Ansicht, welche die Karte visualisiert.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageButton copyUserButton;
        public ImageButton copyPasswordButton;
        public ImageButton detailsButton;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            nameView = v.findViewById(R.id.name);
            copyUserButton = v.findViewById(R.id.button_copy_user);
            copyPasswordButton = v.findViewById(R.id.button_copy_password);
            detailsButton = v.findViewById(R.id.button_details);
        }
    }

    public void showDetailActivity(AccountData data) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(DataHelper.NAME, data.getName());
        intent.putExtra(DataHelper.DATA_TYPE, AccountDataType.WEBSITE.toString());
        intent.putExtra(DataHelper.USERNAME, data.getUsername());
        intent.putExtra(DataHelper.PASSWORD, data.getPassword());
        // The URL is sent under the NOTICE key, so DetailActivity reads it from the same extra
        // that carries a note's text.
        intent.putExtra(DataHelper.NOTICE, data.getUrl());
        context.startActivity(intent);
    }

    public void copyToClipboard(String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds a plain-text clip with the label "lastpass". Setting it replaces whatever the
        // primary clip held before.
        ClipData clip = ClipData.newPlainText("lastpass", value);
        clipboard.setPrimaryClip(clip);
    }

}
