/*
 * Empty marker interface; RobotChatView implements it, and ChatInputBar stores a reference.
 */
package cn.fenbedex.fensib.card_feature.robot;

public interface ChatBarInterface {
}
