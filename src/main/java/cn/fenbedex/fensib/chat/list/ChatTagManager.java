package cn.fenbedex.fensib.chat.list;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Process-wide singleton created lazily under a class lock.
 */
public class ChatTagManager extends Observable {
    private static ChatTagManager m_instance;

    public static ChatTagManager getInstance() {
        if (m_instance == null) {
            synchronized (ChatTagManager.class) {
                if (m_instance == null) {
                    m_instance = new ChatTagManager();
                }
            }
        }
        return m_instance;
    }

    /**
     * Checks the tag against the twelve fixed category names by exact string equality. A null tag
     * returns false.
     */
    public boolean isCategory(String tagName) {

        ArrayList<String> strs = new ArrayList<>();
        strs.add("游戏");
        strs.add("二次元");
        strs.add("欢乐");
        strs.add("休闲");
        strs.add("才艺");
        strs.add("娱乐圈");
        strs.add("互联网");
        strs.add("生活");
        strs.add("萌宠");
        strs.add("体育");
        strs.add("三次元");
        strs.add("文化");

        if (strs.contains(tagName)) {
            return true;
        }

        return false;

    }

    /**
     * Returns the third color, which is fully opaque.
     */
    public int getColor(String tagName) {
        return getColors(tagName).get(2);
    }

    /**
     * Always returns three colors. The first is the tag color at 0x99 alpha (about 60%), and the
     * other two are opaque. An unknown tag gets grey, with a lighter first entry. A null tag
     * throws.
     */
    public ArrayList<Integer> getColors(String tagName) {
        ArrayList<Integer> colors = new ArrayList<>();

        if (tagName.equals("三次元")) {
            colors.add(0x993f4215);
            colors.add(0xff3f4215);
            colors.add(0xff3f4215);
        } else if (tagName.equals("文化")) {
            colors.add(0x99673ab7);
            colors.add(0xff673ab7);
            colors.add(0xff673ab7);
        } else if (tagName.equals("游戏")) {
            colors.add(0x999c27b0);
            colors.add(0xff9c27b0);
            colors.add(0xff9c27b0);
        } else if (tagName.equals("欢乐")) {
            colors.add(0x99e51c23);
            colors.add(0xffe51c23);
            colors.add(0xffe51c23);
        } else if (tagName.equals("互联网")) {
            colors.add(0x9903a9f4);
            colors.add(0xff03a9f4);
            colors.add(0xff03a9f4);
        } else if (tagName.equals("娱乐圈")) {
            colors.add(0x99ff9800);
            colors.add(0xffff9800);
            colors.add(0xffff9800);
        } else if (tagName.equals("休闲")) {
            colors.add(0x99ff5722);
            colors.add(0xffff5722);
            colors.add(0xffff5722);
        } else if (tagName.equals("二次元")) {
            colors.add(0x99e91e63);
            colors.add(0xffe91e63);
            colors.add(0xffe91e63);
        } else if (tagName.equals("体育")) {
            colors.add(0x99259b24);
            colors.add(0xff259b24);
            colors.add(0xff259b24);
        } else if (tagName.equals("才艺")) {
            colors.add(0x99ff6d00);
            colors.add(0xffff6d00);
            colors.add(0xffff6d00);
        } else if (tagName.equals("生活")) {
            colors.add(0x9900b3d4);
            colors.add(0xff00b3d4);
            colors.add(0xff00b3d4);
        } else if (tagName.equals("萌宠")) {
            colors.add(0x99009688);
            colors.add(0xff009688);
            colors.add(0xff009688);
        } else {
            colors.add(0x99a6a6a6);
            colors.add(0xff808080);
            colors.add(0xff808080);
        }

        return colors;
    }
}
