/*
 * Feeds a grid of square emoticon cells built from a list of codes, with one extra final cell
 * showing a delete icon; each code's image comes from EmojiResources.lookupEmojiRes using the
 * adapter's map type.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private int itemSize;

    private int mapType;  // 1: EmojiResources.emojiMap

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public EmoticonGridAdapter(Context context, List<String> items, int itemSize, int mapType) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
        this.mapType = mapType;
    }

    @Override
    public int getCount() {
        // One more than the code list for the delete cell: 20 codes give 21 cells, the last at
        // position 20.
        return items.size() + 1;
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // Padding is an eighth of the cell on every side, so a 96-pixel cell has 12 pixels each
        // side and a 72-pixel image area.
        int padding = itemSize / 8;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

        if (position == this.getCount() - 1) {
            imageView.setImageResource(R.drawable.ic_emoticon_delete);
        } else {
            String key = items.get(position);
            int res = EmojiResources.lookupEmojiRes(mapType, key);
            imageView.setImageResource(res);
        }

        return imageView;
    }
}
