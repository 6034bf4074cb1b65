package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * A chat message list whose cards are chosen by the item's type name: each TypeEntry maps a name
 * to a view-type id and the card class built for it (through its (Context) constructor). The list
 * config is the settings object the page shares with its cards.
 */
public class WaChatListView extends WaRecycleView<ChatListItem> {

    public static class TypeEntry {
        public final String name;
        public final int id;
        public final Class viewClass;

        public TypeEntry(String name, int id, Class viewClass) {
            this.name = name;
            this.id = id;
            this.viewClass = viewClass;
        }
    }

    protected ArrayList<TypeEntry> mTotalTypes = new ArrayList<>();
    protected final ChatListItemBase mListConfig;
    private ValueResultCallback<String> avatarClickListener;

    public WaChatListView(Context context, ChatListItemBase listConfig) {
        super(context);
        mListConfig = listConfig;
        initTypeArray();
    }

    /** Fills mTotalTypes; subclasses list their card types. */
    protected void initTypeArray() {
        mTotalTypes = new ArrayList<>();
    }

    public ChatListItemBase getListConfig() {
        return mListConfig;
    }

    public void setOnAvatarClickListener(ValueResultCallback<String> listener) {
        avatarClickListener = listener;
    }

    /** The entry of this type name, or null. */
    public TypeEntry getItemType(String name) {
        for (TypeEntry entry : mTotalTypes) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    private TypeEntry getItemType(int id) {
        for (TypeEntry entry : mTotalTypes) {
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected int getViewType(int position) {
        TypeEntry entry = getItemType(mAdapter.get(position).getType());
        return entry == null ? -1 : entry.id;
    }

    @Override
    protected WaBaseRecycleItem<ChatListItem> getItemView(ViewGroup parent, int viewType) {
        TypeEntry entry = getItemType(viewType);
        Class viewClass = entry == null ? WaTextCard.class : entry.viewClass;
        WaChatBasicCard card = (WaChatBasicCard) convertToView(viewClass, parent.getContext());
        card.setOnAvatarClickListener(avatarClickListener);
        return card;
    }

    /** Builds a card of this class through its (Context) constructor. */
    protected <T> T convertToView(Class<T> viewClass, Context context) {
        try {
            Constructor<T> constructor = viewClass.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no card for " + viewClass, e);
        }
    }
}
