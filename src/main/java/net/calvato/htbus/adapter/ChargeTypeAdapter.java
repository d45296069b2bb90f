/*
 * Shows the two payment methods as tiles, each with an icon and a name. Unselected icons are drawn
 * half transparent. A tap dims every icon this adapter has built and clears its background, then
 * marks the tapped icon fully opaque on the checked background and reports its position to the
 * listener.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;

public class ChargeTypeAdapter extends BaseAdapter {

    /**
     * images and names are parallel by index. getCount uses images.length, so names must have at
     * least as many entries.
     */
    private int[] images = new int[]{
            R.mipmap.alipay, R.mipmap.weixinpay
    };

    private String[] names = new String[]{
            "支付宝支付", "微信支付"
    };

    private Context context;
    private TypeCheckListener typeCheckListener;
    private List<ImageView> imageViews = new ArrayList<>();

    public ChargeTypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Integer getItem(int position) {
        // getItem returns the drawable resource id of the icon, not the method's name.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout layout = (FrameLayout) View.inflate(context, R.layout.item_charge_type, null);
        ImageView img = (ImageView) layout.findViewById(R.id.tv_chargeatype_item);
        TextView text = (TextView) layout.findViewById(R.id.tv_chargetype_name);
        text.setText(names[position]);
        // An alpha of 0x7d (125 of 255) gives the dimmed, unchecked look; the click handler
        // restores 0xff, which is fully opaque, for the chosen tile.
        img.setImageAlpha(0x7d);
        // Each icon is collected so that any click can reset all of them. A new layout is inflated
        // on every call, so this list grows with each getView.
        imageViews.add(img);
        img.setImageResource(images[position]);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ImageView iv : imageViews) {
                    iv.setBackgroundResource(R.drawable.charge_bg_uncheck);
                    iv.setImageAlpha(0x7d);
                }

                // The handler walks the item_charge_type layout: the first child of the tapped
                // FrameLayout is a ViewGroup, and that group's first child is the icon.
                ViewGroup child = (ViewGroup) ((ViewGroup)v).getChildAt(0);
                ImageView img = (ImageView) child.getChildAt(0);
                img.setBackgroundResource(R.drawable.charge_bg_checked);
                img.setImageAlpha(0xff);

                if (typeCheckListener != null) {
                    // The listener gets the position.
                    typeCheckListener.check(position);
                }
            }
        });
        return layout;
    }


    public void setOnTypeCheckListener(TypeCheckListener typeCheckListener) {
        this.typeCheckListener = typeCheckListener;
    }

    public interface TypeCheckListener {
        public void check(int position);
    }
}
