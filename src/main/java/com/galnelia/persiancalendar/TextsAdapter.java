/*
 * Binds two parallel lists, matn and mani, by the same position into one row each. The row count
 * comes from matn alone, so mani needs at least as many entries, or binding throws
 * IndexOutOfBoundsException. showMani is fixed at construction.
 */
package com.galnelia.persiancalendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Rows of a prayer text, each with its translation under it while showMani is set. */
public class TextsAdapter extends RecyclerView.Adapter<TextsAdapter.TextHolder> {
    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView matn;
        final TextView mani;

        TextHolder(View itemView) {
            super(itemView);
            // texts_item must hold TextViews with ids matn and mani; otherwise these fields are
            // null and binding fails.
            matn = (TextView) itemView.findViewById(R.id.matn);
            mani = (TextView) itemView.findViewById(R.id.mani);
        }
    }

    private final Context context;
    private final List<String> matn;
    private final List<String> mani;
    private final boolean showMani;

    public TextsAdapter(Context context, List<String> matn, List<String> mani, boolean showMani) {
        this.context = context;
        this.matn = matn;
        this.mani = mani;
        this.showMani = showMani;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(context).inflate(R.layout.texts_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        holder.matn.setText(matn.get(position));
        holder.mani.setText(mani.get(position));
        // GONE rather than INVISIBLE removes the translation's space, so rows shrink to the text
        // alone. The visibility is set on every bind because holders are reused.
        holder.mani.setVisibility(showMani ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return matn.size();
    }
}
