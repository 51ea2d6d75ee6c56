/*
 * Binds a list of titles to rows that are a single TextView each. The adapter keeps the caller's
 * list reference, so any changes to that list show only after a notify call.
 */
package com.galnelia.persiancalendar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.persiancalendar.view.activity.Main3Activity;

import java.util.List;

/** A list of titles; a tap on row i opens Main3Activity with the int extra "pos" = i. */
public class PoemAdapter extends RecyclerView.Adapter<PoemAdapter.TitleHolder> {
    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View itemView) {
            super(itemView);
            // select_dialog_item must inflate to a TextView root, or this cast throws
            // ClassCastException.
            title = (TextView) itemView;
        }
    }

    private final Context context;
    private final List<String> titles;

    public PoemAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.select_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TitleHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, Main3Activity.class)
                        .putExtra("pos", holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
}
