/*
 * Callback through which chat rows report an action code together with their model.
 */
package cn.fenbedex.fensib.card_feature.robot;

public interface RobotListBridge {
    void onItemAction(int action, Object data);
}
