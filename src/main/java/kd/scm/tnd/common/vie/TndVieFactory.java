/*
 * Resolves the tender bidding extension points through ExtPluginFactory. Each method looks up
 * implementations by the interface's simple name and passes the built-in implementation's class
 * name as the second argument, or null where only registered extensions are wanted. Single getters
 * cast the result to the interface, and list getters return it as is. createVieContext ties the
 * chain together: it resolves the context-init extension and asks it to build a PdsVieContext from
 * a form view.
 */
package kd.scm.tnd.common.vie;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.sdk.annotation.SdkPublic;

/**
 * tnd插件工厂类
 */
@SdkPublic
public class TndVieFactory {

    /**
     * 获取数据：提交的时候，缓存的数据给数据库
     * 
     * @return ITndQuoteCommitToDB
     */
    public static ITndQuoteCommitToDB getTndQuoteCommitToDB() {
        // The other single getters follow the same pattern as this one: the interface simple name
        // selects the extension, and TndQuoteCommitToDB is the built-in class name passed with it.
        return (ITndQuoteCommitToDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ITndQuoteCommitToDB.class.getSimpleName(),
                TndQuoteCommitToDB.class.getName());
    }

    /**
     * 获取数据：从数据库取排名
     * 
     * @return ITndQuoteRankFromDB
     */
    public static ITndQuoteRankFromDB getTndQuoteRankFromDB() {
        return (ITndQuoteRankFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ITndQuoteRankFromDB.class.getSimpleName(),
                TndQuoteRankFromDB.class.getName());
    }

    /**
     * 获取数据：刷新的时候，从数据库取
     * 
     * @return ITndQuoteRefreshFromDB
     */
    public static ITndQuoteRefreshFromDB getTndQuoteRefreshFromDB() {
        return (ITndQuoteRefreshFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ITndQuoteRefreshFromDB.class.getSimpleName(),
                TndQuoteRefreshFromDB.class.getName());
    }

    /**
     * 获取报价校验扩展
     * 
     * @return ITndQuoteVerify
     */
    public static List<ITndQuoteVerify> getTndQuoteVerifys() {
        // No built-in class name is given, so the list holds only what is registered under
        // ITndQuoteVerify.
        return ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(ITndQuoteVerify.class.getSimpleName(), null);
    }

    /**
     * 获取从数据库更新redis的扩展
     * 
     * @return ITndRedisUpdateFromDB
     */
    public static ITndRedisUpdateFromDB getTndRedisUpdateFromDB() {
        return (ITndRedisUpdateFromDB) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ITndRedisUpdateFromDB.class.getSimpleName(),
                TndRedisUpdateFromDB.class.getName());
    }

    /**
     * 获取缓存key，失效条件：刷新次数<br>
     * ITndVieCDByRefresh<br>
     */
    public static List<ITndVieCDByRefresh> getTndVieCDByRefresh() {
        // Unlike the verify and init lists, this list lookup passes TndVieCDByRefresh as its
        // built-in class name.
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ITndVieCDByRefresh.class.getSimpleName(), TndVieCDByRefresh.class.getName());
    }

    /**
     * 获取缓存key，失效条件：超时<br>
     * ITndVieCDByTimeOut<br>
     */
    public static ITndVieCDByTimeOut getTndVieCDByTimeOut() {
        return (ITndVieCDByTimeOut) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(
                ITndVieCDByTimeOut.class.getSimpleName(), TndVieCDByTimeOut.class.getName());
    }

    /**
     * 获取上下文初始化扩展
     */
    public static ITndVieInitContext getTndVieInitContext() {
        // This getter uses getExtPluginInstance rather than the Single variant that every other
        // getter in this class calls.
        return (ITndVieInitContext) ExtPluginFactory.getInstance().getExtPluginInstance(
                ITndVieInitContext.class.getSimpleName(),
                TndVieInitContext.class.getName());
    }

    /**
     * 动态初始化扩展点
     */
    public static List<ITndVieInitDynamic> getTndVieInitDynamics() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ITndVieInitDynamic.class.getSimpleName(), null);
    }

    /**
     * 静态初始化扩展点
     */
    public static List<ITndVieInitStatic> getTndVieInitStatics() {
        return ExtPluginFactory.getInstance().getExtPluginInstancesSingle(
                ITndVieInitStatic.class.getSimpleName(), null);
    }

    /**
     * 获取上下文
     * 
     * @param view
     */
    public static PdsVieContext createVieContext(IFormView view) {
        // The context-init extension is resolved again on each call and the work is delegated to
        // it; the built-in TndVieInitContext reads the form's custom parameters and the bid bill.
        return getTndVieInitContext().createVieContext(view);
    }

}
