/*
 * Turns a list of orders into one row per ordered item, copying each item and the order that holds
 * it into two parallel lists when the adapter is built. Binding reads the item for the name,
 * quantity and row total, and reads the order for the date shown. Odd rows get a transparent
 * background, and even rows keep the layout's own.
 */
package com.mirilix.ithmar.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.BillingHistory;
import com.mirilix.ithmar.model.response.OrderItems;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.ArrayList;

/**
 * Shows billing rows, one per ordered item: the name, quantity and total come from the flattened
 * item list, and the date from the order that holds the item.
 */
public class BillingHistoryAdapter extends RecyclerView.Adapter<BillingHistoryAdapter.ViewHolder> {
    private ArrayList<BillingHistory> orderList;
    private AppCompatActivity activity;
    String mThumbUrl = "";
    /**
     * Filled only in the constructor and kept the same length as orderOfItem, so index i here is
     * an item and index i there is the order that holds it. For example, order A with two items
     * and order B with one give items [a1, a2, b1] and orders [A, A, B].
     */
    private ArrayList<OrderItems> orderListItem = new ArrayList<>();
    private ArrayList<BillingHistory> orderOfItem = new ArrayList<>();

    public BillingHistoryAdapter(AppCompatActivity activity, ArrayList<BillingHistory> orderList) {
        this.orderList = orderList;
        this.activity = activity;

        // Flattening happens once, so items added to orderList afterwards are not shown, and every
        // order's getItems() must be non-null here.
        for (int j = 0; j < orderList.size(); j++) {
            for (int i = 0; i < orderList.get(j).getItems().size(); i++) {
                orderListItem.add(orderList.get(j).getItems().get(i));
                orderOfItem.add(orderList.get(j));
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_billing_history, parent, false);

        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextViewCustom name, date, qty, total;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.list_item_billing_history_name);
            date = itemView.findViewById(R.id.list_item_billing_history_date);
            qty = itemView.findViewById(R.id.list_item_billing_history_qty);
            total = itemView.findViewById(R.id.list_item_billing_history_total);
            view = itemView.findViewById(R.id.list_item_billing_layout);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.name.setText(orderListItem.get(position).getName());

        holder.qty.setText(String.valueOf(orderListItem.get(position).getQty_ordered()));

        holder.total.setText(String.valueOf(orderListItem.get(position).getBase_row_total()));

        // Only the text before the first space is shown, and a value with no space leaves the date
        // view unset.
        if (orderOfItem.get(position).getUpdatedAt().contains(" ")) {
            String date[] = orderOfItem.get(position).getUpdatedAt().split(" ");
            holder.date.setText(date[0]);

        }


        if (position % 2 == 1) {

            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        // One row per item of every order.
        return orderListItem.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and an
     * odd row's transparent background never carries over to an even row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
