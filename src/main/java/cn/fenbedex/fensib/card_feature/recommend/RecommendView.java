package cn.fenbedex.fensib.card_feature.recommend;

import java.util.ArrayList;

import unnamed.ChatItem;

/**
 * A list that shows recommended posts of one category.
 */
public interface RecommendView {

    /** A page arrived; appendTail when it continues the list rather than replacing it. */
    void onAnswerBack(ArrayList<ChatItem> items, boolean appendTail);

    void onErr();
}
