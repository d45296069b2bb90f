/*
 * Shows six fixed recharge amounts in yuan as selectable tiles. A tap resets every tile this
 * adapter has built to the unchecked style, marks the tapped tile red on the checked background,
 * and passes its amount to the registered listener.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;

public class ChargeAmountAdapter extends BaseAdapter {

    /**
     * The order of these values is the display order. Both getItem and the click handler index
     * into this array by position, so position 3 yields 100.
     */
    private final int[] amounts = new int[]{
            50, 20, 10, 100, 200, 500
    };

    private Context context;
    /**
     * Every TextView created by getView is collected here so that a click can restore all of them
     * to the unchecked look. getView inflates a new layout on each call and ignores convertView,
     * so each call adds one more entry.
     */
    private List<TextView> textViews = new ArrayList<>();

    private AmountCheckListener amountCheckListener;

    public ChargeAmountAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return amounts.length;
    }

    @Override
    public Integer getItem(int position) {
        return amounts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout layout = (FrameLayout) View.inflate(context, R.layout.item_charge_amount, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_chargeamount_item);

        textViews.add(textView);

        textView.setText(amounts[position] + "元");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TextView textView : textViews) {
                    textView.setBackgroundResource(R.drawable.charge_bg_uncheck);
                    textView.setTextColor(context.getResources().getColor(R.color.black));
                }

                // v is the tapped FrameLayout; its first child is taken to be the amount TextView,
                // as laid out in item_charge_amount.
                TextView child = (TextView) ((ViewGroup)v).getChildAt(0);
                child.setBackgroundResource(R.drawable.charge_bg_checked);
                child.setTextColor(context.getResources().getColor(R.color.red));

                if (amountCheckListener != null) {
                    // position is final and captured when the row is bound, so the listener gets
                    // the amount for that tile.
                    amountCheckListener.check(amounts[position]);
                }
            }
        });
        return layout;
    }


    public void setOnAmountCheckListener(AmountCheckListener amountCheckListener) {
        this.amountCheckListener = amountCheckListener;
    }

    public interface AmountCheckListener {
        public void check(int amount);
    }
}
