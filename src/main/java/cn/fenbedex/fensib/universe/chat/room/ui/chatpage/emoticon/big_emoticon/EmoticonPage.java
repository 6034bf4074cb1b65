/*
 * Holds the images shown on one pager page of the big-emoticon grid.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon;

import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;

import java.util.ArrayList;

public class EmoticonPage {

  public ArrayList<WaSingleImageModel> images = new ArrayList<>();
}
