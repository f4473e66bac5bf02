/*
 * Binds the History list to rows showing the opponent's avatar and name, the challenge's personA
 * and personB, and its date. The search icon on each row opens EvalActivity with that row's two
 * players and challenge. The list is used as given, so rows follow the order HistoryActivity set.
 */
package com.abc.alessandro.castup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.viewHolder> {

    private Context context;
    private ArrayList<History> history;

    class viewHolder extends RecyclerView.ViewHolder {

        ImageView imageView_user;
        TextView textView_AB;
        TextView textView_P2name;
        TextView textView_date;
        ImageView imageView_search;

        public viewHolder(View view) {
            super(view);

            imageView_user = view.findViewById(R.id.imageView_user);
            textView_AB = view.findViewById(R.id.textView_AB);
            textView_P2name = view.findViewById(R.id.textView_P2name);
            textView_date = view.findViewById(R.id.textView_date);
            imageView_search = view.findViewById(R.id.imageView_search);

            // getLayoutPosition is read at click time, so the extras belong to the row shown at
            // that position when it is tapped.
            imageView_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // EvalActivity receives P1, P2 and the challenge under the same extra keys the
                    // other screens use.
                    Intent intent = new Intent(context, EvalActivity.class);

                    intent.putExtra(context.getString(R.string.EXTRA_P1), history.get(getLayoutPosition()).P1);
                    intent.putExtra(context.getString(R.string.EXTRA_P2), history.get(getLayoutPosition()).P2);
                    intent.putExtra(context.getString(R.string.EXTRA_CHALLENGE), history.get(getLayoutPosition()).challenge);

                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    public HistoryAdapter(Context context, ArrayList<History> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_history, parent, false);

        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, int position) {
        Picasso.with(holder.imageView_user.getContext())
                .load(history.get(position).P2.image)
                .placeholder(R.drawable.ic_person)
                .transform(new RoundedCornersTransform())
                .into(holder.imageView_user);
        // Text longer than 33 characters is cut to its first 33 and given an ellipsis, so a
        // 40-character pair becomes 36 characters.
        String AB = String.format("%s -> %s", history.get(position).challenge.personA,
                history.get(position).challenge.personB);
        if(AB.length()>33)
            AB = AB.substring(0,33)+"...";
        holder.textView_AB.setText(AB);
        holder.textView_P2name.setText(history.get(position).P2.name);

        // The stored date is read as milliseconds since the epoch.
        Date date = new Date(history.get(position).date);
        SimpleDateFormat formatter;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only an explicit "en" language preference gives month-first dates; a missing preference
        // defaults to the empty string and so gets day-first.
        if(preferences.getString("language","").equals("en"))
            formatter = new SimpleDateFormat("MM/dd/yyyy");
        else
            formatter = new SimpleDateFormat("dd/MM/yyy");

        String dateStr = formatter.format(date);
        System.out.println(dateStr);
        holder.textView_date.setText(dateStr);
    }

    @Override
    public int getItemCount() {
        return history.size();
    }
}
