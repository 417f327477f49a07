/*
 * Keeps a single shared pool of Zeus scanner instances that callers borrow with acquire and return
 * with release. All pool state is guarded by the instances list's monitor. acquire reuses an idle
 * handle, creates a new one while the pool is below maxInstances, or waits until release or
 * closeIdle notifies. closeIdle calls release on the Zeus of every idle handle and drops that
 * handle from the pool.
 */
package app.scan;

import android.content.Context;

import com.alibaba.wlc.common.log.LogUtils;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.Zeus;
import com.alibaba.wlc.zeus.ZeusException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ZeusPool {
	private int maxInstances = 1;
	private List<ZeusHandle> instances = null;
	private Context context = null;
	private static ZeusPool instance;
	
	// handle for each zeus instance
	public static class ZeusHandle{
		private Zeus zeus;
		private boolean busy = false;
		private ScanResult.ErrorCode errorCode = ScanResult.ErrorCode.ZErrNone;
		
		public ZeusHandle(Zeus zeus, boolean isRunning) {
			this.zeus = zeus;
			this.busy = isRunning;
		}
		
		/**
		 * This constructor leaves zeus null and keeps only the error; acquire never adds such a
		 * handle to the pool.
		 */
		public ZeusHandle(ScanResult.ErrorCode code){
			this.errorCode = code;
		}
		
		public Zeus getZeus(){return this.zeus;}
		
		public void setBusy(boolean isBusy){this.busy = isBusy;}
		
		public void configure(boolean pluginScan, boolean verbose) {
			if (this.zeus!=null) {
				this.zeus.configureScan(pluginScan, verbose);
			}
		}
		
		public boolean isBusy(){return this.busy;}
		
		public ScanResult.ErrorCode getErrorCode(){return this.errorCode;}
	}
	
	private ZeusPool(Context context){
		this.instances = new ArrayList<>();
		this.context = context;
	}

	/**
	 * The context is used only on first creation, while every call resets maxInstances for all
	 * users of the pool; lowering the limit does not close existing instances.
	 */
	public static ZeusPool getInstance(Context context, int maxInstances){
		synchronized (ZeusPool.class) {
			if (instance==null) {
				synchronized (ZeusPool.class) {
					instance = new ZeusPool(context);
				}
			}
			instance.setMaxInstances(maxInstances);
		}
		
		return instance;
	}

	/**
	 * 创建新的 zeus
	 */
	private ZeusHandle createZeus(){
		try {
			return new ZeusHandle(new Zeus(), false);
		} catch (ZeusException e) {
			LogUtils.e("ZeusService", e.getMessage());
			return new ZeusHandle(e.getError());
		}
	}

	/**
	 * 获取 zeus 实例，如果现有实例达到最大数，则等待空闲实例
	 */
	public ZeusHandle acquire() {
		ZeusHandle zeus=null;
		synchronized (instances) {
			try{
				Iterator<ZeusHandle> ZeusIter = instances.iterator();
				while(ZeusIter.hasNext()){
					zeus = ZeusIter.next();
					if(zeus.isBusy()){
						continue;
					}
					zeus.setBusy(true);
					return zeus;
				}
				//如果 zeus 池中的 zeus 数量达到上限，则等待空闲zeus
				while (instances.size()>=this.maxInstances) {
					LogUtils.d("ZeusService", "All "+this.maxInstances+" instances are running, waiting...");
					instances.wait();
					for (ZeusHandle idle : instances) {
						if (!idle.isBusy()) {
							idle.setBusy(true);
							return idle;
						}
					}
				}
				//如果没有空闲的 zeus，则创建新的
				zeus = createZeus();
				//判断 zeus 是否创建成功
				if(zeus!=null && zeus.getZeus()!=null 
						&& zeus.getErrorCode()==ScanResult.ErrorCode.ZErrNone){
					// A failed creation is still returned, carrying its error code with a null
					// Zeus and not marked busy, so callers must check getZeus or getErrorCode; an
					// interrupted wait returns null instead.
					instances.add(zeus);
					zeus.setBusy(true);
				}
			} catch(InterruptedException e) {
				return null;
			}
		}
		return zeus;
	}
	
	public void setMaxInstances(int size){
		this.maxInstances = size;
	}
	
	/**
	 * 释放 zeus 实例
	 */
	public void release(ZeusHandle zeus) {
		// Waiters in acquire wake only on a notify, so every acquired handle must be released.
		synchronized (instances) {
			zeus.setBusy(false);
			instances.notifyAll();
		}
	}
	
	/**
	 * 关闭空闲的 zeus 实例
	 */
	public void closeIdle(){
		synchronized (instances) {
			Iterator<ZeusHandle> iter = this.instances.iterator();
			while(iter.hasNext()){
				ZeusHandle zeus = iter.next();
				if(zeus.isBusy()){
					continue;
				}
				// Removed before release() runs, so no other thread can acquire this handle afterwards.
				iter.remove();
				zeus.getZeus().release();
			}
			// Wakes waiters, because removed handles can bring the pool size below maxInstances.
			instances.notifyAll();
		}
	}
}
