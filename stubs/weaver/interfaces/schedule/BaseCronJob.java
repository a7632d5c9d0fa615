package weaver.interfaces.schedule;

/**
 * e-cology 宿主计划任务基类的替身；宿主按计划调用 execute()。
 */
public abstract class BaseCronJob {

    public abstract void execute();
}
