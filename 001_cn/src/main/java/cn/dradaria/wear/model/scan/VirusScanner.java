/*
 * Runs an on-device scan with the native Zeus engine and turns its non-safe verdicts into
 * NBScanResult objects for a ScanCallback. startScan only gets and initializes the engine, and the
 * scan itself starts in setScanCallback, so the two must be called in that order or nothing is
 * scanned. The engine callback passes progress, scanned file names and result batches to the
 * listener. On the way it maps each engine verdict, risk level and risk type to the app's own
 * enums and localized text. stopScan releases the engine and drops the listener, after which
 * startScan must run again.
 */
package cn.dradaria.wear.model.scan;

import android.content.Context;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.scan.ScanCallback;
import cn.dradaria.wear.contract.scan.ScanController;

import com.alibaba.wlc.common.model.TaskInfo;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.scan.model.ScanConstants;
import com.alibaba.wlc.zeus.ScanOptions;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ZeusEngine;
import com.alibaba.wlc.zeus.ZeusException;
import com.alibaba.wlc.zeus.ZeusProvider;

import java.util.ArrayList;
import java.util.List;

public class VirusScanner implements ScanController {
	/**
	 * Last progress value from the engine; a finish is reported only when this is exactly 1.0d.
	 */
	private double progress;
	/** True when the last results came in before progress reached 1.0. */
	private boolean resultsFirst;
	/**
	 * Receives progress, file, finish and error events; it is null after stopScan, and events are
	 * then dropped.
	 */
	private ScanCallback listener;
	private Context context;
	/**
	 * Results are cleared when a scan starts, so each finish report holds only that scan's
	 * entries.
	 */
	private ArrayList<NBScanResult> results = new ArrayList<>();
	/**
	 * Set by startScan, used by setScanCallback, and released and nulled by stopScan.
	 */
	private ZeusEngine engine = null;

	static {
		// Loads the native zeus library when the class is first initialized; if it can't be
		// loaded, class initialization fails.
		System.loadLibrary("zeus");
	}


	public VirusScanner(Context context) {
		this.context = context;
	}

	/**
	 * Engine callback that reads and writes the enclosing scanner's progress, resultsFirst and
	 * results.
	 */
	private com.alibaba.wlc.zeus.ScanCallback scanCallback = new com.alibaba.wlc.zeus.ScanCallback() {
		
	    @Override
	    public void onProgress(double progress) {
	    	VirusScanner.this.progress = progress;
	    	if (listener != null) {
                listener.onScanProgress(progress);
            }
	    	// Finish is reported once, after the last results: here when they came before progress
	    	// reached exactly 1.0, else by the result callback below.
	    	if (listener != null && VirusScanner.this.progress == 1.0d && resultsFirst) {
	    		listener.onScanFinished(results);
	    	}
	    	// Cleared on every progress update, so only a batch that arrives directly before the
	    	// 1.0 update counts as coming first.
	    	resultsFirst = false;
	    }

	    @Override
	    public void onFileScanned(String fileName) {
	    	if (listener != null) {
                listener.onScanDevice(fileName);
            }
	    }

	    @Override
	    public void onScanResults(List<ScanResult> scanresults) {
	    	if (scanresults != null) {
	        	for (ScanResult result : scanresults) {
	        		// Safe verdicts are dropped, so results holds only UNSAFE, UNKNOWN or ERROR
	        		// packages.
	        		if (result.getResultCode() != ScanResult.ScanVerdict.SAFE) {
	        			NBScanResult nbScanResult = new NBScanResult();
	        			List<NBVirusInfo> virusInfos = new ArrayList<>();
	        			String packageName = result.getExtra("PKGNAME");
	        			ScanStatus status = toScanStatus(result.getResultCode());
	        			List<ScanResult.RiskEntry> riskEntries = result.getRisks();
	        			// A package with no risk entries is still recorded, with an empty info
	        			// list.
	        			if (riskEntries.size() > 0) {
	        				for (ScanResult.RiskEntry entry : riskEntries) {
	        					NBVirusInfo virusInfo = new NBVirusInfo();
	        					virusInfo.setId(entry.getmFamilyId());
	        					VirusInfo info = entry.getVirusInfo();
	        					virusInfo.setName(info.getName());
	        					// The engine description goes in first, so localizeInfo only fills
	        					// a description when this one is empty.
	        					virusInfo.setDescriptionIfEmpty(info.getDesc());
	        					virusInfo.setLevel(toRiskLevel(info.getLevel()));
	        					virusInfo.setType(toVirusType(info.getType()));
	        					virusInfo = localizeInfo(virusInfo);
	        					virusInfos.add(virusInfo);
	        				}
	        			}
	        			nbScanResult.setPackageName(packageName);
	        			nbScanResult.setStatus(status);
	        			nbScanResult.setVirusInfos(virusInfos);
	        			// Accumulates across batches until the next setScanCallback clears it.
	        			results.add(nbScanResult);
	        		}
	        	}
	    	}
	    	if (listener != null && progress == 1.0d) {
	    		listener.onScanFinished(results);
	    	}
	    	// A batch at progress 0.6 sets this to true; a batch at 1.0 sets it to false because
	    	// it has just reported finish.
	    	resultsFirst = progress != 1.0d;
	    }
	    
	};
	

