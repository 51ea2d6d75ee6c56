/*
 * Shows a list of Day forecasts as cards in a RecyclerView. The adapter holds the list, a Context
 * used for preferences and string resources, and one click listener. onBindViewHolder casts each
 * holder and passes it to bindDay, which fills in the icon, the day label, the condition text and
 * the two temperatures. The first two rows get fixed labels, while later rows show the localized
 * weekday name. Temperatures are shown in Celsius or as stored, depending on the units preference,
 * which is read again on every bind.
 */
package com.galnelia.persiancalendar.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.weather.WeatherUtils;
import com.galnelia.persiancalendar.model.Day;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DayAdapter extends RecyclerView.Adapter {
    /**
     * Caches the card and its five child views, looked up once from the inflated item layout, so
     * binding does not search the view tree again.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon;
        TextView dayOfWeek;
        TextView weatherType;
        TextView tempMax;
        TextView tempMin;

        DayViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cv);
            icon = itemView.findViewById(R.id.app_photo);
            dayOfWeek = itemView.findViewById(R.id.dayOfWeek);
            weatherType = itemView.findViewById(R.id.weatherType);
            tempMax = itemView.findViewById(R.id.tempMax);
            tempMin = itemView.findViewById(R.id.tempMin);
        }
    }

    /**
     * May be null, in which case getItemCount reports zero rows; bindDay indexes it directly by
     * position.
     */
    List<Day> days;
    Context context;
    View.OnClickListener clickListener;

    public DayAdapter(Context context, List<Day> days, View.OnClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (days == null) {
            return 0;
        } else {
            return days.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (position) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            default:
                viewType = 2;
                break;
        }
        return viewType;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_item, viewGroup, false);
                break;
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_item, viewGroup, false);
                break;
            default:
                itemView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_item, viewGroup, false);
        }
        return new DayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder dayHolder = (DayViewHolder) holder;
        bindDay(dayHolder, position);
    }

    /**
     * Reads days.get(position) for each field, so position must be within the list. The card tag
     * is set to a fresh Calendar from Day.getCalendar, so the shared click listener can tell which
     * day was tapped from the view it receives.
     */
    public void bindDay(DayViewHolder holder, int position) {
        holder.card.setTag(days.get(position).getCalendar());
        holder.icon.setContentDescription(days.get(position).getDescription());

        // Positions 0 and 1 get fixed text labels; from position 2 on, the label is the full
        // weekday name of the day's calendar in the device's default locale.
        switch (position) {
            case 0:
                holder.icon.setImageResource(WeatherUtils.getWeatherIcon(days.get(position).getIcon()));
                holder.dayOfWeek.setText("\u0627\u0645\u0631\u0648\u0632");
                break;
            case 1:
                holder.icon.setImageResource(WeatherUtils.getWeatherIcon(days.get(position).getIcon()));
                holder.dayOfWeek.setText("\u0641\u0631\u062f\u0627");
                break;
            default:
                holder.icon.setImageResource(WeatherUtils.getWeatherIcon(days.get(position).getIcon()));
                holder.dayOfWeek.setText(days.get(position).getCalendar()
                        .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        }
        holder.weatherType.setText(WeatherUtils.getConditionText(days.get(position).getCondition()));
        // Temperatures arrive in Fahrenheit and are converted to Celsius when the unit preference is metric
        boolean metric = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_units_key), context.getString(R.string.pref_units_metric))
                .equals(context.getString(R.string.pref_units_metric));
        double max = days.get(position).getMaxTemp(), min = days.get(position).getMinTemp();
        // "%.0f" rounds to a whole number: a stored 50.0 becomes (50 - 32) * 5 / 9 = 10 and shows
        // as "10" plus the degree sign, while the non-metric setting shows "50".
        holder.tempMax.setText(String.format("%.0f", metric ? WeatherUtils.fahrenheitToCelsius(max) : max).concat("\u00b0"));
        holder.tempMin.setText(String.format("%.0f", metric ? WeatherUtils.fahrenheitToCelsius(min) : min).concat("\u00b0"));
        // Each card gets the same listener passed to the constructor; it is set again on every
        // bind because holders are reused for other rows.
        holder.card.setOnClickListener(clickListener);
    }


}
