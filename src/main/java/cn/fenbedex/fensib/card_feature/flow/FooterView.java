package cn.fenbedex.fensib.card_feature.flow;

import android.content.Context;

import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;

/**
 * The paging footer of the feed lists; a LoadMoreController that the feeds tell apart from their
 * cards by type.
 */
public class FooterView extends LoadMoreController {

    public FooterView(Context context) {
        super(context);
    }
}
