/*
 * Turns update-process state changes into persisted status codes and observer notifications.
 * inform(State) records the state and returns early when the shared ResultInfo says the user need
 * not be told. Otherwise it picks an integer status from the state indicator, the running phase,
 * the last command result and the trigger, sometimes storing progress, sizes or the download
 * descriptor in PersistData first. refreshStatus then either persists a changed status or
 * re-notifies observers when it is unchanged. The ResultInfo is static, so every Notifier instance
 * reads and replaces the same object.
 */
package cn.dradaria.fitapp.update.process.states;

import android.content.Context;

import cn.dradaria.fitapp.update.ObserverInfo;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.NewVersionInfo;
import cn.dradaria.fitapp.update.process.ResultInfo;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.util.CommonUtil;
import cn.dradaria.fitapp.update.util.PartitionCapacity;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

public class Notifier implements INotifier {
    private static final String TAG = "Notifier";
    private final Context context;
    private State state;
    /**
     * Static, so it is shared by all instances; each constructor call and each setResultInfo call
     * replaces it for every Notifier.
     */
    private static ResultInfo info;

    public Notifier(Context pContext) {
        context = pContext;
        info = new ResultInfo();
    }

    /**
     * When the stored status differs, it is written through setStatus. When it matches, observers
     * are notified directly instead, so repeated reports still reach them. For example, successive
     * DOWNLOADING_PACKAGE calls all carry status 6, so every call after the first goes through
     * notifyUpdateObserver with the freshly stored downloaded size.
     */
    private void refreshStatus(int pStatus, ObserverInfo.ObserverType pType) {
        PersistData persistData = PersistData.getInstance(context);

        LogUtils.debug(TAG, "refreshStatus status" + pStatus + " persistData = " + persistData.getStatus());

        if (persistData.getStatus() != pStatus) {
            persistData.setStatus(pStatus, pType);
        } else {
            PersistData.notifyUpdateObserver(pStatus, pType);
        }
    }

