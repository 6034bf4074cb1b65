/*
 * Shared state interface for side alignment and a lego id, implemented by ChatState and
 * WaChatStateModel.
 */
package cn.fenbedex.fensib.common.base_model;

/**
 * 消息通知状态基础对象
 */
public interface StateModel {
    boolean isGravityRight();

    long getLegoId();
}
