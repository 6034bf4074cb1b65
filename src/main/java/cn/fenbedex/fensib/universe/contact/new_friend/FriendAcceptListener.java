/*
 * Callback for a row in the new-friends list to report an accepted friend request.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

public interface FriendAcceptListener {

    void onFriendAccepted(NewFriendModel model);
}