    @Override
    public ResultInfo getResultInfo() {
        return info;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void inform() {
        // this.state must already be set by an earlier inform(State) or setState, since it is
        // dereferenced here. Asynchronous states then get their callback with the last command
        // result, after observers have been updated.
        inform(this.state);
        if (this.state.isAsynchronous()) {
            this.state.asynchronousStateCallBack(this.state, info.getResult());
        }
    }

    @Override
    public void inform(State state) {
        // The logged name is state.toString() without its first 37 characters; a shorter string
        // would throw StringIndexOutOfBoundsException.
        String className = state.toString().substring(37);
        LogUtils.debug(TAG, "state = " + className);

        // The state is recorded before the notify check, so getState reflects it even when the
        // user is not told.
        setState(state);

        if (!info.isNotifyUser()) {
            return;
        }

        // Every case that breaks to the shared refreshStatus call at the end assigns a status
        // first, so 0 is never reported.
        int status = 0;
        PersistData persistData = PersistData.getInstance(this.context);
        State.RunningPhase phase = state.getPhase();
        ObserverInfo.ObserverType type = State.getObserverType();

        LogUtils.debug(TAG, "state.getStateIndicator()  = " + state.getStateIndicator());
        LogUtils.debug(TAG, "State.RunningPhase phase  = " + phase);

        // Each case does one of three things: it sets a status and breaks to the shared
        // refreshStatus call, it calls refreshStatus itself and returns, or it returns without
        // notifying.
        switch (state.getStateIndicator()) {
            case INITIALIZE:
                // SUCCEEDED with phase STARTED gives 32, and SUCCEEDED in any other phase gives
                // 33. RUNTIME_FREE_SPACE_NOT_ENOUGH gives 35; any other result is not reported.
                if (info.getResult() == ICommand.Result.SUCCEEDED) {
                    if (phase == State.RunningPhase.STARTED) {
                        status = 32;
                    } else {
                        status = 33;
                    }
                } else if (info.getResult() == ICommand.Result.RUNTIME_FREE_SPACE_NOT_ENOUGH) {
                    status = 35;
                } else {
                    return;
                }
                break;
            // INITIALIZE_FAILED reports 13 only on COMPLETED. SEARCHING_PACKAGE_FAILED below
            // reports the same 13 in every phase.
            case INITIALIZE_FAILED:
                if (phase == State.RunningPhase.COMPLETED) {
                    refreshStatus(13, type);
                }
                return;
            case SEARCHING_PACKAGE:
                if (phase == State.RunningPhase.STARTED) {
                    status = 36;
                } else {
                    return;
                }
                break;
            case SEARCHING_PACKAGE_FAILED:
                refreshStatus(13, type);
                return;
            case ALREADY_NEW:
                if (phase == State.RunningPhase.COMPLETED) {
                    status = 4;
                } else {
                    return;
                }
                break;
            case FOUND_NEW_PACKAGE:
                if (phase == State.RunningPhase.COMPLETED) {
                    LogUtils.debug(TAG, "FOUND_NEW_PACKAGE info.getResult()  = " + info.getResult());
                    LogUtils.debug(TAG, "FOUND_NEW_PACKAGE info.getDownloadDescriptor()  = " + info.getDownloadDescriptor());
                    LogUtils.debug(TAG, "FOUND_NEW_PACKAGE type  = " + type);

                    // A non-success result or a missing download descriptor is reported as 13
                    // rather than 5. On success, the descriptor and the current band version are
                    // persisted before status 5 is sent, so observers reading PersistData see
                    // them. The in-memory download size is then zeroed.
                    if (info.getResult() != ICommand.Result.SUCCEEDED || info.getDownloadDescriptor() == null) {
                        refreshStatus(13, type);
                        return;
                    }

                    persistData.setDownloadDescriptor(info.getDownloadDescriptor());

                    String version = VdmcUtil.getBandVersion();
                    persistData.setOldVersion(version);

                    status = 5;
                    refreshStatus(status, type);
                    if (null != info.getVersionInfo()) {
                        NewVersionInfo descriptor = info.getVersionInfo();
                        descriptor.setDownloadSize(0);
                    }
                    return;
                } else {
                    return;
                }
            case DOWNLOADING_PACKAGE:
                if (null != info.getVersionInfo()) {
                    NewVersionInfo descriptor = info.getVersionInfo();
                    // The downloaded size is copied before status 6 is sent, so each progress
                    // notification carries the current size.
                    persistData.setDownloadedSize((descriptor.getDownloadSize()));
                }
                status = 6;
                break;
            case DOWNLOADING_PAUSED:
                // The same paused state reports 39 when the game-mode broadcast triggered it and 7
                // for any other trigger.
                if (State.getTrigger() == State.Trigger.GAME_MODE_CHANGE_BROADCAST) {
                    status = 39;
                } else {
                    status = 7;
                }
                break;
            case DOWNLOADING_FAILED:
                if (phase == State.RunningPhase.COMPLETED) {
                    status = 14;
                } else {
                    return;
                }
                break;
            case DATA_FREE_SPACE_CHECK_FAILED:
                if (phase == State.RunningPhase.COMPLETED) {
                    refreshStatus(26, type);
                }
                return;
            case DOWNLOADING_CANCELED:
                if (phase == State.RunningPhase.COMPLETED) {
                    // Cancelling zeroes both the persisted and the in-memory downloaded size
                    // before 25 is reported.
                    persistData.setDownloadedSize((0));
                    NewVersionInfo descriptor1 = info.getVersionInfo();
                    if (descriptor1 != null) {
                        descriptor1.setDownloadSize(0);
                    }
                    status = 25;
                } else {
                    return;
                }
                break;
            case PACKAGE_CANCEL_RELEASED:
                if (phase == State.RunningPhase.COMPLETED) {
                    LogUtils.debug(TAG, "PACKAGE_CANCEL_RELEASED");
                    status = 22;
                } else {
                    return;
                }
                break;
            case FINISH_DOWNLOAD:
                status = 8;
                break;
            case INTEGRITY_CHECKING:
                //need to show checking percent.
                NewVersionInfo descriptor = info.getVersionInfo();
                if (null != descriptor) {
                    persistData.setMD5CalcProgress((descriptor.getMd5CalcPercent()));
                }
                status = 19;
                break;
            case INTEGRITY_CHECK_SUCCEEDED:
                return;
            case INTEGRITY_CHECK_FAILED:
                if (phase == State.RunningPhase.COMPLETED) {
                    // On COMPLETED, 21 is reported first and the sizes are zeroed afterwards. This
                    // case always returns, so it never reaches the shared refreshStatus call.
                    refreshStatus(21, type);
                    persistData.setDownloadedSize(0);
                    NewVersionInfo download = info.getVersionInfo();
                    if (download != null) {
                        download.setDownloadSize(0);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                return;
            case UPDATING:
                if (info.getVersionInfo() != null) {
                    persistData.setUpdateProgress(info.getVersionInfo().getUpdatePercent());
                }
                status = 9;
                break;
            case UPDATE_SUCCEEDED:
                if (phase == State.RunningPhase.COMPLETED) {
                    status = 10;
                } else {
                    return;
                }
                break;
            case UPDATE_SUSPENDED:
                if (phase == State.RunningPhase.COMPLETED) {
                    if (State.getTrigger() == State.Trigger.GAME_MODE_CHANGE_BROADCAST) {
                        status = 43;
                    } else {
                        status = 40;
                    }
                } else {
                    return;
                }
                break;
            case UPDATE_RESUMED:
                if (phase == State.RunningPhase.COMPLETED) {
                    status = 41;
                } else {
                    return;
                }
                break;
            case UPDATE_CANCELED:
                if (phase == State.RunningPhase.COMPLETED) {
                    status = 42;
                } else {
                    return;
                }
                break;
            case UPDATE_FAILED:
                // Only the STARTED phase with a FAILED result is reported. Error code 1 gives 24,
                // 0 gives 23, 26 gives 44, and any other code gives 31. Each is sent directly,
                // followed by a return.
                if (phase != State.RunningPhase.STARTED) {
                    return;
                }
                ICommand.Result result = info.getResult();
                LogUtils.debug(TAG, "result = " + result.toString() + " ErrorCode = " + info.getErrorCode());
                if (result == ICommand.Result.FAILED) {
                    switch (info.getErrorCode()) {
                        case 1:
                            status = 24;
                            break;
                        case 0:
                            status = 23;
                            // Math.abs stores the data-partition disparity as a non-negative
                            // formatted size whatever its sign.
                            persistData.setDataPartitionDisparity(CommonUtil.formatSize(Math.abs(PartitionCapacity.Partition.DATA.getDisparity())));
                            break;
                        case 26:
                            status = 44;
                            break;
                        default:
                            status = 31;
                            break;
                    }
                    refreshStatus(status, type);
                    return;
                } else {
                    return;
                }
            case REPORT:
                return;
            default:
                return;
        }
        refreshStatus(status, type);
    }

    @Override
    public void setResultInfo(ResultInfo pInfo) {
        info = pInfo;
    }

    /**
     * equals is called on newState, so it must be non-null. An equal state leaves the existing
     * reference in place.
     */
    public void setState(State newState) {
        if (!newState.equals(this.state)) {
            this.state = newState;
        }
    }

}
