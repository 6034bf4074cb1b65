package cn.fenbedex.fensib.card_feature.task;

/**
 * One task of the task center: what to do, the beans it earns, and whether it is done today.
 */
public class TaskModel {
    public final String id;
    public final String title;
    public final String desc;
    public final int reward;
    public boolean done;

    public TaskModel(String id, String title, String desc, int reward) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.reward = reward;
    }
}
