/*
 * Lists a header row, then one row per string of R.array.drawer_titles, so row i above 0 shows
 * titles[i - 1]. A row's adapter position serves as its page number: it is compared with
 * currentPage to mark the page shown and passed to selectPage on a tap.
 */
package com.galnelia.persiancalendar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.view.activity.MainActivity;

/**
 * The drawer: row 0 is a header with the app's name, rows 1 to 9 the pages MainActivity.selectPage
 * opens, in the order of its activityClasses, then exit.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.RowHolder> {
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    private final MainActivity mainActivity;
    private final String[] titles;
    private int currentPage;

    public NavigationAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        titles = mainActivity.getResources().getStringArray(R.array.drawer_titles);
    }

    /** Marks the row of the page shown now. */
    public void setCurrentPage(int page) {
        currentPage = page;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder inflates it
        // directly and header and item holders are never swapped. Both layouts need a TextView
        // root.
        return position == 0 ? R.layout.drawer_header : R.layout.drawer_item;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mainActivity).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        if (position == 0) {
            holder.title.setText(R.string.app_name);
            // The header returns before any click listener is set, so tapping it opens no page.
            return;
        }
        holder.title.setText(titles[position - 1]);
        // Set on every bind, because reused holders would otherwise keep another row's marking.
        holder.title.setActivated(position == currentPage);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.selectPage(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the titles, for the header.
        return titles.length + 1;
    }
}