	/**
	 * Replaces the name with a localized label for each VirusType and adds the matching suggestion
	 * as description only if none is set. Others and Invalid use one string for both. Returns the
	 * same object, or null for null input.
	 */
	private NBVirusInfo localizeInfo(NBVirusInfo virusInfo) {
		if (virusInfo == null) {
			return virusInfo;
		}
		switch (virusInfo.getType()) {
		case SMS_Intercept:
			virusInfo.setName(context.getString(R.string.sms_intercept));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.sms_intercept_suggset));
			break;
		case Steal_Account:
			virusInfo.setName(context.getString(R.string.steal_account));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.steal_account_suggset));
			break;
		case Fake_App:
			virusInfo.setName(context.getString(R.string.fake_app));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.fake_app_suggset));
			break;
		case Deduct_Money:
			virusInfo.setName(context.getString(R.string.deduct_money));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.deduct_money_suggset));
			break;
		case Privacy_Spy:
			virusInfo.setName(context.getString(R.string.privacy_spy));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.privacy_spy_suggset));
			break;
		case Remote_Ctrl:
			virusInfo.setName(context.getString(R.string.remote_ctrl));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.remote_ctrl_suggset));
			break;
		case System_Destroy:
			virusInfo.setName(context.getString(R.string.system_destory));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.system_destory_suggset));
			break;
		case Fraud_Trick:
			virusInfo.setName(context.getString(R.string.fraud_trick));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.fraud_trick_suggset));
			break;
		case Rogue_Action:
			virusInfo.setName(context.getString(R.string.rogue_action));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.rogue_action_suggset));
			break;
		case Others:
			virusInfo.setName(context.getString(R.string.other_dangerous));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.other_dangerous));
			break;
		case Invalid:
			virusInfo.setName(context.getString(R.string.invalid_dangerous));
			virusInfo.setDescriptionIfEmpty(context.getString(R.string.invalid_dangerous));
			break;
		default:
			break;
		}
		return virusInfo;
	}
	
	/**
	 * Maps each engine verdict one-to-one, and any value not matched falls back to SAFE.
	 */
	private ScanStatus toScanStatus(ScanResult.ScanVerdict verdict) {
		switch (verdict) {
		case SAFE:
			return ScanStatus.SAFE;
		case UNSAFE:
			return ScanStatus.UNSAFE;
		case UNKNOWN:
			return ScanStatus.UNKNOWN;
		case ERROR:
			return ScanStatus.ERROR;
		}
		return ScanStatus.SAFE;
	}
	
	/**
	 * Null or unmatched levels become Weak, so CTU is never produced here.
	 */
	private RiskLevel toRiskLevel(ScanConstants.RiskLevel level) {
		if (level == null) {
			return RiskLevel.Weak;
		}
		switch (level) {
		case High:
			return RiskLevel.High;
		case Low:
			return RiskLevel.Low;
		case Weak:
			return RiskLevel.Weak;
		}
		return RiskLevel.Weak;
	}
	
	/**
	 * Null or unmatched types become Invalid, so localizeInfo always gets a non-null type.
	 */
	private VirusType toVirusType(ScanConstants.RiskType type) {
		if (type == null) {
			return VirusType.Invalid;
		}
		switch (type) {
		case Deduct_Money:
			return VirusType.Deduct_Money;
		case Fake_App:
			return VirusType.Fake_App;
		case Fraud_Trick:
			return VirusType.Fraud_Trick;
		case Invalid:
			return VirusType.Invalid;
		case Others:
			return VirusType.Others;
		case Privacy_Spy:
			return VirusType.Privacy_Spy;
		case Remote_Ctrl:
			return VirusType.Remote_Ctrl;
		case Rogue_Action:
			return VirusType.Rogue_Action;
		case SMS_Intercept:
			return VirusType.SMS_Intercept;
		case Steal_Account:
			return VirusType.Steal_Account;
		case System_Destroy:
			return VirusType.System_Destroy;
		}
		return VirusType.Invalid;
	}
	
	/**
	 * Gets the engine for this context and initializes it with the task credentials. A
	 * ZeusException goes to onScanError as the ERROR name, but only if a listener is already set.
	 */
	@Override
	public void startScan() {
		try {
			// initialize engine
			engine = ZeusProvider.getInstance(context);
			TaskInfo info = new TaskInfo("YOUR_APP_KEY", "YOUR_APP_SECRET");
			if (engine != null) {
				engine.init(info);
				if (engine.getInfo().startsWith("1970")) {
					engine.getVersion();
				}
			}
		} catch (ZeusException e) {
			e.printStackTrace();
			if (listener != null) {
                listener.onScanError(ScanStatus.ERROR.name());
            }
		}
	}

	/**
	 * Stores the callback. If startScan left an engine, it also resets the scan state and starts a
	 * normal scan; without an engine it only stores the callback.
	 */
	@Override
	public void setScanCallback(ScanCallback callback) {
		listener = callback;
		if (engine != null) {
            // engine scan
            ScanOptions options = new ScanOptions();
            // Cloud lookup is off, so verdicts come from the local engine alone.
            options.setEnableCloud(false);
            options.setScanMode(ScanOptions.ScanMode.NormalScan);
            // Reset before scanning, because progress left at 1.0 from an earlier scan would make
            // the first new batch report finish at once.
            results.clear();
            progress = 0d;
            resultsFirst = false;
            try {
                engine.scan(options, scanCallback);
            } catch (ZeusException e) {
                e.printStackTrace();
                // A scan that fails to start is reported as the ERROR enum name string.
                if (listener != null) {
                    listener.onScanError(ScanStatus.ERROR.name());
                }
            }
            try {
                if (engine.isReady()) {
                    engine.getVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Releases and forgets the engine, so a later setScanCallback skips scanning until startScan
	 * runs again; the null listener stops any further callbacks.
	 */
	@Override
	public void stopScan() {
		if (engine != null) {
			engine.release();
			engine = null;
		}
		listener = null;
	}

}
