/*
 * Keeps an ordered list of item classes, each given a sequential integer type id when registered,
 * and builds item instances by id through reflection. Lookups by name or by id scan the list and
 * fall back to the first registered entry. At least one type must therefore be registered before
 * any lookup.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 *  负责RecycleView  不同子类Item 的注册和管理
 *
 */
public class WaItemTypeRegistry {

    // 存放所有注册过的Item的信息
    private ArrayList <ItemType> mItemTypes = new ArrayList<>();

    // 下一个注册的Item类型的唯一标示
    private int mNextType;

    // instantiate 方法 (可以生成一个新的实例) 需要的 context
    private Context mContext;

    public WaItemTypeRegistry(Context context) {
        this.mContext = context;
    }

    public class ItemType {
        // 名字  用于类型匹配
        public final String name;
        // ItemType 的唯一类型标示
        public final int typeId;
        // 相应的ItemClass, 最终要实例化的Object类型
        public final Class itemClass;

        public ItemType(String name, int typeId, Class itemClass) {
            this.name = name;
            this.typeId = typeId;
            this.itemClass = itemClass;
        }
    }

    /**
     *  注册新的ItemType
     *
     * @param name  这个item 的名字  在匹配的时候需要
     * @param itemClass  所添加的item 的class
     */
    public void register(String name, Class itemClass) {
        // 生成唯一标示id
        mItemTypes.add(new ItemType(name, mNextType, itemClass));
        // Ids start at 0 and rise by one per call, so an id equals its entry's index in
        // mItemTypes. Registering the same name twice adds a second entry that getTypeId never
        // returns.
        mNextType++;
    }

    /**
     * Resolves the id, using the first type when it is unknown, and builds an instance with the
     * registry's context. Returns null when reflection fails, because instantiate catches the
     * error. A class that is not a WaBaseRecycleItem fails the cast here.
     */
    public WaBaseRecycleItem createItem(int number) {
        return  (WaBaseRecycleItem) instantiate(getItemType(number).itemClass, mContext);
    }


    // 根据名字获得相应的唯一id
    protected int getTypeId(String name) {
        // This is a linear scan in which the first entry with an equal name wins. With an empty
        // list, the fallback get(0) throws IndexOutOfBoundsException.
        for (ItemType item : mItemTypes) {
            if (item.name.equals(name)) {
                return item.typeId;
            }
        }
        // 如果没有匹配到就直接返回第0个的typeId
        return mItemTypes.get(0).typeId;
    }

    protected ItemType getItemType(int id) {
        for (ItemType item : mItemTypes) {
            if (item.typeId == id) {
                return item;
            }
        }
        // 检测到不存在就返回第0个
        return mItemTypes.get(0);
    }

    // 实例化
    protected <T> T instantiate(Class<T> itemClass, Context context) {
        try {
            // getConstructor  获取参数为Context的公有构造函数来进行实例化
            Constructor constructor = itemClass.getConstructor(Context.class);
            return (T)constructor.newInstance(context);

        } catch(InvocationTargetException e) {
            Logger.log("kai +++ exception " + e);
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            Logger.log("kai +++ exception " + e);
            e.printStackTrace();

        }  catch (InstantiationException e) {
            Logger.log("kai +++ exception " + e);
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            Logger.log("kai +++ exception " + e);
            e.printStackTrace();

        }
        // Reached only after one of the four caught reflection failures has been logged, so
        // callers receive null rather than an exception.
        return null;
    }
}
