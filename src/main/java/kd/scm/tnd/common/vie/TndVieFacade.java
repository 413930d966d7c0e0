/*
 * Static entry points that the bid hall and quote forms call. Each method looks up handlers
 * through TndVieFactory or ExtPluginFactory and runs them in list order on a shared PdsVieContext,
 * which carries the state between them. Commit and rank refresh run inside a required transaction,
 * and only tech scheme "1" does any work there. verifyQuote works out the selected rows before the
 * verifiers run, because every verifier filters on them. vieAddTime serializes add-time runs and
 * refreshes once if any step asked for extra time.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.cal.ICal;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.vie.IPdsVieProcess;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 竞价外观类
 *
 */
@SdkPublic
public class TndVieFacade {
	
	/**
	 * 提交报价
	 */
	
	public static void commitQuote(PdsVieContext context) {
		// TX.required is assumed to join an active transaction or start one. The handle is closed
		// by try-with-resources.
		try (TXHandle h = TX.required()) {
			try {
				// Tech scheme "1" is the database path. For any other scheme this call commits
				// nothing.
				if(context.getVieTechScheme().equals("1")) {  //DB
					TndVieFactory.getTndQuoteCommitToDB().handleData(context).commitData(context); 
				}
			} catch (Exception e) {
				// The transaction is marked for rollback before the failure is rethrown. The stack
				// trace is passed as text inside a KDBizException.
				h.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}
	
	/**
	 * 初始化动态缓存信息（所有用户）
	 * @param context
	 */
	public static void initVieDynamic(PdsVieContext context) {
		List<ITndVieInitDynamic> tndVieInitDynamics = TndVieFactory.getTndVieInitDynamics();
		for (ITndVieInitDynamic tndVieInitDynamic : tndVieInitDynamics) {
			tndVieInitDynamic.process(context);
		}
	}

	/**
	 * 初始化静态缓存信息（所有用户）
	 * @param context
	 */
	public static void initVieStatic(PdsVieContext context) {
		List<ITndVieInitStatic> tndVieInitStatics = TndVieFactory.getTndVieInitStatics();
		for (ITndVieInitStatic tndVieInitStatic : tndVieInitStatics) {
			tndVieInitStatic.process(context);
		}
	}
	
	//竞价大厅自动刷新竞价倒计时
	public static void refreshByCountDown(IFormView view) {
		// Each countdown tick builds a new context from the view. All the refresh handlers then
		// share that one context in list order.
		PdsVieContext context = TndVieFactory.createVieContext(view);
		List<ITndVieCDByRefresh> handlers = TndVieFactory.getTndVieCDByRefresh();
		for (ITndVieCDByRefresh handler : handlers) {
			handler.process(context);
		}
	}
	
	public static void refreshByTimeOut(IFormView view) {
		TndVieFactory.getTndVieCDByTimeOut().process(TndVieFactory.createVieContext(view));
	}
	
	/**
	 * 刷新报价排名
	 */
	public static void refreshRank(PdsVieContext context) {
		// Uses the same transaction and rollback pattern as commitQuote. Only scheme "1" reads,
		// processes and writes back the rankings.
		try (TXHandle h = TX.required()) {
			try {
				if(context.getVieTechScheme().equals("1")) {  //DB
					TndVieFactory.getTndQuoteRefreshFromDB().getData(context).handleData(context).refreshData(context); 
				}
			} catch (Exception e) {
				h.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}
	
	
	/**
	 * 校验报价数据
	 */
	public static void verifyQuote(PdsVieContext context) {
		// Must run first, because every verifier skips rows that are not in the selected
		// srcentryid set.
		initSelectSrcentryIds(context);
		// Verifiers only ever set the flag to false, so it starts as true. One failure among them
		// is enough to fail the whole check.
		context.setVerify(true); //初始设置验证通过
		List<ITndQuoteVerify> tndQuoteVerifys = TndVieFactory.getTndQuoteVerifys();
		for (ITndQuoteVerify tndQuoteVerify : tndQuoteVerifys) {
			tndQuoteVerify.verifyData(context);
		}
	}
	
	/**
	 * 初始化缓存
	 */
	public static void initRedisCache(PdsVieContext context) {
		// Only tech schemes "2" and "3" use the cache, and the load runs only when the helper says
		// initialization is allowed.
		if(context.getVieTechScheme().equals("2") || context.getVieTechScheme().equals("3")) {
			if(PdsVieHelper.isInitializeRedisCache(context)) {
				TndVieFactory.getTndRedisUpdateFromDB().getData(context).handleData(context).updateRedis(context);
				// After loading, "0" is passed to allowInitializeRedisCache to update the
				// initialization flag.
				PdsVieHelper.allowInitializeRedisCache(context,"0");
			}
		}
	}
	
	/**
	 * 报价值变更处理
	 */
	public static void propertyChange(IFormView currView, PropertyChangedArgs proChgArgs, ICal cal) {
		List<TndQuotePropertyChange> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(TndQuotePropertyChange.class.getSimpleName(), 
				TndQuotePropertyChange.class.getName());
		for (TndQuotePropertyChange handler : handlers) {
			handler.process(currView, proChgArgs, cal);
		}
	}
	

	
	/**
	 * 计算报价
	 */
	public static void calculatePrice(IFormView view, String viePattern, boolean isSubtract) {
		List<TndQuoteCalculatePrice> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(TndQuoteCalculatePrice.class.getSimpleName(), 
				TndQuoteCalculatePrice.class.getName());
		for (TndQuoteCalculatePrice handler : handlers) {
			handler.process(view, viePattern, isSubtract);
		}
	}
	
	/**
	 * 初始化将要保存或提交的报价行Id
	 * @param context
	 */
	public static void initSelectSrcentryIds(PdsVieContext context) {
		Set<Long> selectSrcentryIds = new HashSet<>(16);
		// Submit type "1" takes every row in the entry that is not flagged isdiscarded2. Duplicate
		// srcentryids collapse into one, because the result is a set.
		if("1".equals(context.getSubmitType())) {//全部提交时，取所有未弃标报价行的srcentryid
			DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
			selectSrcentryIds =
					rows.stream().filter((e) -> !e.getBoolean("isdiscarded2")).map((e) -> e.getLong("srcentryid")).collect(Collectors.toSet());
			context.setSelectSrcentryIds(selectSrcentryIds);
			return;
		}
		
		//否则取选中的未弃标报价行
		EntryGrid grid = context.getView().getControl("entryentity");
		// Other submit types use the grid's selected rows, again leaving out rows flagged
		// isdiscarded2.
		int[] indexs = grid.getSelectRows();
		for (int index : indexs) {
			DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity",index);
			if(!row.getBoolean("isdiscarded2")) {
				selectSrcentryIds.add(row.getLong("srcentryid"));
				//提交类型为3时，只取第一个选中且未弃标的报价行
				if("3".equals(context.getSubmitType())) {
					context.setSelectSrcentryIds(selectSrcentryIds);
					return;
				}
			}
		}
		context.setSelectSrcentryIds(selectSrcentryIds);
	}
	
	/**
	 * 竞价加时服务
	 * @param context
	 * @return
	 */
	public static synchronized boolean vieAddTime(PdsVieContext context) {
		// The method is static and synchronized, so it locks on the class and add-time runs within
		// one JVM cannot overlap. The result is true if context.isAddTime() was true after any of
		// the steps.
		boolean isAddTime = false;
		List<IPdsVieProcess> srcVieAddtimes = getSrcVieAddtimes();
		for (IPdsVieProcess srcVieAddtime : srcVieAddtimes) {
			srcVieAddtime.process(context);
			if (context.isAddTime())
				isAddTime = true;
		}
		if (isAddTime) {
			// The refresh happens once after all steps, not once per step.
			PdsVieHelper.refreshAfterAddTime(context);
		}
		return isAddTime;
	}

	public static List<IPdsVieProcess> getSrcVieAddtimes() {
		// The plugin lookup is by interface name, with the named class as the implementation the
		// factory falls back on.
		return ExtPluginFactory.getInstance().getExtPluginInstancesSingle("ISrcVieAddtime", "kd.scm.src.common.vie.SrcVieAddtime");
	}
}
